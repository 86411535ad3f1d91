/*
 * Defines the binder interface used to talk to a Custom Tabs service, and turns a raw IBinder into
 * it. Stub.asInterface returns the local object when the binder lives in this process and
 * otherwise wraps it in Proxy. Each Proxy method writes the interface token and its arguments into
 * a Parcel, calls transact with a fixed code, rethrows any exception the far side wrote into the
 * reply, and reads an int as the boolean result. Both parcels are recycled in finally, so they go
 * back to the pool even when transact or readException throws.
 */
package app.customtabs;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.customtabs.ICustomTabsCallback;

import java.util.List;

public interface CustomTabsService extends IInterface {
    public abstract boolean warmup(long flags) throws RemoteException;
    public abstract boolean newSession(ICustomTabsCallback callback) throws RemoteException;
    public abstract boolean mayLaunchUrl(ICustomTabsCallback callback, Uri url, Bundle bundle, List<Bundle> otherLikelyBundles) throws RemoteException;

    abstract class Stub extends Binder implements CustomTabsService {
        /**
         * Reinterprets an already-existing IBinder object as a CustomTabsService.
         */
        public static CustomTabsService asInterface(IBinder binder) {
            // A null binder yields null rather than a proxy.
            if (binder == null) {
                return null;
            }

            // queryLocalInterface returns an object only when the binder belongs to this process
            // under this descriptor; the instanceof check rejects an object of another type.
            IInterface result = binder.queryLocalInterface("android.support.customtabs.ICustomTabsService");
            if (result != null && (result instanceof CustomTabsService)) {
                return (CustomTabsService) result;
            }

            // The binder is remote, so every call goes through the proxy and crosses the process
            // boundary.
            return new CustomTabsService.Stub.Proxy(binder);
        }

        private static class Proxy implements CustomTabsService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public boolean newSession(ICustomTabsCallback callback) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    parcel.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    // A null callback is written as a null binder, so the receiving side still
                    // finds a value in this slot.
                    parcel.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.remote.transact(3, parcel, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public boolean warmup(long flags) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    parcel.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    parcel.writeLong(flags);
                    this.remote.transact(2, parcel, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public boolean mayLaunchUrl(ICustomTabsCallback callback, Uri url, Bundle bundle, List<Bundle> otherLikelyBundles)
                    throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    parcel.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Each nullable parcelable is preceded by a 1 or 0 flag that tells the reader
                    // whether an object follows; the order callback, url, bundle, list must match
                    // what the receiving side reads.
                    if (url != null) {
                        parcel.writeInt(1);
                        url.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    if (bundle != null) {
                        parcel.writeInt(1);
                        bundle.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    parcel.writeTypedList(otherLikelyBundles);

                    remote.transact(4, parcel, reply, 0);

                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

        }
    }
}
