// The results the social network server calls back with (the Java an AIDL compiler makes of ISocialNetworkManagerCallback.aidl).
package com.teltario.socialnetwork.callback;

import com.teltario.socialnetwork.model.SocialNetworkJob;
import com.teltario.socialnetwork.model.SocialNetworkLocation;
import com.teltario.socialnetwork.model.parcelable.ParcelableSocialNetworkMessage;

public interface ISocialNetworkManagerCallback extends android.os.IInterface {
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.teltario.socialnetwork.callback.ISocialNetworkManagerCallback {
        private static final java.lang.String DESCRIPTOR = "com.teltario.socialnetwork.callback.ISocialNetworkManagerCallback";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.teltario.socialnetwork.callback.ISocialNetworkManagerCallback interface, generating a proxy if needed.
         */
        public static com.teltario.socialnetwork.callback.ISocialNetworkManagerCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.teltario.socialnetwork.callback.ISocialNetworkManagerCallback))) {
                return ((com.teltario.socialnetwork.callback.ISocialNetworkManagerCallback) iin);
            }
            return new com.teltario.socialnetwork.callback.ISocialNetworkManagerCallback.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onSocialCB00000001: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    int _arg2 = data.readInt();
                    this.onSocialCB00000001(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSocialCB00000002: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    int _arg2 = data.readInt();
                    this.onSocialCB00000002(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSocialCB00000003: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    int _arg2 = data.readInt();
                    UpdateResponse _arg3;
                    if (0 != data.readInt()) {
                        _arg3 = UpdateResponse.CREATOR.createFromParcel(data);
                    } else {
                        _arg3 = null;
                    }
                    this.onSocialCB00000003(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSocialCB00000004: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    String _arg2 = data.readString();
                    int _arg3 = data.readInt();
                    PostResponse _arg4;
                    if (0 != data.readInt()) {
                        _arg4 = PostResponse.CREATOR.createFromParcel(data);
                    } else {
                        _arg4 = null;
                    }
                    this.onSocialCB00000004(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSocialCB00000005: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    String _arg2 = data.readString();
                    int _arg3 = data.readInt();
                    int _arg4 = data.readInt();
                    boolean _arg5 = (0 != data.readInt());
                    this.onSocialCB00000005(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSocialCB00000006: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    double _arg2 = data.readDouble();
                    double _arg3 = data.readDouble();
                    java.util.List<SocialNetworkLocation> _arg4 = data.createTypedArrayList(SocialNetworkLocation.CREATOR);
                    this.onSocialCB00000006(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSocialCB00000007: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    java.util.List<SocialNetworkJob> _arg2 = data.createTypedArrayList(SocialNetworkJob.CREATOR);
                    this.onSocialCB00000007(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSocialCB00000008: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    String _arg2 = data.readString();
                    this.onSocialCB00000008(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSocialCB00000009: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    int _arg2 = data.readInt();
                    this.onSocialCB00000009(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSocialCB00000010: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    java.util.List<ParcelableSocialNetworkMessage> _arg2 = data.createTypedArrayList(ParcelableSocialNetworkMessage.CREATOR);
                    int _arg3 = data.readInt();
                    this.onSocialCB00000010(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSocialCB00000011: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0 = (0 != data.readInt());
                    int _arg1 = data.readInt();
                    String _arg2 = data.readString();
                    this.onSocialCB00000011(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.teltario.socialnetwork.callback.ISocialNetworkManagerCallback {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onSocialCB00000001(int socialNetworkSource, String accountName, int returnState) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(socialNetworkSource);
                    _data.writeString(accountName);
                    _data.writeInt(returnState);
                    mRemote.transact(Stub.TRANSACTION_onSocialCB00000001, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onSocialCB00000002(int socialNetworkSource, String accountName, int returnState) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(socialNetworkSource);
                    _data.writeString(accountName);
                    _data.writeInt(returnState);
                    mRemote.transact(Stub.TRANSACTION_onSocialCB00000002, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onSocialCB00000003(int socialNetworkSource, int updateListenerType, int returnState, UpdateResponse updateResponse) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(socialNetworkSource);
                    _data.writeInt(updateListenerType);
                    _data.writeInt(returnState);
                    if ((updateResponse != null)) {
                        _data.writeInt(1);
                        updateResponse.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onSocialCB00000003, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onSocialCB00000004(int socialNetworkSource, int postListenerType, String segment, int returnState, PostResponse postResponse) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(socialNetworkSource);
                    _data.writeInt(postListenerType);
                    _data.writeString(segment);
                    _data.writeInt(returnState);
                    if ((postResponse != null)) {
                        _data.writeInt(1);
                        postResponse.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onSocialCB00000004, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onSocialCB00000005(int socialNetworkSource, int type, String id, int booleanListenerType, int returnState, boolean value) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(socialNetworkSource);
                    _data.writeInt(type);
                    _data.writeString(id);
                    _data.writeInt(booleanListenerType);
                    _data.writeInt(returnState);
                    _data.writeInt(((value) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_onSocialCB00000005, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onSocialCB00000006(int socialNetworkSource, int returnState, double searchLat, double searchLng, java.util.List<SocialNetworkLocation> locationList) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(socialNetworkSource);
                    _data.writeInt(returnState);
                    _data.writeDouble(searchLat);
                    _data.writeDouble(searchLng);
                    _data.writeTypedList(locationList);
                    mRemote.transact(Stub.TRANSACTION_onSocialCB00000006, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onSocialCB00000007(int socialNetworkSource, int returnState, java.util.List<SocialNetworkJob> jobList) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(socialNetworkSource);
                    _data.writeInt(returnState);
                    _data.writeTypedList(jobList);
                    mRemote.transact(Stub.TRANSACTION_onSocialCB00000007, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onSocialCB00000008(int socialNetworkSource, int returnState, String postId) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(socialNetworkSource);
                    _data.writeInt(returnState);
                    _data.writeString(postId);
                    mRemote.transact(Stub.TRANSACTION_onSocialCB00000008, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onSocialCB00000009(int socialNetworkSource, int commitAddListenerType, int returnState) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(socialNetworkSource);
                    _data.writeInt(commitAddListenerType);
                    _data.writeInt(returnState);
                    mRemote.transact(Stub.TRANSACTION_onSocialCB00000009, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onSocialCB00000010(int socialNetworkSource, int updateListenerType, java.util.List<ParcelableSocialNetworkMessage> pMessageList, int returnState) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(socialNetworkSource);
                    _data.writeInt(updateListenerType);
                    _data.writeTypedList(pMessageList);
                    _data.writeInt(returnState);
                    mRemote.transact(Stub.TRANSACTION_onSocialCB00000010, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onSocialCB00000011(boolean isDownloaded, int downloadedImageType, String savedPath) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((isDownloaded) ? (1) : (0)));
                    _data.writeInt(downloadedImageType);
                    _data.writeString(savedPath);
                    mRemote.transact(Stub.TRANSACTION_onSocialCB00000011, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        static final int TRANSACTION_onSocialCB00000001 = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onSocialCB00000002 = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onSocialCB00000003 = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onSocialCB00000004 = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onSocialCB00000005 = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_onSocialCB00000006 = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_onSocialCB00000007 = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_onSocialCB00000008 = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_onSocialCB00000009 = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_onSocialCB00000010 = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_onSocialCB00000011 = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
    }

    public void onSocialCB00000001(int socialNetworkSource, String accountName, int returnState) throws android.os.RemoteException;

    public void onSocialCB00000002(int socialNetworkSource, String accountName, int returnState) throws android.os.RemoteException;

    public void onSocialCB00000003(int socialNetworkSource, int updateListenerType, int returnState, UpdateResponse updateResponse) throws android.os.RemoteException;

    public void onSocialCB00000004(int socialNetworkSource, int postListenerType, String segment, int returnState, PostResponse postResponse) throws android.os.RemoteException;

    public void onSocialCB00000005(int socialNetworkSource, int type, String id, int booleanListenerType, int returnState, boolean value) throws android.os.RemoteException;

    public void onSocialCB00000006(int socialNetworkSource, int returnState, double searchLat, double searchLng, java.util.List<SocialNetworkLocation> locationList) throws android.os.RemoteException;

    public void onSocialCB00000007(int socialNetworkSource, int returnState, java.util.List<SocialNetworkJob> jobList) throws android.os.RemoteException;

    public void onSocialCB00000008(int socialNetworkSource, int returnState, String postId) throws android.os.RemoteException;

    public void onSocialCB00000009(int socialNetworkSource, int commitAddListenerType, int returnState) throws android.os.RemoteException;

    public void onSocialCB00000010(int socialNetworkSource, int updateListenerType, java.util.List<ParcelableSocialNetworkMessage> pMessageList, int returnState) throws android.os.RemoteException;

    public void onSocialCB00000011(boolean isDownloaded, int downloadedImageType, String savedPath) throws android.os.RemoteException;
}
