/*
 * Keeps a named table of data groups, plus the source, region, version and endpoint settings that
 * a concrete DataManager reads when it loads. registerGroup builds a DataGroupImpl the first time
 * a name is seen and keeps the existing group after that. The table is a LinkedHashMap, and
 * registering, clearing and snapshotting it happen under one lock. Errors are formatted with their
 * stack frames and written to a tagged logger of its own for each instance.
 */
package app.staticdata;

import app.feed3.Stage;
import com.valletro.util.TaggedLogger;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public abstract class AbstractStaticDataManager implements DataManager {

    private CharSequence source;
    private CharSequence region = null;
    private CharSequence version = null;
    private CharSequence token = null;

    /**
     * Not read anywhere in this class.
     */
    private List<CharSequence> groupNames = new ArrayList<>();

    private URI endpoint = null;
    private CharSequence defaultName = "StaticDataManager";

    /**
     * Built in the field initializer, so it calls getName() before any subclass constructor runs,
     * and an override of getName sees the subclass's own fields still unset.
     */
    protected TaggedLogger logger = createLogger();

    /**
     * Insertion order is kept, so getGroups and the loaders that iterate it visit groups in the
     * order they were first registered.
     */
    private Map<CharSequence, DataGroup> groups = new LinkedHashMap<>();

    /**
     * Guards only registerGroup, clearGroups and getGroups; the other lookups read the map
     * directly.
     */
    private Object lock = new Object();

    /**
     * A fresh random int in hex gives each instance its own logger tag, for example
     * StaticDataManager-1f3a9c2e.
     */
    private String randomId() {
        return Integer.toHexString(new Random().nextInt());
    }

    public AbstractStaticDataManager() {
    }

    @Override
    public final void setRegion(CharSequence region) {
        this.region = region;
    }

    /**
     * A null version is ignored and the previous value is kept, whereas setRegion stores null as
     * given.
     */
    @Override
    public final void setVersion(CharSequence newVersion) {
        if (newVersion != null) {
            this.version = newVersion;
        }
    }

    /**
     * When the name already exists, the stored group is kept and the new parent, prefix, args,
     * feed and flags are all ignored. The put only re-stores the same group, and re-putting an
     * existing key does not move it in the LinkedHashMap order.
     */
    public final void registerGroup(CharSequence parentGroupName, CharSequence groupName, CharSequence dataPrefix, Object[] groupArgs, Stage feed, boolean isLoading, boolean isForced) {
        synchronized (lock) {
            DataGroup group = groups.get(groupName);
            if (group == null) {
                group = new DataGroupImpl(parentGroupName, groupName, dataPrefix, groupArgs, feed);
                group.setLoading(isLoading);
                group.setForced(isForced);
            }
            groups.put(groupName, group);
        }
    }

    public final void clearGroups() {
        synchronized (lock) {
            groups.clear();
        }
    }

    protected TaggedLogger createLogger() {
        return TaggedLogger.create(getName() + "-" + randomId());
    }

    /**
     * Always returns true, which loadGroups uses as the signal to keep going after a failed group.
     */
    public boolean logError(Exception e) {
        logger.error(formatException(e));
        return true;
    }

    public boolean logGroupError(DataGroup group, Exception e) {
        logger.error((group != null ? group.describe() : "") + formatException(e));
        return true;
    }

    /**
     * Stack frames are appended one after another with no separator between them, after the
     * message and a newline.
     */
    protected final String formatException(Exception e) {
        StringBuilder build = new StringBuilder();
        build.append("ERROR:");
        build.append(e.getMessage());
        build.append(" - stackTrace\n");
        StackTraceElement[] excs = e.getStackTrace();
        for (StackTraceElement exc : excs) {
            build.append(exc.toString());
        }
        return build.toString();
    }
    /**
     * query method : <tt>final getRegion()</tt>.
     *
     * @return {@link #region}
     */
    public final CharSequence getRegion() {
        return region;
    }

    /**
     * query method : <tt>final getEndpoint()</tt>.
     *
     * @return {@link #endpoint}
     */
    public final URI getEndpoint() {
        return endpoint;
    }

    /**
     * query method : <tt>final getSource()</tt>.
     *
     * @return {@link #source}
     */
    public final CharSequence getSource() {
        return source;
    }

    /**
     * query method : <tt>final getGroup(CharSequence groupName)</tt>.
     *
     * @return the data group mapping key <i>groupName</i>
     */
    public final DataGroup getGroup(CharSequence groupName) {
        return groups.get(groupName);
    }

    /**
     * query method : <tt>getGroups()</tt>.
     *
     * @return {@link #groups}
     */
    public final Collection<DataGroup> getGroups() {
        // Snapshot of the table, copied under the lock.
        synchronized (lock) {
            return new ArrayList<>(groups.values());
        }
    }

    public CharSequence getName() {
        return defaultName;
    }

    /**
     * Looks up the group registered under this group's parent name; it is null for a root group
     * whose parent name, such as the empty string, was never registered.
     */
    public final DataGroup getParentGroup(DataGroup group) {
        return groups.get(group.getParent());
    }

    /**
     * query method : <tt>final getVersion()</tt>.
     *
     * @return {@link #version}
     */
    public final CharSequence getVersion() {
        return version;
    }

    /**
     * update method : <tt>final setEndpoint(URI)</tt>.
     */
    public final void setEndpoint(URI url) {
        if (url != null) {
            endpoint = url;
        }
    }

    /**
     * update method : <tt>final setSource(CharSequence)</tt>.
     */
    public final void setSource(CharSequence source) {
        this.source = source;
    }

    /**
     * Hook for status text; empty here, and RemoteDataManager calls it once a load has finished.
     */
    public void onStatus(String string) {
    }

}
