/*
 * Server side of a Binder service with a single call, registerCallback. A subclass of Stub
 * implements that method, and onTransact unpacks incoming transactions and calls it. The Stub
 * registers itself under DESCRIPTOR, so callers in the same process get the object itself.
 */
package app.obtator.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface UnusedAppRestrictionsService extends IInterface {
    String DESCRIPTOR =
            "androidx$core$app$unusedapprestrictions$IUnusedAppRestrictionsBackportService".
                    replace('$', '.');

    void registerCallback(UnusedAppRestrictionsCallback iUnusedAppRestrictionsCallback) throws RemoteException;

    abstract class Stub extends Binder implements UnusedAppRestrictionsService {
        public Stub() {
            // attachInterface makes queryLocalInterface with this descriptor return this object
            // rather than a proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code,
                Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                // For codes in the user call range, the caller must have written the same
                // descriptor token first; enforceInterface checks it before any argument is read.
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Code 1 is the only user call handled here; every other code goes to Binder's default
            // handling.
            if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            }
            // The callback binder is wrapped by the callback Stub; a null binder reaches
            // registerCallback as null, and nothing is written to reply.
            registerCallback(UnusedAppRestrictionsCallback.Stub.asInterface(data.readStrongBinder()));
            return true;
        }
    }
}
