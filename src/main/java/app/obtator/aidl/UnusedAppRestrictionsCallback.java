/*
 * Client side of a Binder callback: Stub.asInterface turns a raw IBinder received in a transaction
 * into an UnusedAppRestrictionsCallback, either the local object itself or a Proxy that only holds
 * the binder. The interface adds no methods beyond asBinder, so the Proxy has nothing to forward.
 */
package app.obtator.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface UnusedAppRestrictionsCallback extends IInterface {
    /**
     * Each '$' is replaced by '.' when the interface is loaded, giving the dotted descriptor that
     * queryLocalInterface is matched against and that the service side checks.
     */
    String DESCRIPTOR =
            "androidx$core$app$unusedapprestrictions$IUnusedAppRestrictionsBackportCallback".replace(
                    '$',
                    '.');

    abstract class Stub extends Binder implements UnusedAppRestrictionsCallback {
        /**
         * Returns null for a null binder. An object in the same process is returned as it is;
         * anything else is wrapped in Proxy.
         */
        public static UnusedAppRestrictionsCallback asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if ((iInterface != null) && (iInterface instanceof UnusedAppRestrictionsCallback)) {
                return (UnusedAppRestrictionsCallback) iInterface;
            }
            return new Proxy(obj);
        }

        private static class Proxy implements UnusedAppRestrictionsCallback {
            private IBinder binder;

            Proxy(IBinder iBinder) {
                binder = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }
        }
    }
}
