/*
 * Realm model for a news entry keyed by its id, stored in the newsID column, with a release date,
 * a priority and a flagged state. Public getters and setters route through the realmGet$/realmSet$
 * accessors, so a proxy subclass's overrides of those take effect. The id has no public setter and
 * is set only through realmSet$newsId. toString formats the release date with the shared quote
 * date format.
 */
package app.bubble;

import app.common.LogonConfig;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.app_bubble_NewsItemRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmField;

import java.util.Date;

public class NewsItem extends RealmObject implements app_bubble_NewsItemRealmProxyInterface {

    @PrimaryKey
    @RealmField(name = "newsID")
    private String newsId;

    private Date releaseDate;

    private int priority;

    private boolean flagged;

    /**
     * No defaults are seeded, so an unmanaged instance starts with a null id and date, priority 0
     * and flagged false.
     */
    public NewsItem() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getNewsId() {
        return realmGet$newsId();
    }

    public Date getReleaseDate() {
        return realmGet$releaseDate();
    }

    public int getPriority() {
        return realmGet$priority();
    }

    public boolean isFlagged() {
        return realmGet$flagged();
    }

    public void setFlagged(boolean b) {
        this.realmSet$flagged(b);
    }

    public void setReleaseDate(Date date) {
        this.realmSet$releaseDate(date);
    }

    public void setPriority(int i) {
        this.realmSet$priority(i);
    }

    @Override
    public Date realmGet$releaseDate() {
        return releaseDate;
    }

    @Override
    public int realmGet$priority() {
        return priority;
    }

    @Override
    public String realmGet$newsId() {
        return newsId;
    }

    @Override
    public boolean realmGet$flagged() {
        return flagged;
    }

    @Override
    public void realmSet$flagged(boolean flagged) {
        this.flagged = flagged;
    }

    @Override
    public void realmSet$releaseDate(Date date) {
        this.releaseDate = date;
    }

    @Override
    public void realmSet$priority(int priority) {
        this.priority = priority;
    }

    @Override
    public void realmSet$newsId(String newsId) {
        this.newsId = newsId;
    }

    @Override
    public String toString() {
        // A missing date prints as null, e.g. [NEWS ID : n1, RELEASE DATE : null], so the format
        // is only applied to a non-null date.
        return "[NEWS ID : " + getNewsId() + ", RELEASE DATE : " + (getReleaseDate() == null ? "null" : LogonConfig.QUOTE_DATE_FORMAT.format(getReleaseDate())) + "]";
    }
}
