// Stand-in for the proxy interface that Realm's annotation processor generates for app.bubble.NewsArticle
// (the processor belongs to the Realm Gradle plugin, which cannot run here): the accessors the model implements.
package io.realm;

import java.util.Date;

public interface app_bubble_NewsArticleRealmProxyInterface {
    String realmGet$title();

    String realmGet$content();

    boolean realmGet$read();

    String realmGet$author();

    String realmGet$source();

    String realmGet$newsId();

    int realmGet$status();

    int realmGet$rank();

    Date realmGet$publishDate();

    Date realmGet$updateDate();

    RealmList realmGet$links();

    RealmList realmGet$attachments();

    void realmSet$title(String value);

    void realmSet$content(String value);

    void realmSet$read(boolean value);

    void realmSet$author(String value);

    void realmSet$source(String value);

    void realmSet$newsId(String value);

    void realmSet$status(int value);

    void realmSet$rank(int value);

    void realmSet$publishDate(Date value);

    void realmSet$updateDate(Date value);

    void realmSet$links(RealmList value);

    void realmSet$attachments(RealmList value);
}
