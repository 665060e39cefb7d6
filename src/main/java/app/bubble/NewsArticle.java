/*
 * Realm model for a news article, stored under the class name NoteModel, with most fields mapped
 * to stored columns of other names. Each public getter and setter goes through its realmGet$ or
 * realmSet$ accessor rather than the field, so a proxy subclass that overrides those accessors
 * takes over storage. The constructor seeds defaults, and toString prints the id, title and
 * content. The selected flag is the one field outside this accessor path.
 */
package app.bubble;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.app_bubble_NewsArticleRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;

import java.util.Date;

@RealmClass(name = "NoteModel")
public class NewsArticle extends RealmObject implements app_bubble_NewsArticleRealmProxyInterface {

    /**
     * Read and written directly; unlike every other field it has no realmGet$/realmSet$ pair. The
     * constructor sets it to false.
     */
    public boolean selected;

    /**
     * Primary key, stored as the id column. There is no public setter, so it is assigned only
     * through realmSet$newsId and stays null until then.
     */
    @PrimaryKey
    @RealmField(name = "id")
    private String newsId;

    private String content;

    /**
     * Stored as alertEnable and exposed as isRead/setRead; defaults to false.
     */
    @RealmField(name = "alertEnable")
    private boolean read;

    /**
     * Held in the thumbnail column although it is read through getAuthor; defaults to the empty
     * string.
     */
    @RealmField(name = "thumbnail")
    private String author;

    /**
     * Stored as raw with no default, so it is null until setSource runs.
     */
    @RealmField(name = "raw")
    private String source;

    private String title;

    /**
     * Stored as alertId. The constructor sets -1, so a fresh article reports a status of -1 until
     * setStatus is called.
     */
    @RealmField(name = "alertId")
    private int status;

    @RealmField(name = "imageCount")
    private int rank;

    /**
     * Both lists hold NewsAttachment rows, under the columns tags and relatedSymbols. Neither has
     * a public setter or a default, so on an unmanaged instance they stay null until realmSet$ is
     * used.
     */
    @RealmField(name = "tags")
    private RealmList<NewsAttachment> attachments;

    @RealmField(name = "relatedSymbols")
    private RealmList<NewsAttachment> links;

    /**
     * publishDate and updateDate map to alertDate and lastUpdate and have no defaults.
     */
    @RealmField(name = "alertDate")
    private Date publishDate;

    @RealmField(name = "lastUpdate")
    private Date updateDate;


    public NewsArticle() {
        // The context is injected before the realmSet$ calls below, because a proxy's overrides of
        // those calls run here too.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        selected = false;
        // Defaults are an empty title, content and author, rank 0, status -1 and read false;
        // newsId, source, both dates and both lists are left null.
        realmSet$title("");
        realmSet$content("");
        realmSet$author("");
        realmSet$rank(0);
        realmSet$status(-1);
        realmSet$read(false);
    }

    public String getTitle() {
        return realmGet$title();
    }

    public String getContent() {
        return realmGet$content();
    }

    public String getNewsId() {
        return realmGet$newsId();
    }

    public Date getPublishDate() {
        return realmGet$publishDate();
    }

    public int getStatus() {
        return realmGet$status();
    }

    public void setPublishDate(Date date) {
        this.realmSet$publishDate(date);
    }

    public int getRank() {
        return realmGet$rank();
    }

    public Date getUpdateDate() {
        return realmGet$updateDate();
    }

    public String getSource() {
        return realmGet$source();
    }

    public String getAuthor() {
        return realmGet$author();
    }

    public RealmList<NewsAttachment> getLinks() {
        return realmGet$links();
    }

    public RealmList<NewsAttachment> getAttachments() {
        return realmGet$attachments();
    }

    public void setRead(boolean b) {
        this.realmSet$read(b);
    }

    public void setStatus(int i) {
        this.realmSet$status(i);
    }

    public void setContent(String content) {
        this.realmSet$content(content);
    }

    public void setRank(int i) {
        this.realmSet$rank(i);
    }

    public void setUpdateDate(Date date) {
        this.realmSet$updateDate(date);
    }

    public void setSource(String source) {
        this.realmSet$source(source);
    }

    public void setAuthor(String author) {
        this.realmSet$author(author);
    }

    public void setTitle(String title) {
        this.realmSet$title(title);
    }

    /**
     * News article title
     */
    @Override
    public String realmGet$title() {
        return title;
    }

    /**
     * To set news article title
     */
    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    /**
     * News article contents
     */
    @Override
    public String realmGet$content() {
        return content;
    }

    /**
     * To set news article contents
     * @param content
     */
    @Override
    public void realmSet$content(String content) {
        this.content = content;
    }

    public boolean isRead() {
        return realmGet$read();
    }

    @Override
    public boolean realmGet$read() {
        return read;
    }

    @Override
    public void realmSet$read(boolean read) {
        this.read = read;
    }

    @Override
    public String realmGet$author() {
        return author;
    }

    @Override
    public void realmSet$author(String author) {
        this.author = author;
    }

    @Override
    public String realmGet$source() {
        return source;
    }

    @Override
    public void realmSet$source(String source) {
        this.source = source;
    }

    /**
     * The id of news
     */
    @Override
    public String realmGet$newsId() {
        return newsId;
    }

    /**
     * To set id to news
     * @param newsId
     */
    @Override
    public void realmSet$newsId(String newsId) {
        this.newsId = newsId;
    }

    @Override
    public int realmGet$status() {
        return status;
    }

    @Override
    public void realmSet$status(int status) {
        this.status = status;
    }

    @Override
    public int realmGet$rank() {
        return rank;
    }

    @Override
    public void realmSet$rank(int rank) {
        this.rank = rank;
    }

    @Override
    public Date realmGet$publishDate() {
        return publishDate;
    }

    @Override
    public void realmSet$publishDate(Date publishDate) {
        this.publishDate = publishDate;
    }

    @Override
    public Date realmGet$updateDate() {
        return updateDate;
    }

    @Override
    public void realmSet$updateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    @Override
    public RealmList realmGet$links() {
        return links;
    }

    @Override
    public void realmSet$links(RealmList links) {
        this.links = links;
    }

    @Override
    public RealmList realmGet$attachments() {
        return attachments;
    }

    @Override
    public void realmSet$attachments(RealmList attachments) {
        this.attachments = attachments;
    }

    @Override
    public String toString() {
        // With id a1, title Hi and content Body the result is "[ ID : a1", a newline, "TITLE :
        // Hi", two newlines, "CONTENT : Body", two newlines, then "] ". A null value shows as the
        // text null.
        String id = "ID : " + getNewsId() + "\n";
        String title = "TITLE : " + getTitle() + "\n\n";
        String content = "CONTENT : " + getContent() + "\n\n";
        return "[ " + id + title + content + "] ";
    }
}
