package app.bubble;

import app.common.LogonConfig;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.o1_2;

import java.util.Date;

/**
 * Stored news entry with an id, release date, priority and flag.
 */
public class NewsItem extends RealmObject implements o1_2 {

    private String newsId;

    private Date releaseDate;

    private int priority;

    private boolean flagged;

    public NewsItem() {
        // Only proxy instances make this call; plain instances skip it.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).B();
        }
    }

    /**
     * Public getters and setters go through the interface methods, not the fields, so a subclass
     * overriding those methods is honoured.
     */
    public String getNewsId() {
        return j();
    }

    public Date getReleaseDate() {
        return E();
    }

    public int getPriority() {
        return w();
    }

    public boolean isFlagged() {
        return y();
    }

    public void setFlagged(boolean b) {
        this.G(b);
    }

    public void setReleaseDate(Date date) {
        this.J(date);
    }

    public void setPriority(int i) {
        this.c(i);
    }

    @Override
    public Date E() {
        return releaseDate;
    }

    @Override
    public int w() {
        return priority;
    }

    @Override
    public String j() {
        return newsId;
    }

    @Override
    public boolean y() {
        return flagged;
    }

    @Override
    public void G(boolean flagged) {
        this.flagged = flagged;
    }

    @Override
    public void J(Date date) {
        this.releaseDate = date;
    }

    @Override
    public void c(int priority) {
        this.priority = priority;
    }

    @Override
    public void n(String newsId) {
        this.newsId = newsId;
    }

    @Override
    public String toString() {
        return "[NEWS ID : " + getNewsId() + ", RELEASE DATE : " + LogonConfig.QUOTE_DATE_FORMAT.format(getReleaseDate()) + "]";
    }
}
