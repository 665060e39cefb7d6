/*
 * Casts an object to OutcomeReceiver; other types throw ClassCastException.
 */
package app.compat;

import android.os.OutcomeReceiver;

public final class OutcomeReceiverCompat {

    public static OutcomeReceiver cast(Object receiver) {
        return (OutcomeReceiver) receiver;
    }
}
