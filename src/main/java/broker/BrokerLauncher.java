package broker;

import android.content.Context;
import android.text.TextUtils;

import com.valletro.dzh.R;

/**
 * Texts for a failed broker hand-over.
 */
public final class BrokerLauncher {

    private BrokerLauncher() {
    }

    /** The failure's own message, or the general system error when it has none. */
    public static String getErrorMessage(Context context, String message) {
        return TextUtils.isEmpty(message) ? context.getString(R.string.setting_system_error) : message;
    }
}
