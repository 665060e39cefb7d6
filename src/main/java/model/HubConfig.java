package model;

/** The hub's answer to HubClient: one section per broker, absent for brokers it has nothing for. */
public class HubConfig {
    public ConfigSection bchk;
    public ConfigSection cbhk;
    public ConfigSection ussl;
    public ConfigSection kgcl;
    public ConfigSection bocm;
    public ConfigSection aatg;
    public ConfigSection mivonix;
}
