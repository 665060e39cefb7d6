// Stand-in for Realm Java (io.realm:realm-android-library), whose native library and bytecode transformer cannot
// run here: a general Realm error.
package io.realm.exceptions;

public class RealmException extends RuntimeException {
    public RealmException(String detailMessage) {
        super(detailMessage);
    }
}
