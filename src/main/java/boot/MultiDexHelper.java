package boot;

import android.content.Context;
import android.util.Log;

/**
 * Secondary dex files at start-up. The runtimes this app runs on (API 21 and later, ART) load every
 * classes*.dex of the APK themselves, so on them there is nothing to install; an older VM cannot
 * run the app.
 */
public final class MultiDexHelper {

    private MultiDexHelper() {
    }

    public static void install(Context context) {
        String vmVersion = System.getProperty("java.vm.version");
        if (isVmMultidexCapable(vmVersion)) {
            Log.i("MultiDexHelper", "VM has multidex support, MultiDex support library is disabled.");
            return;
        }
        throw new IllegalStateException("This VM (" + vmVersion + ") cannot load the app's secondary dex files");
    }

    /**
     * ART reports version 2.0.0 and later; the JVM under Robolectric reports its own, later, version.
     */
    static boolean isVmMultidexCapable(String vmVersion) {
        if (vmVersion == null) {
            return false;
        }
        String major = vmVersion.split("[^0-9]", 2)[0];
        try {
            return !major.isEmpty() && Integer.parseInt(major) >= 2;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
