/*
 * Copies five R.string ids into public static final int constants so callers can name these titles
 * through core.Strings; the private constructor blocks instantiation.
 */
package core;

import com.valletro.dzh.R;

/**
 * String resource ids of the video activities.
 */
public final class Strings {
    public static final int titleCategory = R.string.titleCategory;
    public static final int titleHotTop = R.string.titleHotTop;
    public static final int titleNewRelease = R.string.titleNewRelease;
    public static final int titlePlaylist = R.string.titlePlaylist;
    public static final int titleProgramList = R.string.titleProgramList;

    private Strings() {
    }
}
