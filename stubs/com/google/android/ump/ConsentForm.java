// Stand-in for Google's User Messaging Platform (com.google.android.ump:user-messaging-platform), which is not
// served here: no consent is needed, so no form is ever shown.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {
    void show(Activity activity, OnConsentFormDismissedListener listener);

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
