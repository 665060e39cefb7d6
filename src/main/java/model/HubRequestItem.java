package model;

/**
 * One broker's state as HubClient reports it: flags are 1 (yes) or 0 (no); ctm and savedDate are
 * the broker's own settings.
 */
public class HubRequestItem {
    public String brokerId;
    public int visible;
    public int tradingSupported;
    public int ctm;
    public int apiHintShown;
    public int enabled;
    public int aatLoginEnabled;
    public String savedDate;
}
