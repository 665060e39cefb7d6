package app.bubble;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.app_bubble_NewsAttachmentRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;

/**
 * A key/value pair used for news links and attachments.
 */
@RealmClass(name = "NoteTagModel")
public class NewsAttachment extends RealmObject implements app_bubble_NewsAttachmentRealmProxyInterface {

    @PrimaryKey
    @RealmField(name = "id")
    public String key;
    @RealmField(name = "tag")
    public String value;

    public NewsAttachment() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Reads go through realmGet$key() and realmGet$value(), not the public fields, so an override of those methods wins.
     */
    public String getKey() {
        return realmGet$key();
    }

    public String getValue() {
        return realmGet$value();
    }

    /**
     * Only the value has a public setter; the key is set through realmSet$key().
     */
    public void setValue(String value) {
        this.realmSet$value(value);
    }

    @Override
    public String realmGet$key() {
        return key;
    }

    @Override
    public void realmSet$key(String key) {
        this.key = key;
    }

    @Override
    public String realmGet$value() {
        return value;
    }

    @Override
    public void realmSet$value(String value) {
        this.value = value;
    }
}
