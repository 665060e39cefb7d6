package app.util;

import java.io.File;

/**
 * File path helpers.
 */
public final class PathUtils {

    private PathUtils() {
    }

    /**
     * The path of the child name inside the parent directory.
     */
    public static String join(String parent, String child) {
        return new File(parent, child).getPath();
    }
}
