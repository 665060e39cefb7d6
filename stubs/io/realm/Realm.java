// Stand-in for Realm Java (io.realm:realm-android-library), whose native library and bytecode transformer cannot
// run here: a handle on the store of a configuration: write transactions, adding, finding and copying objects.
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Realm implements Closeable {
    static volatile Context applicationContext;
    private static RealmConfiguration defaultConfiguration;

    private final RealmStore store;
    private boolean closed;

    private Realm(RealmStore store) {
        this.store = store;
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    public static synchronized void init(Context context) {
        if (applicationContext == null) {
            Context app = context.getApplicationContext();
            applicationContext = app != null ? app : context;
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static synchronized RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = getDefaultConfiguration();
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return getInstance(configuration);
    }

    /**
     * Each call makes a new handle with its own closed flag. The library instead returns one
     * cached, reference-counted instance per thread and configuration.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        return new Realm(RealmStore.open(configuration));
    }

    /** Deletes the file of a configuration; no instance of it may be open in use. */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        // Open instances of the configuration are not checked, and only the one file is deleted.
        // The library throws IllegalStateException while an instance is open.
        RealmStore.forget(configuration);
        return new java.io.File(configuration.getPath()).delete();
    }

    public RealmConfiguration getConfiguration() {
        return store.configuration;
    }

    public long getVersion() {
        return store.version;
    }

    // --- transactions ---

    public void beginTransaction() {
        checkOpen();
        if (store.writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        store.writeLock.lock();
    }

    /** Ends the write transaction and writes the store to its file. */
    public void commitTransaction() {
        checkInTransaction();
        try {
            store.save();
        } finally {
            store.writeLock.unlock();
        }
        store.notifyCommitted();
    }

    public boolean isInTransaction() {
        return store.writeLock.isHeldByCurrentThread();
    }

    public void cancelTransaction() {
        checkInTransaction();
        store.writeLock.unlock();
    }

    /**
     * This stub has no allowWritesOnUiThread check. The library throws when a transaction runs on
     * the UI thread without that permission.
     */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException | Error e) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
    }

    // --- writing ---

    public <E extends RealmModel> E createObject(Class<E> clazz) {
        checkInTransaction();
        if (RealmStore.primaryKey(clazz) != null) {
            throw new io.realm.exceptions.RealmException("'" + RealmStore.className(clazz)
                    + "' has a primary key, use 'createObject(Class<E>, Object)' instead.");
        }
        E object = RealmStore.newInstance(clazz);
        store.add(object);
        return object;
    }

    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkInTransaction();
        Field pk = RealmStore.primaryKey(clazz);
        if (pk == null) {
            throw new IllegalStateException(RealmStore.className(clazz) + " does not have a primary key.");
        }
        if (store.findByPrimaryKey(clazz, primaryKeyValue) != null) {
            throw new io.realm.exceptions.RealmPrimaryKeyConstraintException(
                    "Primary key value already exists: " + primaryKeyValue + " .");
        }
        E object = RealmStore.newInstance(clazz);
        RealmStore.set(object, pk, primaryKeyValue);
        store.add(object);
        return object;
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealm(E object) {
        checkInTransaction();
        return (E) store.upsert(checkNotNull(object), false);
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        checkHasPrimaryKey(object);
        return (E) store.upsert(checkNotNull(object), true);
    }

    public void insert(RealmModel object) {
        copyToRealm(object);
    }

    public void insertOrUpdate(RealmModel object) {
        checkInTransaction();
        checkHasPrimaryKey(object);
        store.upsert(checkNotNull(object), true);
    }

    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        for (RealmModel object : objects) {
            insertOrUpdate(object);
        }
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkInTransaction();
        for (Object o : new ArrayList<>(store.all(clazz))) {
            store.remove(o);
        }
    }

    public void deleteAll() {
        checkInTransaction();
        store.clear();
    }

    // --- reading ---

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(store, clazz, () -> new ArrayList<>((List<E>) (List<?>) store.all(clazz)));
    }

    public <E extends RealmModel> E copyFromRealm(E object) {
        return copyFromRealm(object, Integer.MAX_VALUE);
    }

    /**
     * A closed handle, an unmanaged or deleted object and a negative maxDepth are all let through
     * here. The library throws IllegalStateException or IllegalArgumentException for them.
     */
    public <E extends RealmModel> E copyFromRealm(E object, int maxDepth) {
        return RealmStore.copy(checkNotNull(object), maxDepth);
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        if (objects == null) {
            return copies;
        }
        for (E object : objects) {
            copies.add(RealmStore.copy(object, Integer.MAX_VALUE));
        }
        return copies;
    }


    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        if (isInTransaction()) {
            cancelTransaction();
        }
        closed = true;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private void checkInTransaction() {
        checkOpen();
        if (!store.writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    private static void checkHasPrimaryKey(RealmModel object) {
        if (object != null && RealmStore.primaryKey(object.getClass()) == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
    }

    private static <E> E checkNotNull(E object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        return object;
    }
}
