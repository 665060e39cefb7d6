// Stand-in for Realm Java (io.realm:realm-android-library), whose native library and bytecode transformer cannot
// run here: the base of model classes; knows the store that holds it.
package io.realm;

public abstract class RealmObject implements RealmModel {
    /** The store holding this object, null while unmanaged. */
    transient RealmStore store;
    transient boolean deleted;

    public final boolean isManaged() {
        return store != null;
    }

    public final boolean isValid() {
        return !deleted;
    }

    /** Removes this object from the Realm holding it; a write transaction must be open. */
    public final void deleteFromRealm() {
        if (store == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        if (!store.writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
        store.remove(this);
    }
}
