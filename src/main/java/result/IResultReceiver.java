/*
 * Defines a one-method Binder interface for passing an int result code and an optional Bundle
 * across processes, using the standard AIDL stub and proxy pattern. Stub turns incoming
 * transaction 1 back into a send call on the local implementation. asInterface picks the local
 * object or a Proxy depending on whether the binder lives in this process.
 */
package result;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface with one call, send, which carries a result code and an optional Bundle. Both ends
 * must use the same descriptor string.
 */
public interface IResultReceiver extends IInterface {

    void send(int resultCode, Bundle resultData);

    abstract class Stub extends Binder implements IResultReceiver {
        public Stub() {
            this.attachInterface(this, "android.support.v4.os.IResultReceiver");
        }

        /**
         * Returns null for a null binder, the local object when it lives in this process, and
         * otherwise a Proxy wrapping the remote binder.
         */
        public static IResultReceiver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                // queryLocalInterface returns the attached object only for a binder in this
                // process, so same-process callers skip marshalling.
                IInterface iIn = obj.queryLocalInterface("android.support.v4.os.IResultReceiver");
                return iIn != null && iIn instanceof IResultReceiver ? (IResultReceiver)iIn : new IResultReceiver.Stub.Proxy(obj);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case 1:
                    // enforceInterface rejects a parcel written for a different descriptor before
                    // any argument is read.
                    data.enforceInterface("android.support.v4.os.IResultReceiver");
                    int _arg0 = data.readInt();
                    Bundle _arg1;
                    // A leading int tells whether a Bundle follows: 0 means null, any other value
                    // means one was written.
                    if (data.readInt() != 0) {
                        _arg1 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }

                    this.send(_arg0, _arg1);
                    return true;
                // This code is answered by writing the descriptor string into the reply.
                case 1598968902:
                    reply.writeString("android.support.v4.os.IResultReceiver");
                    return true;
                // All other codes fall through to Binder's default handling.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IResultReceiver {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void send(int resultCode, Bundle resultData) {

            }
        }
    }
}
