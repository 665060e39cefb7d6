package core;

/**
 * The application package name, set once at start-up (MWinnerApplication.onCreate).
 */
public final class AppIdentity {

    private static volatile String packageName;

    private AppIdentity() {
    }

    public static void setPackageName(String name) {
        packageName = name;
    }

    public static String getPackageName() {
        return packageName;
    }
}
