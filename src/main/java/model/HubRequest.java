package model;

import java.util.List;

/** What HubClient reports to the hub: the device's language, platform and versions, and one item per broker. */
public class HubRequest {
    public String languageCode;
    public String platform;
    public String appVersion;
    public String osVersion;
    public List<HubRequestItem> items;
}
