// Stand-in for the proxy interface that Realm's annotation processor generates for app.bubble.NewsItem
// (the processor belongs to the Realm Gradle plugin, which cannot run here): the accessors the model implements.
package io.realm;

import java.util.Date;

public interface app_bubble_NewsItemRealmProxyInterface {
    Date realmGet$releaseDate();

    int realmGet$priority();

    String realmGet$newsId();

    boolean realmGet$flagged();

    void realmSet$flagged(boolean value);

    void realmSet$releaseDate(Date value);

    void realmSet$priority(int value);

    void realmSet$newsId(String value);
}
