// Stand-in for the proxy interface that Realm's annotation processor generates for app.bubble.NewsAttachment
// (the processor belongs to the Realm Gradle plugin, which cannot run here): the accessors the model implements.
package io.realm;

import java.util.Date;

public interface app_bubble_NewsAttachmentRealmProxyInterface {
    String realmGet$key();

    String realmGet$value();

    void realmSet$key(String value);

    void realmSet$value(String value);
}
