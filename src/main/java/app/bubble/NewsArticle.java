package app.bubble;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.q1_2;

import java.util.Date;

/**
 * Stored news article with text, metadata, read state and two lists of key/value attachments.
 */
public class NewsArticle extends RealmObject implements q1_2 {

    public boolean selected;

    private String newsId;

    private String content;

    private boolean read;

    private String author;

    private String source;

    private String title;

    private int status;

    private int rank;

    private RealmList<NewsAttachment> attachments;

    private RealmList<NewsAttachment> links;

    private Date publishDate;

    private Date updateDate;


    public NewsArticle() {
        // The proxy call comes first, and the defaults below are set through the interface
        // setters, not the fields.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).B();
        }
        // Public and set directly, unlike the other fields, which are reached through accessors.
        selected = false;
        // Title, content and author start as empty strings, rank as 0, status as -1 and read as
        // false. The id, source, dates and both lists stay null until set.
        s("");
        k("");
        I("");
        A(0);
        x(-1);
        z(false);
    }

    /**
     * Every accessor routes through an interface method, so a subclass overriding that method is
     * used.
     */
    public String getTitle() {
        return C();
    }

    public String getContent() {
        return H();
    }

    public String getNewsId() {
        return a();
    }

    public Date getPublishDate() {
        return g();
    }

    public int getStatus() {
        return v();
    }

    public void setPublishDate(Date date) {
        this.u(date);
    }

    public int getRank() {
        return m();
    }

    public Date getUpdateDate() {
        return e();
    }

    public String getSource() {
        return F();
    }

    public String getAuthor() {
        return p();
    }

    public RealmList<NewsAttachment> getLinks() {
        return r();
    }

    public RealmList<NewsAttachment> getAttachments() {
        return i();
    }

    public void setRead(boolean b) {
        this.z(b);
    }

    public void setStatus(int i) {
        this.x(i);
    }

    public void setContent(String content) {
        this.k(content);
    }

    public void setRank(int i) {
        this.A(i);
    }

    public void setUpdateDate(Date date) {
        this.q(date);
    }

    public void setSource(String source) {
        this.f(source);
    }

    public void setAuthor(String author) {
        this.I(author);
    }

    public void setTitle(String title) {
        this.s(title);
    }

    /**
     * News article title
     */
    @Override
    public String C() {
        return title;
    }

    /**
     * To set news article title
     */
    @Override
    public void s(String title) {
        this.title = title;
    }

    /**
     * News article contents
     */
    @Override
    public String H() {
        return content;
    }

    /**
     * To set news article contents
     * @param content
     */
    @Override
    public void k(String content) {
        this.content = content;
    }

    public boolean isRead() {
        return t();
    }

    @Override
    public boolean t() {
        return read;
    }

    @Override
    public void z(boolean read) {
        this.read = read;
    }

    @Override
    public String p() {
        return author;
    }

    @Override
    public void I(String author) {
        this.author = author;
    }

    @Override
    public String F() {
        return source;
    }

    @Override
    public void f(String source) {
        this.source = source;
    }

    /**
     * The id of news
     */
    @Override
    public String a() {
        return newsId;
    }

    /**
     * To set id to news
     * @param newsId
     */
    @Override
    public void b(String newsId) {
        this.newsId = newsId;
    }

    @Override
    public int v() {
        return status;
    }

    @Override
    public void x(int status) {
        this.status = status;
    }

    @Override
    public int m() {
        return rank;
    }

    @Override
    public void A(int rank) {
        this.rank = rank;
    }

    @Override
    public Date g() {
        return publishDate;
    }

    @Override
    public void u(Date publishDate) {
        this.publishDate = publishDate;
    }

    @Override
    public Date e() {
        return updateDate;
    }

    @Override
    public void q(Date updateDate) {
        this.updateDate = updateDate;
    }

    @Override
    public RealmList r() {
        return links;
    }

    @Override
    public void l(RealmList links) {
        this.links = links;
    }

    @Override
    public RealmList i() {
        return attachments;
    }

    @Override
    public void h(RealmList attachments) {
        this.attachments = attachments;
    }

    @Override
    public String toString() {
        // Only the id, title and content are printed. A null value shows as "null".
        String id = "ID : " + getNewsId() + "\n";
        String title = "TITLE : " + getTitle() + "\n\n";
        String content = "CONTENT : " + getContent() + "\n\n";
        return "[ " + id + title + content + "] ";
    }
}
