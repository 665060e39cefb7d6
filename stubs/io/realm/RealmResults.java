// Stand-in for Realm Java (io.realm:realm-android-library), whose native library and bytecode transformer cannot
// run here: the objects a query found, in order.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {
    private final RealmStore store;
    private final Class<E> type;
    /**
     * This list is a snapshot. It is taken at findAll and afterwards changes only through this
     * object's delete methods, or by re-running the query after each commit while change listeners
     * are attached. Realm Java's results are live and reflect every change to the Realm.
     */
    private final List<E> items;
    /** Re-runs the query these results came from; null for results that cannot be re-run. */
    private final java.util.function.Supplier<List<E>> query;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new java.util.concurrent.CopyOnWriteArrayList<>();

    RealmResults(RealmStore store, Class<E> type, List<E> items) {
        this(store, type, items, null);
    }

    RealmResults(RealmStore store, Class<E> type, List<E> items, java.util.function.Supplier<List<E>> query) {
        this.store = store;
        this.type = type;
        this.items = new ArrayList<>(items);
        this.query = query;
    }

    /** After every commit the results are re-run and the listener gets them. */
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        if (listeners.isEmpty()) {
            store.addCommitListener(this);
        }
        listeners.add(listener);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            store.removeCommitListener(this);
        }
    }

    public void removeAllChangeListeners() {
        listeners.clear();
        store.removeCommitListener(this);
    }

    /** Called by the store after a commit. */
    void onCommit() {
        if (query != null) {
            List<E> fresh = query.get();
            items.clear();
            items.addAll(fresh);
        }
        for (RealmChangeListener<RealmResults<E>> listener : listeners) {
            listener.onChange(this);
        }
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    /**
     * Always true, unlike Realm Java, which gives false once the Realm these results belong to is
     * closed.
     */
    public boolean isValid() {
        return true;
    }

    public boolean isLoaded() {
        return true;
    }

    public boolean isManaged() {
        return true;
    }

    public E first() {
        if (items.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return items.get(0);
    }

    public E last() {
        if (items.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return items.get(items.size() - 1);
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(store, type, () -> new ArrayList<>(items));
    }

    public RealmResults<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmResults<E> sort(String fieldName, Sort order) {
        return where().sort(fieldName, order).findAll();
    }

    /** Deletes every object of these results from the Realm; a write transaction must be open. */
    public boolean deleteAllFromRealm() {
        checkWrite();
        boolean any = !items.isEmpty();
        for (E item : items) {
            store.remove(item);
        }
        items.clear();
        return any;
    }

    public void deleteFromRealm(int location) {
        checkWrite();
        store.remove(items.remove(location));
    }

    public boolean deleteFirstFromRealm() {
        if (items.isEmpty()) {
            return false;
        }
        deleteFromRealm(0);
        return true;
    }

    public boolean deleteLastFromRealm() {
        if (items.isEmpty()) {
            return false;
        }
        deleteFromRealm(items.size() - 1);
        return true;
    }

    private void checkWrite() {
        if (!store.writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }
}
