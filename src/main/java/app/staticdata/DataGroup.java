/*
 * Contract for one named unit of static data: the output name, digest and timestamp used for
 * freshness checks, its parent name, its loading flag, and the Stage and argument array used to
 * process it.
 */
package app.staticdata;

import app.feed3.Stage;

public interface DataGroup {

    public abstract CharSequence getOutput();

    public abstract void setForced(boolean isForced);

    public abstract Object[] getArgs();

    public abstract String getDigest();

    public abstract void setLoading(boolean newLoading);

    public abstract String describe();

    public abstract Stage getManager();

    public abstract CharSequence getName();

    /**
     * Name of the parent group; loaders treat a group whose parent is registered as a child that
     * takes its data from that parent.
     */
    public abstract CharSequence getParent();

    public abstract boolean isLoading();

    public abstract long getTimestamp();

    public abstract boolean isEnabled();

}
