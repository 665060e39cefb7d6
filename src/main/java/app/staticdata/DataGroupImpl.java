/*
 * Mutable record for one data group. Its name and extension are fixed at construction, while the
 * digest, timestamp and output are updated by the loader as it compares remote and local
 * properties. Equality and hash code use only the group name, so two groups with the same name
 * count as equal whatever their other state.
 */
package app.staticdata;

import app.feed3.Stage;

public final class DataGroupImpl implements DataGroup {

    /**
     * Part of equals and hashCode; a null name makes both throw a NullPointerException.
     */
    final CharSequence groupName;
    final CharSequence extension;
    CharSequence digest;
    CharSequence output;
    long timestamp;
    private boolean enabled = true;
    private boolean loading = false;
    private boolean forced = false;
    /**
     * Read by RemoteDataManager: with 5, a group download is tried at most six times before it
     * gives up.
     */
    private int maxRetries = 5;
    private CharSequence parentName;
    private Object[] args;
    private Stage manager;

    /**
     * Package-private, so groups are built only inside this package, for example by registerGroup.
     * The digest starts as the empty string and the timestamp as 0 until a loader sets them.
     */
    DataGroupImpl(CharSequence parentGroupName, CharSequence groupName, CharSequence groupOutput, Object[] groupArgs, Stage groupManager) {
        this.groupName = groupName;
        setOutput(groupOutput);
        this.extension = ".zip";
        this.digest = "";
        this.timestamp = 0;
        parentName = parentGroupName;
        args = groupArgs;
        manager = groupManager;
    }

    @Override
    public CharSequence getOutput() {
        return output;
    }

    @Override
    public void setForced(boolean isForced) {
        forced = isForced;
    }

    public Object[] getArgs() {
        return args;
    }

    @Override
    public String getDigest() {
        return digest.toString();
    }

    public void setLoading(boolean newLoading) {
        this.loading = newLoading;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof DataGroup) {
            DataGroup group = (DataGroup) o;
            return getName().equals(group.getName());
        }
        return false;
    }

    /**
     * For example, a group named quotes with output quotes, an empty digest and timestamp 0 gives
     * Group[quotes output: quotes digest:  ts: 0].
     */
    @Override
    public String describe() {
        StringBuilder str = new StringBuilder();
        str.append("Group");
        str.append("[");
        str.append(groupName);
        str.append(" output: ");
        str.append(getOutput());
        str.append(" digest: ");
        str.append(getDigest());
        str.append(" ts: ");
        str.append(getTimestamp());
        str.append("]");
        return str.toString();
    }

    @Override
    public Stage getManager() {
        return manager;
    }

    @Override
    public CharSequence getName() {
        return groupName;
    }

    @Override
    public CharSequence getParent() {
        return parentName;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    /**
     * Matches equals by hashing only the name, so groups stay consistent as HashMap keys while
     * their digest and timestamp change.
     */
    @Override
    public int hashCode() {
        return getName().hashCode();
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public void setDigest(String newDigest) {
        this.digest = newDigest;
    }

    public void setOutput(CharSequence newOutput) {
        output = newOutput;
    }

    /**
     * Set by the loader to the remote or local Ts property, or to the parent's timestamp for child
     * groups.
     */
    public void setTimestamp(long buildTs) {
        timestamp = buildTs;
    }

    public String toString() {
        return describe();
    }

}
