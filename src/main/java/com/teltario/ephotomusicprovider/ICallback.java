// Binder callback handed to IEPhotoMusicProviderService.encodeAudio, in the form an AIDL compiler
// produces; nothing in this app calls a method on it, so it carries only the binder plumbing.
package com.teltario.ephotomusicprovider;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICallback extends IInterface {

    public static abstract class Stub extends Binder implements ICallback {
        /**
         * The interface token. Both ends of the binder must use the same string.
         */
        private static final String DESCRIPTOR = "com.teltario.ephotomusicprovider.ICallback";

        public Stub() {
            // attachInterface lets queryLocalInterface find this object when caller and stub share
            // a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ICallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A null binder gives null. A binder in the same process gives back the Stub itself;
            // any other binder is wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ICallback) {
                return (ICallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Only INTERFACE_TRANSACTION is answered here, with the descriptor. Every other code
            // goes to Binder's default handling.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * The caller-side wrapper around a remote binder. It has no method but asBinder, so it
         * never sends a transaction.
         */
        private static class Proxy implements ICallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }
        }
    }
}
