package app.bubble;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.s1_2;

/**
 * A key/value pair used for news links and attachments.
 */
public class NewsAttachment extends RealmObject implements s1_2 {

    public String key;
    public String value;

    public NewsAttachment() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).B();
        }
    }

    /**
     * Reads go through a() and d(), not the public fields, so an override of those methods wins.
     */
    public String getKey() {
        return a();
    }

    public String getValue() {
        return d();
    }

    /**
     * Only the value has a public setter; the key is set through b().
     */
    public void setValue(String value) {
        this.D(value);
    }

    @Override
    public String a() {
        return key;
    }

    @Override
    public void b(String key) {
        this.key = key;
    }

    @Override
    public String d() {
        return value;
    }

    @Override
    public void D(String value) {
        this.value = value;
    }
}
