// Binder interface of the companion app's network service (what the AIDL compiler makes of
// INetWorkService.aidl): logins, syncs, comments, likes and download links of the clouds.
package com.teltario.gallerynet.app;

public interface INetWorkService extends android.os.IInterface {
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.teltario.gallerynet.app.INetWorkService {
        private static final java.lang.String DESCRIPTOR = "com.teltario.gallerynet.app.INetWorkService";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /** Casts an IBinder into an INetWorkService, generating a proxy if needed. */
        public static com.teltario.gallerynet.app.INetWorkService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.teltario.gallerynet.app.INetWorkService))) {
                return ((com.teltario.gallerynet.app.INetWorkService) iin);
            }
            return new com.teltario.gallerynet.app.INetWorkService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_isLogined: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg_webID = data.readInt();
                    boolean _result = this.isLogined(_arg_webID);
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_logout: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg_webID = data.readInt();
                    this.logout(_arg_webID);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getAccountName: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg_webID = data.readInt();
                    String _result = this.getAccountName(_arg_webID);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_setAlbumCachingFlag: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg_webID = data.readInt();
                    long _arg_albumId = data.readLong();
                    int _arg_value = data.readInt();
                    this.setAlbumCachingFlag(_arg_webID, _arg_albumId, _arg_value);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startSyncAll: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg_webID = data.readInt();
                    this.startSyncAll(_arg_webID);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startSyncAlbum: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg_webID = data.readInt();
                    long _arg_albumId = data.readLong();
                    this.startSyncAlbum(_arg_webID, _arg_albumId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_requestCommentData: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg_webType = data.readInt();
                    long _arg_photoId = data.readLong();
                    long _arg_albumId = data.readLong();
                    String _arg_commentUrlId = data.readString();
                    long _arg_albumUrlId = data.readLong();
                    String _arg_accessToken = data.readString();
                    this.requestCommentData(_arg_webType, _arg_photoId, _arg_albumId, _arg_commentUrlId, _arg_albumUrlId, _arg_accessToken);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addPhotoComment: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg_webType = data.readInt();
                    String _arg_content = data.readString();
                    this.addPhotoComment(_arg_webType, _arg_content);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getDownloadLink: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg_webID = data.readInt();
                    String _arg_originalUrl = data.readString();
                    String _result = this.getDownloadLink(_arg_webID, _arg_originalUrl);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getDropboxFileLinkHttps: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_originalUrl = data.readString();
                    String _result = this.getDropboxFileLinkHttps(_arg_originalUrl);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_likePhoto: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg_like = (0!=data.readInt());
                    this.likePhoto(_arg_like);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_likeComment: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg_like = (0!=data.readInt());
                    String _arg_commentID = data.readString();
                    this.likeComment(_arg_like, _arg_commentID);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isSyncable: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg_webID = data.readInt();
                    boolean _result = this.isSyncable(_arg_webID);
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_turnOnSync: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg_webID = data.readInt();
                    this.turnOnSync(_arg_webID);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_turnOffSync: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg_webID = data.readInt();
                    this.turnOffSync(_arg_webID);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.teltario.gallerynet.app.INetWorkService {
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
            public boolean isLogined(int webID) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(webID);
                    mRemote.transact(Stub.TRANSACTION_isLogined, _data, _reply, 0);
                    _reply.readException();
                    _result = (0!=_reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void logout(int webID) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(webID);
                    mRemote.transact(Stub.TRANSACTION_logout, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getAccountName(int webID) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(webID);
                    mRemote.transact(Stub.TRANSACTION_getAccountName, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setAlbumCachingFlag(int webID, long albumId, int value) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(webID);
                    _data.writeLong(albumId);
                    _data.writeInt(value);
                    mRemote.transact(Stub.TRANSACTION_setAlbumCachingFlag, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void startSyncAll(int webID) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(webID);
                    mRemote.transact(Stub.TRANSACTION_startSyncAll, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void startSyncAlbum(int webID, long albumId) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(webID);
                    _data.writeLong(albumId);
                    mRemote.transact(Stub.TRANSACTION_startSyncAlbum, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void requestCommentData(int webType, long photoId, long albumId, String commentUrlId, long albumUrlId, String accessToken) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(webType);
                    _data.writeLong(photoId);
                    _data.writeLong(albumId);
                    _data.writeString(commentUrlId);
                    _data.writeLong(albumUrlId);
                    _data.writeString(accessToken);
                    mRemote.transact(Stub.TRANSACTION_requestCommentData, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addPhotoComment(int webType, String content) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(webType);
                    _data.writeString(content);
                    mRemote.transact(Stub.TRANSACTION_addPhotoComment, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getDownloadLink(int webID, String originalUrl) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(webID);
                    _data.writeString(originalUrl);
                    mRemote.transact(Stub.TRANSACTION_getDownloadLink, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getDropboxFileLinkHttps(String originalUrl) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(originalUrl);
                    mRemote.transact(Stub.TRANSACTION_getDropboxFileLinkHttps, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void likePhoto(boolean like) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((like)?(1):(0)));
                    mRemote.transact(Stub.TRANSACTION_likePhoto, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void likeComment(boolean like, String commentID) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((like)?(1):(0)));
                    _data.writeString(commentID);
                    mRemote.transact(Stub.TRANSACTION_likeComment, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isSyncable(int webID) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(webID);
                    mRemote.transact(Stub.TRANSACTION_isSyncable, _data, _reply, 0);
                    _reply.readException();
                    _result = (0!=_reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void turnOnSync(int webID) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(webID);
                    mRemote.transact(Stub.TRANSACTION_turnOnSync, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void turnOffSync(int webID) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(webID);
                    mRemote.transact(Stub.TRANSACTION_turnOffSync, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }

        static final int TRANSACTION_isLogined = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_logout = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getAccountName = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_setAlbumCachingFlag = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_startSyncAll = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_startSyncAlbum = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_requestCommentData = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_addPhotoComment = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_getDownloadLink = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_getDropboxFileLinkHttps = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_likePhoto = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_likeComment = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_isSyncable = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_turnOnSync = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_turnOffSync = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
    }

    public boolean isLogined(int webID) throws android.os.RemoteException;

    public void logout(int webID) throws android.os.RemoteException;

    public String getAccountName(int webID) throws android.os.RemoteException;

    public void setAlbumCachingFlag(int webID, long albumId, int value) throws android.os.RemoteException;

    public void startSyncAll(int webID) throws android.os.RemoteException;

    public void startSyncAlbum(int webID, long albumId) throws android.os.RemoteException;

    public void requestCommentData(int webType, long photoId, long albumId, String commentUrlId, long albumUrlId, String accessToken) throws android.os.RemoteException;

    public void addPhotoComment(int webType, String content) throws android.os.RemoteException;

    public String getDownloadLink(int webID, String originalUrl) throws android.os.RemoteException;

    public String getDropboxFileLinkHttps(String originalUrl) throws android.os.RemoteException;

    public void likePhoto(boolean like) throws android.os.RemoteException;

    public void likeComment(boolean like, String commentID) throws android.os.RemoteException;

    public boolean isSyncable(int webID) throws android.os.RemoteException;

    public void turnOnSync(int webID) throws android.os.RemoteException;

    public void turnOffSync(int webID) throws android.os.RemoteException;

}
