package logrecord;

import java.util.Date;

/**
 * One row of UBA_securities_access_log: a security the user looked at, when, its type (S, E, W,
 * C) and its market. A uid of 0 lets the database assign one.
 */
public class StockLogRecord {
    private long uid;
    private Date accessTime;
    private String secType;
    private String secId;
    private String secMarket;

    public long getUid() { return uid; }

    public void setUid(long uid) { this.uid = uid; }

    public Date getAccessTime() { return accessTime; }

    public void setAccessTime(Date accessTime) { this.accessTime = accessTime; }

    public String getSecType() { return secType; }

    public void setSecType(String secType) { this.secType = secType; }

    public String getSecId() { return secId; }

    public void setSecId(String secId) { this.secId = secId; }

    public String getSecMarket() { return secMarket; }

    public void setSecMarket(String secMarket) { this.secMarket = secMarket; }
}
