/*
 * Each check probes one sign of root on its own and keeps no result, so every call probes again.
 * The package checks ask the PackageManager of the context given at construction. The binary and
 * mount checks read the file system directly, the property check reaches hidden system properties
 * through reflection, and checkSuExists runs a shell command. The probes that read files,
 * properties or a process catch their failures and report false instead of throwing.
 */
package security;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

/**
 * Looks for signs that the device is rooted: root manager apps, su binaries, debuggable system
 * properties, system partitions mounted writable and test-key builds.
 */
public class RootChecker {

    /**
     * Package names whose presence counts as a root manager; anyInstalled stops at the first one
     * it finds.
     */
    private static final String[] ROOT_MANAGEMENT_APPS = {
            "com.noshufou.android.su", "com.noshufou.android.su.elite", "eu.chainfire.supersu",
            "com.koushikdutta.superuser", "com.thirdparty.superuser", "com.yellowes.su",
            "com.topjohnwu.magisk", "com.kingroot.kinguser", "com.kingo.root"};

    /**
     * Packages reported separately from root managers, checked by detectPotentiallyDangerousApps
     * in the same way.
     */
    private static final String[] DANGEROUS_APPS = {
            "com.koushikdutta.rommanager", "com.koushikdutta.rommanager.license",
            "com.dimonvideo.luckypatcher", "com.chelpus.lackypatch", "com.ramdroid.appquarantine",
            "com.ramdroid.appquarantinepro"};

    /**
     * Directories searched for a named binary; new File(path, name) joins each one with the name,
     * so "/system/xbin/" and "su" give /system/xbin/su.
     */
    private static final String[] BINARY_PATHS = {
            "/data/local/", "/data/local/bin/", "/data/local/xbin/", "/sbin/", "/su/bin/",
            "/system/bin/", "/system/bin/.ext/", "/system/bin/failsafe/", "/system/sd/xbin/",
            "/system/usr/we-need-root/", "/system/xbin/", "/cache/", "/data/", "/dev/"};

    /**
     * Mount points compared exactly with the second field of a /proc/mounts line, so "/system"
     * matches only that mount point and not a longer path that starts with it.
     */
    private static final String[] SYSTEM_PATHS = {
            "/system", "/system/bin", "/system/sbin", "/system/xbin", "/vendor/bin", "/sbin", "/etc"};

    private final Context context;

    public RootChecker(Context context) {
        this.context = context;
    }

    public boolean detectRootManagementApps() {
        return anyInstalled(ROOT_MANAGEMENT_APPS);
    }

    public boolean detectPotentiallyDangerousApps() {
        return anyInstalled(DANGEROUS_APPS);
    }

    public boolean checkForBinary(String name) {
        // True as soon as any directory holds an entry of that name; only existence is tested, not
        // whether the entry is executable.
        for (String path : BINARY_PATHS) {
            if (new File(path, name).exists()) {
                return true;
            }
        }
        return false;
    }

    /** ro.debuggable=1 or ro.secure=0. */
    public boolean checkForDangerousProps() {
        // systemProperty returns null when reflection fails, and the constant-first equals calls
        // then treat that as no match.
        return "1".equals(systemProperty("ro.debuggable")) || "0".equals(systemProperty("ro.secure"));
    }

    /** A system path mounted read-write in /proc/mounts. */
    public boolean checkForRWPaths() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/mounts"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Fields are device, mount point, type and options, so a line like
                // "/dev/block/dm-0 /system ext4 rw,seclabel 0 0" reports true; shorter lines are
                // skipped so that fields[3] exists.
                String[] fields = line.split(" ");
                if (fields.length < 4) {
                    continue;
                }
                for (String path : SYSTEM_PATHS) {
                    if (fields[1].equals(path)) {
                        // Options are compared whole, so only an exact "rw" entry counts.
                        for (String option : fields[3].split(",")) {
                            if (option.equals("rw")) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A missing or unreadable /proc/mounts gives no finding.
            return false;
        }
        return false;
    }

    public boolean detectTestKeys() {
        // TAGS is checked for null before contains is called on it.
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    /** "which su" finds an su on the path. */
    public boolean checkSuExists() {
        Process process = null;
        try {
            // which prints the path of su when it is found and nothing otherwise, so any first
            // line of output counts as found.
            process = Runtime.getRuntime().exec(new String[]{"which", "su"});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            return reader.readLine() != null;
        } catch (Exception e) {
            return false;
        } finally {
            if (process != null) {
                // Runs after a normal return and after an exception alike, so the child process is
                // always ended.
                process.destroy();
            }
        }
    }

    /** The native probe needs the checker's native library, which the app does not ship: no finding. */
    public boolean checkForRootNative() {
        return false;
    }

    private boolean anyInstalled(String[] packages) {
        PackageManager manager = context.getPackageManager();
        for (String name : packages) {
            try {
                // getPackageInfo throws NameNotFoundException for a package that is not installed,
                // so a normal return means the package is present.
                manager.getPackageInfo(name, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return false;
    }

    private static String systemProperty(String key) {
        try {
            // SystemProperties is not public API, so it is reached by reflection; any failure
            // there yields null.
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
