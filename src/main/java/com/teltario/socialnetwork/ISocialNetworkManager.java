// The social network server's interface (the Java an AIDL compiler makes of ISocialNetworkManager.aidl).
package com.teltario.socialnetwork;

import com.teltario.socialnetwork.callback.ISocialNetworkManagerCallback;
import com.teltario.socialnetwork.model.Version;
import com.teltario.socialnetwork.parameter.limitation.CommentTimeLimitation;
import com.teltario.socialnetwork.parameter.limitation.PhotoTimeLimitation;

public interface ISocialNetworkManager extends android.os.IInterface {
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.teltario.socialnetwork.ISocialNetworkManager {
        private static final java.lang.String DESCRIPTOR = "com.teltario.socialnetwork.ISocialNetworkManager";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.teltario.socialnetwork.ISocialNetworkManager interface, generating a proxy if needed.
         */
        public static com.teltario.socialnetwork.ISocialNetworkManager asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.teltario.socialnetwork.ISocialNetworkManager))) {
                return ((com.teltario.socialnetwork.ISocialNetworkManager) iin);
            }
            return new com.teltario.socialnetwork.ISocialNetworkManager.Stub.Proxy(obj);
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
                case TRANSACTION_social00000001: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    this.social00000001(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_social00000003: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    boolean _result = this.social00000003(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_social00000006: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    this.social00000006(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_social00000011: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    this.social00000011(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_social00000020: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    String _arg3 = data.readString();
                    this.social00000020(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_social00000022: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    boolean _arg2 = (0 != data.readInt());
                    this.social00000022(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_social00000024: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    int _arg2 = data.readInt();
                    boolean _arg3 = (0 != data.readInt());
                    this.social00000024(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_social00000031: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    CommentTimeLimitation _arg3;
                    if (0 != data.readInt()) {
                        _arg3 = CommentTimeLimitation.CREATOR.createFromParcel(data);
                    } else {
                        _arg3 = null;
                    }
                    this.social00000031(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_social00000033: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    this.social00000033(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_social00000035: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    PhotoTimeLimitation _arg3;
                    if (0 != data.readInt()) {
                        _arg3 = PhotoTimeLimitation.CREATOR.createFromParcel(data);
                    } else {
                        _arg3 = null;
                    }
                    this.social00000035(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_social00000036: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    String _arg2 = data.readString();
                    String _arg3 = data.readString();
                    int _arg4 = data.readInt();
                    String _arg5 = data.readString();
                    this.social00000036(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_social00000045: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    this.social00000045(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_social00000046: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    String[] _arg1 = data.createStringArray();
                    this.social00000046(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_social00000059: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    java.util.List<String> _arg1 = data.createStringArrayList();
                    this.social00000059(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_social00000060: {
                    data.enforceInterface(DESCRIPTOR);
                    ISocialNetworkManagerCallback _arg0 = ISocialNetworkManagerCallback.Stub.asInterface(data.readStrongBinder());
                    this.social00000060(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_social00000061: {
                    data.enforceInterface(DESCRIPTOR);
                    ISocialNetworkManagerCallback _arg0 = ISocialNetworkManagerCallback.Stub.asInterface(data.readStrongBinder());
                    this.social00000061(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_social00000062: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    Version _arg1;
                    if (0 != data.readInt()) {
                        _arg1 = Version.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    Version _result = this.social00000062(_arg0, _arg1);
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.teltario.socialnetwork.ISocialNetworkManager {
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
            public void social00000001(int socialNetworkSource, String accountName) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(socialNetworkSource);
                    _data.writeString(accountName);
                    mRemote.transact(Stub.TRANSACTION_social00000001, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean social00000003(int socialNetworkSource, String accountName) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(socialNetworkSource);
                    _data.writeString(accountName);
                    mRemote.transact(Stub.TRANSACTION_social00000003, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void social00000006(int socialNetworkSource) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(socialNetworkSource);
                    mRemote.transact(Stub.TRANSACTION_social00000006, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void social00000011(int socialNetworkSource, String accountName) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(socialNetworkSource);
                    _data.writeString(accountName);
                    mRemote.transact(Stub.TRANSACTION_social00000011, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void social00000020(int socialNetworkSource, String accountName, String photoId, String message) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(socialNetworkSource);
                    _data.writeString(accountName);
                    _data.writeString(photoId);
                    _data.writeString(message);
                    mRemote.transact(Stub.TRANSACTION_social00000020, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void social00000022(int socialNetworkSource, String commentId, boolean isLike) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(socialNetworkSource);
                    _data.writeString(commentId);
                    _data.writeInt(((isLike) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_social00000022, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void social00000024(int socialNetworkSource, String id, int type, boolean isLike) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(socialNetworkSource);
                    _data.writeString(id);
                    _data.writeInt(type);
                    _data.writeInt(((isLike) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_social00000024, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void social00000031(int socialNetworkSource, String accountName, String photoId, CommentTimeLimitation limitation) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(socialNetworkSource);
                    _data.writeString(accountName);
                    _data.writeString(photoId);
                    if ((limitation != null)) {
                        _data.writeInt(1);
                        limitation.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_social00000031, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void social00000033(int socialNetworkSource, String accountName, String userId) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(socialNetworkSource);
                    _data.writeString(accountName);
                    _data.writeString(userId);
                    mRemote.transact(Stub.TRANSACTION_social00000033, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void social00000035(int socialNetworkSource, String accountName, String albumId, PhotoTimeLimitation limitation) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(socialNetworkSource);
                    _data.writeString(accountName);
                    _data.writeString(albumId);
                    if ((limitation != null)) {
                        _data.writeInt(1);
                        limitation.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_social00000035, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void social00000036(int socialNetworkSource, int stackAction, String objectId, String accountName, int objectType, String albumId) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(socialNetworkSource);
                    _data.writeInt(stackAction);
                    _data.writeString(objectId);
                    _data.writeString(accountName);
                    _data.writeInt(objectType);
                    _data.writeString(albumId);
                    mRemote.transact(Stub.TRANSACTION_social00000036, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void social00000045(int socialNetworkSource) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(socialNetworkSource);
                    mRemote.transact(Stub.TRANSACTION_social00000045, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void social00000046(int socialNetworkSource, String[] userIds) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(socialNetworkSource);
                    _data.writeStringArray(userIds);
                    mRemote.transact(Stub.TRANSACTION_social00000046, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void social00000059(int socialNetworkSource, java.util.List<String> userIdList) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(socialNetworkSource);
                    _data.writeStringList(userIdList);
                    mRemote.transact(Stub.TRANSACTION_social00000059, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void social00000060(ISocialNetworkManagerCallback callback) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(((((callback != null)) ? (callback.asBinder()) : (null))));
                    mRemote.transact(Stub.TRANSACTION_social00000060, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void social00000061(ISocialNetworkManagerCallback callback) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(((((callback != null)) ? (callback.asBinder()) : (null))));
                    mRemote.transact(Stub.TRANSACTION_social00000061, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Version social00000062(String packageName, Version clientVersion) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                Version _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    if ((clientVersion != null)) {
                        _data.writeInt(1);
                        clientVersion.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_social00000062, _data, _reply, 0);
                    _reply.readException();
                    if (0 != _reply.readInt()) {
                        _result = Version.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        static final int TRANSACTION_social00000001 = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_social00000003 = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_social00000006 = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_social00000011 = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_social00000020 = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_social00000022 = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_social00000024 = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_social00000031 = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_social00000033 = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_social00000035 = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_social00000036 = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_social00000045 = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_social00000046 = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_social00000059 = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_social00000060 = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_social00000061 = (android.os.IBinder.FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_social00000062 = (android.os.IBinder.FIRST_CALL_TRANSACTION + 16);
    }

    public void social00000001(int socialNetworkSource, String accountName) throws android.os.RemoteException;

    public boolean social00000003(int socialNetworkSource, String accountName) throws android.os.RemoteException;

    public void social00000006(int socialNetworkSource) throws android.os.RemoteException;

    public void social00000011(int socialNetworkSource, String accountName) throws android.os.RemoteException;

    public void social00000020(int socialNetworkSource, String accountName, String photoId, String message) throws android.os.RemoteException;

    public void social00000022(int socialNetworkSource, String commentId, boolean isLike) throws android.os.RemoteException;

    public void social00000024(int socialNetworkSource, String id, int type, boolean isLike) throws android.os.RemoteException;

    public void social00000031(int socialNetworkSource, String accountName, String photoId, CommentTimeLimitation limitation) throws android.os.RemoteException;

    public void social00000033(int socialNetworkSource, String accountName, String userId) throws android.os.RemoteException;

    public void social00000035(int socialNetworkSource, String accountName, String albumId, PhotoTimeLimitation limitation) throws android.os.RemoteException;

    public void social00000036(int socialNetworkSource, int stackAction, String objectId, String accountName, int objectType, String albumId) throws android.os.RemoteException;

    public void social00000045(int socialNetworkSource) throws android.os.RemoteException;

    public void social00000046(int socialNetworkSource, String[] userIds) throws android.os.RemoteException;

    public void social00000059(int socialNetworkSource, java.util.List<String> userIdList) throws android.os.RemoteException;

    public void social00000060(ISocialNetworkManagerCallback callback) throws android.os.RemoteException;

    public void social00000061(ISocialNetworkManagerCallback callback) throws android.os.RemoteException;

    public Version social00000062(String packageName, Version clientVersion) throws android.os.RemoteException;
}
