// Stand-in for Realm Java (io.realm:realm-android-library), whose native library and bytecode transformer cannot
// run here: the marker of model classes.
package io.realm;

public interface RealmModel {
}
