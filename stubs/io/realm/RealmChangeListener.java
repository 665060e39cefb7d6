// Stand-in for Realm Java (io.realm:realm-android-library): notified after a write transaction
// commits, with the results re-run against the committed objects.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
