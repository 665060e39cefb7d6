/*
 * Asks the system UserManager whether the calling user's credential-encrypted storage is unlocked;
 * requires API 24.
 */
package app.compat;

import android.content.Context;
import android.os.UserManager;

public class UserManagerCompat {
    public static boolean isUserUnlocked2(Context context) {
        return UserManagerApi24.isUserUnlocked3(context);
    }

    static class UserManagerApi24 {
        static boolean isUserUnlocked3(Context context) {
            return context.getSystemService(UserManager.class).isUserUnlocked();
        }
    }
}
