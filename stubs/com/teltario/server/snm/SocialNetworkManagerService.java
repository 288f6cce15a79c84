// Stand-in for the social network server app's service (com.teltario.server.snm), which can't be
// had here: it speaks protocol version 4, reports a source logged in when the provider holds a
// "ME" user for it, logs a source in by adding one, and answers every update request with success.
package com.teltario.server.snm;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.os.RemoteException;

import com.teltario.provider.SocialNetworkContract;
import com.teltario.socialnetwork.ISocialNetworkManager;
import com.teltario.socialnetwork.callback.ISocialNetworkManagerCallback;
import com.teltario.socialnetwork.model.Version;
import com.teltario.socialnetwork.parameter.limitation.CommentTimeLimitation;
import com.teltario.socialnetwork.parameter.limitation.PhotoTimeLimitation;

import java.util.ArrayList;
import java.util.List;

public class SocialNetworkManagerService extends Service {
    public static final String PACKAGE = "com.teltario.server.snm";

    private final List<ISocialNetworkManagerCallback> mCallbacks = new ArrayList<ISocialNetworkManagerCallback>();

    private boolean isLogin(int source) {
        Cursor cursor = getContentResolver().query(SocialNetworkContract.Users.CONTENT_URI,
                new String[] { "_id" }, "relation = ? AND source = ?",
                new String[] { "ME", String.valueOf(source) }, null);
        try {
            return cursor != null && cursor.getCount() > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void updated(int source, int type) throws RemoteException {
        for (ISocialNetworkManagerCallback callback : new ArrayList<ISocialNetworkManagerCallback>(mCallbacks)) {
            callback.onSocialCB00000003(source, type, 1, null);
        }
    }

    private final ISocialNetworkManager.Stub mBinder = new ISocialNetworkManager.Stub() {
        @Override
        public void social00000001(int source, String accountName) throws RemoteException {
            if (!isLogin(source)) {
                ContentValues values = new ContentValues();
                values.put("user_id", "user-" + source);
                values.put("user_name", accountName);
                values.put("account", accountName);
                values.put("source", source);
                values.put("relation", "ME");
                getContentResolver().insert(SocialNetworkContract.Users.CONTENT_URI, values);
            }
            for (ISocialNetworkManagerCallback callback : new ArrayList<ISocialNetworkManagerCallback>(mCallbacks)) {
                callback.onSocialCB00000001(source, accountName, 1);
            }
        }

        @Override
        public boolean social00000003(int source, String accountName) {
            return isLogin(source);
        }

        @Override
        public void social00000006(int source) throws RemoteException {
            updated(source, 6);
        }

        @Override
        public void social00000011(int source, String accountName) throws RemoteException {
            updated(source, 11);
        }

        @Override
        public void social00000020(int source, String accountName, String photoId, String message)
                throws RemoteException {
            for (ISocialNetworkManagerCallback callback : new ArrayList<ISocialNetworkManagerCallback>(mCallbacks)) {
                callback.onSocialCB00000009(source, 20, 1);
            }
        }

        @Override
        public void social00000022(int source, String commentId, boolean isLike) throws RemoteException {
            for (ISocialNetworkManagerCallback callback : new ArrayList<ISocialNetworkManagerCallback>(mCallbacks)) {
                callback.onSocialCB00000005(source, 12, commentId, 770, 1, isLike);
            }
        }

        @Override
        public void social00000024(int source, String id, int type, boolean isLike) throws RemoteException {
            for (ISocialNetworkManagerCallback callback : new ArrayList<ISocialNetworkManagerCallback>(mCallbacks)) {
                callback.onSocialCB00000005(source, type, id, 769, 1, isLike);
            }
        }

        @Override
        public void social00000031(int source, String accountName, String photoId,
                CommentTimeLimitation limitation) throws RemoteException {
            updated(source, 31);
        }

        @Override
        public void social00000033(int source, String accountName, String userId) throws RemoteException {
            updated(source, 33);
        }

        @Override
        public void social00000035(int source, String accountName, String albumId,
                PhotoTimeLimitation limitation) throws RemoteException {
            updated(source, 35);
        }

        @Override
        public void social00000036(int source, int stackAction, String objectId, String accountName,
                int objectType, String albumId) {
        }

        @Override
        public void social00000045(int source) throws RemoteException {
            updated(source, 45);
        }

        @Override
        public void social00000046(int source, String[] userIds) throws RemoteException {
            updated(source, 46);
        }

        @Override
        public void social00000059(int source, List<String> userIdList) throws RemoteException {
            updated(source, 59);
        }

        @Override
        public void social00000060(ISocialNetworkManagerCallback callback) {
            mCallbacks.add(callback);
        }

        @Override
        public void social00000061(ISocialNetworkManagerCallback callback) {
            mCallbacks.remove(callback);
        }

        @Override
        public Version social00000062(String packageName, Version clientVersion) {
            return new Version(4, "1.3");
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
