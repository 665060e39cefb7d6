package model;

/** One broker row of the default-broker screen: the broker's code, shown name and small logo. */
public class BrokerInfo {
    public final String code;
    public final String name;
    public final int iconRes;

    public BrokerInfo(String code, String name, int iconRes) {
        this.code = code;
        this.name = name;
        this.iconRes = iconRes;
    }
}
