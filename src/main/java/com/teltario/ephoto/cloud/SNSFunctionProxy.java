/*
 * Bridges the photo app's numeric web sources to the social network layer: methods that work by
 * source first turn the app's id into the provider's id with convertSource, then query the social
 * network content provider's Users or Media tables, call the SocialNetworkManager held by the
 * EPhotoAppImpl application object, or both. The asynchronous manager calls that take a listener
 * are given an anonymous one that unregisters itself from the manager once it hears an outcome,
 * then forwards that outcome to a SyncServiceListener, CommentCallback or LoginListener. Login
 * state is checked against both the manager and the provider's "ME" rows. A per-source,
 * per-account syncable flag lives in the "syncable.pref" shared preferences; it is cleared through
 * LogFunction when login is lost and set through LogFunction when login succeeds.
 */
package com.teltario.ephoto.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.teltario.ephoto.app.EPhotoAppImpl;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.provider.SocialNetworkContract;
import com.teltario.socialnetwork.SocialNetworkManager;
import com.teltario.socialnetwork.callback.UpdateResponse;
import com.teltario.socialnetwork.model.SocialNetworkException;
import com.teltario.socialnetwork.model.SocialNetworkListener;

import java.util.ArrayList;
import java.util.List;

public class SNSFunctionProxy {

    /**
     * Reassigned from the context on every isSyncable and setSyncable call, so it only ever holds
     * the preferences object fetched by the latest of those calls.
     */
    private static SharedPreferences mSyncablePref;

    public static String ACTION_UPDATE_PHOTOS_FINISH =
            "com.teltario.AMAX.SNS.action.GET_ALBUM_PHOTOS_FINISHED";

    public static String ACTION_FRIEND_UPDATE_FINISH =
            "com.teltario.AMAX.SNS.action.FRIEND_LIST_AND_STREAM_FINISHED";

    /**
     * Shared by every login call in the process. A listener is told about a login only when its
     * getType() equals the web source id that was logged in, and is dropped once told.
     */
    private static List<LoginListener> mLoginListeners = new ArrayList<>();

    /**
     * Accepts exactly the three web source ids that convertSource maps to a real provider id; any
     * other value, such as 3, gives false.
     */
    public static boolean isSNSSource(int src){
        switch(src){
        case 1:
        case 2:
        case 5:
            return true;
        default:
            return false;
        }
    }

    // Maps the app's web source id to the social network provider's source id.
    private static int convertSource(int src){
        switch(src){
        case 1:
            return 1;
        case 2:
            return 128;
        case 5:
            return 2;
        default:
            return -1;
        }
    }

    /**
     * Needs two checks to pass: the manager or system login check in isServiceLogin, and a
     * matching row in the provider's Users table. With an account, the row must match that account
     * and the converted source. Without one, any row whose relation is "ME" for that source is
     * enough. For example, isLogin(5, null, ctx) converts 5 to 2 and looks for relation "ME" and
     * source "2".
     */
    public static boolean isLogin(int src, String account, Context context){
        int sourceType = convertSource(src);
        // Returning early here means the provider is only queried once the manager already reports
        // a login.
        if (!isServiceLogin(src, account, context)) {
            return false;
        }
        Cursor cursor = null;
        try {
            if(account != null){
                cursor = context.getContentResolver().query(SocialNetworkContract.Users.CONTENT_URI,
                        new String[] {
                            "account"
                        }, "account = ? AND source = ?", new String[] {
                                account, Integer.toString(sourceType)
                        }, null);
                if (null != cursor && cursor.getCount() > 0) {
                    return true;
                }else{
                    return false;
                }
            } else {
                cursor = context.getContentResolver().query(SocialNetworkContract.Users.CONTENT_URI,
                        new String[] {
                            "account"
                        }, "relation = ? AND source = ?", new String[] {
                                "ME", Integer.toString(sourceType)
                        }, null);
                if (null != cursor && cursor.getCount() > 0) {
                    return true;
                }else{
                    return false;
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            Utils.closeSilently(cursor);
        }
        return false;
    }

    /**
     * Uses one of three checks: with an account, the manager's per-account check; source 2 without
     * an account, the system login check through LogFunction instead of the manager; otherwise the
     * manager's per-source check. A SocialNetworkException is logged and reported as false.
     */
    public static boolean isServiceLogin(int src, String account, Context context) {
        int sourceType = convertSource(src);
        // The application context must be an EPhotoAppImpl, or this cast throws
        // ClassCastException; every manager access in this class relies on the same cast.
        SocialNetworkManager snManager = ((EPhotoAppImpl) context
                .getApplicationContext()).mSocialNetworkManager;
        try {
            if (account != null) {
                return snManager.isLogin(sourceType, account);
            } else if (2 == src) {
                return LogFunction.isSystemLogined(CloudUtils.STR_PICASA, context);
            } else {
                return snManager.isLogin(sourceType);
            }
        } catch (SocialNetworkException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Unlike isServiceLogin, only source 2 uses the account, and source 2 without an account falls
     * back to the per-source check rather than the system login check.
     */
    public static boolean isLoginIgnoreException(int src, String account, Context context) {
        int sourceType = convertSource(src);
        try {
            SocialNetworkManager snManager = ((EPhotoAppImpl) context
                    .getApplicationContext()).mSocialNetworkManager;
            // When the application has no manager yet, this answers false instead of throwing
            // NullPointerException.
            if (snManager == null) {
                return false;
            }
            if (src == 2 && account != null) {
                return snManager.isLogin(sourceType, account);
            } else {
                return snManager.isLogin(sourceType);
            }
        } catch (SocialNetworkException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Reads the flag stored under CloudUtils.createSyncableKey(source, account), which defaults to
     * false when missing, then checks it against isLogin. A stored true only survives while
     * isLogin also holds; otherwise the flag is switched off through LogFunction and false is
     * returned, so calling this can change stored state.
     */
    public static boolean isSyncable(int source, String account, Context context) {
        mSyncablePref = context.getSharedPreferences("syncable.pref",
                Context.MODE_PRIVATE);
        boolean isSyncable = mSyncablePref.getBoolean(CloudUtils.createSyncableKey(
                source, account), false);
        // isLogin runs on every call, even when the stored flag is already false; its answer only
        // matters when the flag is true.
        boolean isLogin = isLogin(source, account, context);

        Log.d("SNSFunctionProxy", "isSyncable: isLogin = " + isLogin + ", syncable = " + isSyncable +
                ", webSrc = " + source + ", accountName = " + account);

        // An account that is no longer logged in cannot stay syncable
        if (!isLogin && isSyncable) {
            LogFunction.setSyncable(CloudUtils.getSrcStringBySrcInt(source),
                    context, account, false);
            isSyncable = false;
        }
        return isSyncable;
    }

    /**
     * Writes the flag under the same key isSyncable reads, so a value set here for (source,
     * account) is what isSyncable later finds, subject to its login check.
     */
    public static void setSyncable(int source, String account, boolean isSyncable,
            Context context) {
        Log.d("SNSFunctionProxy", "setSyncable: - webSrc = " + source + ", accountName = " + account
                + ", syncable = " + isSyncable);
        mSyncablePref = context.getSharedPreferences("syncable.pref",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSyncablePref.edit();

        editor.putBoolean(
                CloudUtils.createSyncableKey(source, account), isSyncable);
        // commit writes synchronously before returning; its boolean result is not checked.
        editor.commit();
    }
    /**
     * Returns the user_name of every "ME" row for the converted source, in the provider's default
     * order. Returns null, not an empty array, when there are no rows or a SQLiteException occurs.
     */
    public static String[] getUserName(int src, Context context){
        int sourceType = convertSource(src);
        Cursor cursor = null;
        try{
            cursor = context.getContentResolver().query(
                    SocialNetworkContract.Users.CONTENT_URI,
                    new String[]{
                        "user_name"
                    }, "relation = ? AND source = ?",
                    new String[]{
                        "ME", Integer.toString(sourceType)
                    }, null);
            // The array is sized from getCount, and the do-while below fills one slot per row,
            // starting at the first row moved to here.
            if(null != cursor && cursor.getCount() > 0){
                cursor.moveToFirst();
                String[] userName = new String[cursor.getCount()];
                int pos = 0;
                int columnIndex = cursor.getColumnIndex("user_name");
                do{
                    userName[pos++] = cursor.getString(columnIndex);
                }while(cursor.moveToNext());
                return userName;
            }
        }catch(SQLiteException e){
            e.printStackTrace();
        }finally{
            Utils.closeSilently(cursor);
        }
        return null;
    }
    /**
     * Same lookup as getUserName, but returns each "ME" row's _id as a string, in provider order,
     * or null when there are none.
     */
    public static String[] getAccountId(int src, Context context){
        int sourceType = convertSource(src);
        Cursor cursor = null;
        try{
            cursor = context.getContentResolver().query(
                    SocialNetworkContract.Users.CONTENT_URI,
                    new String[]{
                        "_id"
                    }, "relation = ? AND source = ?",
                    new String[]{
                        "ME", Integer.toString(sourceType)
                    }, null);
            if(null != cursor && cursor.getCount() > 0){
                cursor.moveToFirst();
                String[] accountId = new String[cursor.getCount()];
                int pos = 0;
                int columnIndex = cursor.getColumnIndex("_id");
                do{
                    accountId[pos++] = cursor.getString(columnIndex);
                }while(cursor.moveToNext());
                return accountId;
            }
        }catch(SQLiteException e){
            e.printStackTrace();
        }finally{
            Utils.closeSilently(cursor);
        }
        return null;
    }
    /**
     * Same lookup again, returning each "ME" row's user_id, the id the network uses for the
     * signed-in user, rather than the local _id.
     */
    public static String[] getAccountUserId(int src, Context context){
        int sourceType = convertSource(src);
        Cursor cursor = null;
        try{
            cursor = context.getContentResolver().query(
                    SocialNetworkContract.Users.CONTENT_URI,
                    new String[]{
                        "user_id"
                    }, "relation = ? AND source = ?",
                    new String[]{
                        "ME", Integer.toString(sourceType)
                    }, null);
            if(null != cursor && cursor.getCount() > 0){
                cursor.moveToFirst();
                String[] accountId = new String[cursor.getCount()];
                int pos = 0;
                int columnIndex = cursor.getColumnIndex("user_id");
                do{
                    accountId[pos++] = cursor.getString(columnIndex);
                }while(cursor.moveToNext());
                return accountId;
            }
        }catch(SQLiteException e){
            e.printStackTrace();
        }finally{
            Utils.closeSilently(cursor);
        }
        return null;
    }
    /**
     * Maps a network user id for one source to the local Users row _id. Only the first matching
     * row is used, and null is returned when nothing matches or the query throws.
     */
    public static String convertUserId(int src, String userId, Context context){
        int sourceType = convertSource(src);
        Cursor cursor = null;
        try{
            cursor = context.getContentResolver().query(SocialNetworkContract.Users.CONTENT_URI, new String[]{"_id"}, "user_id = ? AND source = ?", new String[]{
                userId, Integer.toString(sourceType)
            }, null);
            if(null != cursor && cursor.getCount() > 0){
                cursor.moveToFirst();
                String accountID = cursor.getString(cursor.getColumnIndex("_id"));
                cursor.close();
                return accountID;
            }
        }catch(SQLiteException e){
            e.printStackTrace();
        }finally{
            Utils.closeSilently(cursor);
        }
        return null;
    }
    /**
     * If the source is already logged in, this only refreshes the profile; otherwise it starts a
     * login. Either success marks the source/account syncable, calls loginListener, then calls
     * and drops every registered listener of the same type. Failures are only logged, so callers
     * get no callback on failure or on a SocialNetworkException.
     */
    public static void login(final int webSrc, final String account, final Context context, final LoginListener loginListener){
        Log.d("SNSFunctionProxy", "[RYAN] login - webSrc = "+webSrc + ": " + account);
        // For source 2 with a null account this stays false, so that case always goes to a fresh
        // login below rather than a profile refresh.
        boolean isLogined = false;
        final int sourceType = convertSource(webSrc);

        final SocialNetworkManager snManager = ((EPhotoAppImpl) context
                .getApplicationContext()).mSocialNetworkManager;

        try {
            // Only source 2 checks login per account; the other sources check per source and
            // ignore the account here.
            if (webSrc == 2) {
                if (account != null) {
                    isLogined = snManager.isLogin(sourceType, account);
                }
            } else {
                isLogined = snManager.isLogin(sourceType);
            }

            // An already logged-in source gets a profile refresh. Success of that refresh is
            // treated the same as a new login, so waiting listeners are still told.
            if (isLogined) {
                SocialNetworkListener.OnUpdateListener updateListener = new SocialNetworkListener.OnUpdateListener() {

                    @Override
                    public void onFinishUpdate(int arg0, UpdateResponse arg1) {
                    }

                    @Override
                    public void onUpdateFailure(int arg0, int arg1, int arg2) {
                        Log.e("SNSFunctionProxy",
                                "Update user profile failed!!");
                        // The listener removes itself on each outcome, because the manager would
                        // otherwise keep it registered after this one refresh.
                        snManager.unregisterListener(this);
                    }

                    @Override
                    public void onUpdateSuccess(int arg0, int arg1) {
                        Log.d("SNSFunctionProxy",
                                "Update user profile success arg0: " + arg0 + ", arg1: " + arg1);
                        snManager.unregisterListener(this);
                        // Here the caller's account, which may be null, is what gets marked
                        // syncable.
                        LogFunction.setSyncable(CloudUtils.getSrcStringBySrcInt(webSrc), context, account, true);

                        if (loginListener != null) {
                            loginListener.onLogin();
                        }

                        if (mLoginListeners != null) {

                            // Iterating over a copy lets matching listeners be removed from the
                            // shared list during the loop, and lets an onLogin call register new
                            // listeners, without a ConcurrentModificationException. Listeners
                            // whose getType differs stay registered.
                            for(LoginListener listener : new ArrayList<>(mLoginListeners)) {
                                if (listener.getType() == webSrc) {
                                    mLoginListeners.remove(listener);
                                    listener.onLogin();
                                }
                            }
                        }
                    }
                };

                // A null account uses the per-source profile update; the account form only runs
                // when the caller named one.
                if(account != null) {
                    snManager.updateMyProfile(sourceType, account, updateListener);
                } else {
                    snManager.updateMyProfile(sourceType, updateListener);
                }
            } else {
                // Login path: the manager performs the login and reports back through this
                // listener.
                SocialNetworkListener.OnLoginListener loginListenerSN = new SocialNetworkListener.OnLoginListener() {

                    @Override
                    public void onLoginSuccess(int source, String account) {
                        Log.d("SNSFunctionProxy",
                                "login success source: " + source + ", account: " + account);
                        snManager.unregisterListener(this);
                        LogFunction.setSyncable(CloudUtils.getSrcStringBySrcInt(webSrc), context, account, true);

                        if (loginListener != null) {
                            loginListener.onLogin();
                        }

                        if (mLoginListeners != null) {

                            for(LoginListener listener : new ArrayList<>(mLoginListeners)) {
                                if (listener.getType() == webSrc) {
                                    mLoginListeners.remove(listener);
                                    listener.onLogin();
                                }
                            }
                        }
                    }

                    @Override
                    public void onLoginFailure(int source, String account, int state) {
                        Log.d("SNSFunctionProxy",
                                "login failure source: " + source + ", account: " + account + ", state: " + state);
                        snManager.unregisterListener(this);
                    }

                };
                // Source 2 logs in per account. With no account it passes the literal
                // "ACCOUNT_LOGIN_NEW_ONE" in the account slot; other sources use the per-source
                // login and ignore the account.
                if (webSrc == 2) {
                    if (account == null){
                        snManager.login(sourceType,
                                "ACCOUNT_LOGIN_NEW_ONE", loginListenerSN);
                    } else {
                        snManager.login(sourceType, account, loginListenerSN);
                    }
                } else {
                    snManager.login(sourceType, loginListenerSN);
                }
            }
        } catch (SocialNetworkException e) {
            e.printStackTrace();
        }

    }

    /**
     * Finds the signed-in user's network id from the first "ME" row for the source, then asks the
     * manager to refresh that user's albums. The listener hears SYNC_RESULT_ERROR at once when no
     * such row exists or the manager throws, and hears the manager's outcome otherwise.
     */
    public static void startSyncAll(int source, Context context, final WebServiceStub.SyncServiceListener listener){
        Log.d("SNSFunctionProxy", "Source " + source + " startSyncAll");
        final int webSrc = source;
        Cursor cursor = null;
        int snsrc = convertSource(source);
        try{
            cursor = context.getContentResolver().query(SocialNetworkContract.Users.CONTENT_URI,
                    new String[]{
                        "user_id"
                    }, "relation = ? AND source = ?",
                    new String[]{
                        "ME", String.valueOf(snsrc)
                    }, null);
            // Only the first "ME" row is used, even if the source has more than one signed-in
            // user.
            if(cursor != null && cursor.getCount() > 0){
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex("user_id");
                String userId = cursor.getString(columnIndex);
                final SocialNetworkManager manager = ((EPhotoAppImpl)context.getApplicationContext()).mSocialNetworkManager;
                try{
                    // The cursor is closed in finally once this call returns, which can be before
                    // the album update reports; the user id was already copied into a string.
                    manager.updateUserAlbums(snsrc, userId, new SocialNetworkListener.OnUpdateListener() {

                        @Override
                        public void onUpdateSuccess(int source, int type) {
                            Log.v("SNSFunctionProxy", "[RYAN] Source " + webSrc + " SyncAll success");
                            manager.unregisterListener(this);
                            listener.onSyncDone(MediaSet.SYNC_RESULT_SUCCESS);
                        }

                        @Override
                        public void onUpdateFailure(int source, int type, int errorcode) {
                            Log.v("SNSFunctionProxy", "[RYAN] Source " + webSrc + " SyncAll failed");
                            manager.unregisterListener(this);
                            listener.onSyncDone(MediaSet.SYNC_RESULT_ERROR);
                        }

                        @Override
                        public void onFinishUpdate(int source, UpdateResponse response) {
                        }
                    });
                }catch(SocialNetworkException e){
                    e.printStackTrace();
                    listener.onSyncDone(MediaSet.SYNC_RESULT_ERROR);
                }
            }else{
                listener.onSyncDone(MediaSet.SYNC_RESULT_ERROR);
            }
        }catch(SQLiteException e){
            e.printStackTrace();
        }finally{
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Skips the provider lookup and passes the caller's account and user id straight to the
     * manager. A SocialNetworkException here is only logged, so the listener is not called in that
     * case.
     */
    public static void startSyncAll(int source, String account, String userId,
            Context context, final WebServiceStub.SyncServiceListener listener) {
        Log.d("SNSFunctionProxy", "Source " + source + " startSyncAll");
        final int webSrc = source;
        int snsrc = convertSource(source);
        final SocialNetworkManager manager = ((EPhotoAppImpl) context
                .getApplicationContext()).mSocialNetworkManager;
        try {
            manager.updateUserAlbums(snsrc, account, userId,new SocialNetworkListener.OnUpdateListener() {

                @Override
                public void onUpdateSuccess(int source, int type) {
                    Log.v("SNSFunctionProxy", "[RYAN] Source " + webSrc + " SyncAll success");
                    manager.unregisterListener(this);
                    listener.onSyncDone(MediaSet.SYNC_RESULT_SUCCESS);
                }

                @Override
                public void onUpdateFailure(int source, int type, int errorcode) {
                    Log.v("SNSFunctionProxy", "[RYAN] Source " + webSrc + " SyncAll failed");
                    manager.unregisterListener(this);
                    listener.onSyncDone(MediaSet.SYNC_RESULT_ERROR);
                }

                @Override
                public void onFinishUpdate(int source, UpdateResponse response) {
                }
            });
        } catch (SocialNetworkException e) {
            e.printStackTrace();
        }
    }



    /**
     * Album sync with no account; goes through the same path as the overload below, with account
     * null.
     */
    public static void startSyncAlbum(int source, Context context, String albumId, WebServiceStub.SyncServiceListener listener){
        doSyncAlbum(source, null, context, albumId, listener);
    }

    public static void startSyncAlbum(int source, String account,
            Context context, String albumId, WebServiceStub.SyncServiceListener listener) {
        doSyncAlbum(source, account, context, albumId, listener);
    }

    /**
     * Asks the manager to update the photos of one album and maps its success or failure onto
     * SYNC_RESULT_SUCCESS or SYNC_RESULT_ERROR. A SocialNetworkException is only logged, so the
     * listener is not called in that case.
     */
    private static void doSyncAlbum(int source, String account, Context context,
            String albumId, final WebServiceStub.SyncServiceListener listener) {
        int snsrc = convertSource(source);
        final SocialNetworkManager manager = ((EPhotoAppImpl) context
                .getApplicationContext()).mSocialNetworkManager;
        // Here the caller's listener runs before the update listener unregisters itself, the
        // reverse of the order used by startSyncAll.
        SocialNetworkListener.OnUpdateListener updateListener = new SocialNetworkListener.OnUpdateListener() {

            @Override
            public void onUpdateSuccess(int source, int type) {

                Log.w("SNSFunctionProxy", "[RYAN] doSyncAlbum ------ Success");
                listener.onSyncDone(MediaSet.SYNC_RESULT_SUCCESS);
                manager.unregisterListener(this);
            }

            @Override
            public void onUpdateFailure(int source, int type, int errorcode) {

                Log.w("SNSFunctionProxy", "[RYAN] doSyncAlbum ------ Failure");
                listener.onSyncDone(MediaSet.SYNC_RESULT_ERROR);
                manager.unregisterListener(this);

            }

            // onFinishUpdate only logs; the sync result reaches the caller through the success and
            // failure callbacks alone.
            @Override
            public void onFinishUpdate(int source, UpdateResponse response) {
                Log.w("SNSFunctionProxy", "[RYAN] doSyncAlbum ------ Finish");

            }
        };
        try {
            manager.updatePhotos(snsrc, account, albumId, updateListener);
        } catch (SocialNetworkException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends rather than replaces. The listener waits for the next login of its type and is
     * dropped once told; a listener added twice is called twice.
     */
    public static void setLoginListener(LoginListener loginListener) {
        mLoginListeners.add(loginListener);
    }

    /**
     * Refreshes the album list for the given account and reports the manager's outcome to the
     * listener. A SocialNetworkException, from the manager call or its lookup, is only logged and
     * gives no callback.
     */
    public static void updateUserAlbums(int source, String account, Context context,
            final WebServiceStub.SyncServiceListener listener) {
        int snsrc = convertSource(source);
        try{
            final SocialNetworkManager manager = ((EPhotoAppImpl)context.getApplicationContext()).mSocialNetworkManager;
            SocialNetworkListener.OnUpdateListener updateListener = new SocialNetworkListener.OnUpdateListener() {

                @Override
                public void onUpdateSuccess(int source, int type) {
                    listener.onSyncDone(MediaSet.SYNC_RESULT_SUCCESS);
                    manager.unregisterListener(this);
                }

                @Override
                public void onUpdateFailure(int source, int type, int errorcode) {
                    listener.onSyncDone(MediaSet.SYNC_RESULT_ERROR);
                    manager.unregisterListener(this);
                }

                @Override
                public void onFinishUpdate(int source, UpdateResponse response) {
                    Log.d("SNSFunctionProxy", "[RYAN] UPDATE_USER_ALBUM_FINISH ++");
                }

            };
            // The account is passed as given, which may be null.
            manager.updateUserAlbums(snsrc, account, updateListener);
        }catch(SocialNetworkException e){
            e.printStackTrace();
        }
    }

    /**
     * Asks the manager for the newest photos of each account in the array, and reports one outcome
     * for the whole request.
     */
    public static void updatePinnedPhoto(int source, String[] account, Context context,
            final WebServiceStub.SyncServiceListener listener) {
        int snsrc = convertSource(source);
        try{
            final SocialNetworkManager manager = ((EPhotoAppImpl)context.getApplicationContext()).mSocialNetworkManager;
           SocialNetworkListener.OnUpdateListener updateListener = new SocialNetworkListener.OnUpdateListener() {

                @Override
                public void onUpdateSuccess(int source, int type) {
                    listener.onSyncDone(MediaSet.SYNC_RESULT_SUCCESS);
                    manager.unregisterListener(this);
                }

                @Override
                public void onUpdateFailure(int source, int type, int errorcode) {
                    listener.onSyncDone(MediaSet.SYNC_RESULT_ERROR);
                    manager.unregisterListener(this);
                }

                @Override
                public void onFinishUpdate(int source, UpdateResponse response) {
                    Log.d("SNSFunctionProxy", "[RYAN] updatePinnedPhoto ++");
                }

            };
            // The whole account array goes to the manager in one call; this code does not loop
            // over it.
            manager.updateUserNewestPhotos(snsrc, account, updateListener);
        }catch(SocialNetworkException e){
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the signed-in user's friend list for the source; no account is involved. Success
     * or failure is forwarded as a sync result.
     */
    public static void updateFriendList(int source, Context context,
            final WebServiceStub.SyncServiceListener listener) {
        int snsrc = convertSource(source);
        final SocialNetworkManager manager = ((EPhotoAppImpl) context
                .getApplicationContext()).mSocialNetworkManager;
        try{
            SocialNetworkListener.OnUpdateListener updateListener = new SocialNetworkListener.OnUpdateListener() {

                @Override
                public void onUpdateSuccess(int source, int type) {

                    listener.onSyncDone(MediaSet.SYNC_RESULT_SUCCESS);
                    manager.unregisterListener(this);
                }

                @Override
                public void onUpdateFailure(int source, int type, int errorcode) {

                    listener.onSyncDone(MediaSet.SYNC_RESULT_ERROR);
                    manager.unregisterListener(this);
                }

                @Override
                public void onFinishUpdate(int source, UpdateResponse response) {
                    Log.e("SNSFunctionProxy", "[RYAN] updateFriendList");
                }
            };
            manager.updateFriendList(snsrc, updateListener);
        }catch(SocialNetworkException e){
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as updateFriendList, but refreshes the groups of the user's friends.
     */
    public static void updateGroupOfMyFriends(int source, Context context,
            final WebServiceStub.SyncServiceListener listener) {
        int snsrc = convertSource(source);
        final SocialNetworkManager manager = ((EPhotoAppImpl) context
                .getApplicationContext()).mSocialNetworkManager;
        try{
            SocialNetworkListener.OnUpdateListener updateListener = new SocialNetworkListener.OnUpdateListener() {

                @Override
                public void onUpdateSuccess(int source, int type) {

                    listener.onSyncDone(MediaSet.SYNC_RESULT_SUCCESS);
                    manager.unregisterListener(this);
                }

                @Override
                public void onUpdateFailure(int source, int type, int errorcode) {

                    listener.onSyncDone(MediaSet.SYNC_RESULT_ERROR);
                    manager.unregisterListener(this);
                }

                @Override
                public void onFinishUpdate(int source, UpdateResponse response) {
                    Log.e("SNSFunctionProxy", "[RYAN] updateGroupOfMyFriends");
                }

            };
            manager.updateGroupOfMyFriends(snsrc, updateListener);
        }catch(SocialNetworkException e){
            e.printStackTrace();
        }
    }

    /**
     * Looks up the network media_id of the local Media row by its _id, then likes or unlikes it
     * through the manager. The callback hears onPostComplete or onError from the manager; no row,
     * a query error or a SocialNetworkException gives no callback at all.
     */
    public static void likeMedia(int source, boolean isLiked, int type, long id,
            Context context, final CommentCallback cb) {
        int snsrc = convertSource(source);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(SocialNetworkContract.Media.CONTENT_URI,
                    new String[] {
                        "media_id"
                    }, "_id = ?", new String[] {
                            String.valueOf(id)
                    }, null);
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex("media_id");
                String media_id = cursor.getString(columnIndex);
                final SocialNetworkManager manager = ((EPhotoAppImpl) context
                        .getApplicationContext()).mSocialNetworkManager;
                // Picks the kind of item the manager is asked to like: type 2 gives 6, and any
                // other type gives 12, so type 1 also gives 12.
                int commentType = (type == 2) ? 6 : 12;
                try {
                    // isLiked is passed through unchanged, so the same call both likes and
                    // unlikes.
                    manager.likeMedia(snsrc, media_id, commentType, isLiked,
                            new SocialNetworkListener.OnLikeListener() {

                                @Override
                                public void onLikeSuccess(int source, int type, String id,
                                        int goodcount, boolean isLiked) {
                                    manager.unregisterListener(this);
                                    cb.onPostComplete();
                                }

                                @Override
                                public void onLikeFailure(int source, int type, int errorcode) {
                                    manager.unregisterListener(this);
                                    cb.onError();
                                }
                            });
                } catch (SocialNetworkException e) {
                    e.printStackTrace();
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Reads ph_data1 of the Media row with this _id as a string and reads it as a boolean. Returns
     * false when the row is missing or the query throws.
     */
    public static boolean isUserLikeMedia(int src, long id, Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(SocialNetworkContract.Media.CONTENT_URI,
                    new String[] {
                        "ph_data1"
                    }, "_id = ?", new String[] {
                            String.valueOf(id)
                    }, null);
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Boolean.valueOf gives true only for "true", ignoring case; null or any other
                // text gives false.
                return Boolean.valueOf(cursor.getString(cursor
                        .getColumnIndex("ph_data1")));
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            Utils.closeSilently(cursor);
        }
        return false;
    }

    /**
     * Reads the network media_id and author_id of a local Media row, then asks the manager to
     * refresh that photo's comments. Success reaches the callback as onGetComplete, failure as
     * onError; a missing row or an exception gives no callback.
     */
    public static void requestCommentData(int src, long id, Context context, final CommentCallback cb) {
        int snsrc = convertSource(src);
        final SocialNetworkManager manager = ((EPhotoAppImpl) context
                .getApplicationContext()).mSocialNetworkManager;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(SocialNetworkContract.Media.CONTENT_URI,
                    new String[] {
                        "media_id", "author_id"
                    }, "_id = ?", new String[] {
                            String.valueOf(id)
                    }, null);
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int columnId = cursor.getColumnIndex("media_id");
                int columnUserId = cursor.getColumnIndex("author_id");
                String media_id = cursor.getString(columnId);
                String userId = cursor.getString(columnUserId);
                SocialNetworkListener.OnUpdateListener updateListener = new SocialNetworkListener.OnUpdateListener() {

                    @Override
                    public void onUpdateSuccess(int source, int type) {
                        manager.unregisterListener(this);
                        Log.d("SNSFunctionProxy", "update comment success");
                        cb.onGetComplete();
                    }

                    @Override
                    public void onUpdateFailure(int source, int type, int errorcode) {
                        manager.unregisterListener(this);
                        Log.e("SNSFunctionProxy", "update comment failure");
                        cb.onError();
                    }

                    @Override
                    public void onFinishUpdate(int source, UpdateResponse response) {
                    }

                };
                try{
                    // Only source 2 posts per account. Its account is found from the photo's
                    // author id, so the comments are fetched with the author's stored account,
                    // which is null when no Users row for that author exists.
                    if(src == 2){
                        String account = getAccountNameByUserId(src, userId, context);
                        manager.updatePhotoComments(snsrc, account, media_id, updateListener);
                    }else{
                        manager.updatePhotoComments(snsrc, media_id, updateListener);
                    }
                }catch(SocialNetworkException e){
                    e.printStackTrace();
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * The comment id is the network id, passed straight to the manager with no provider lookup. A
     * SocialNetworkException is only logged and gives no callback.
     */
    public static void likeComment(int src, boolean isLiked, String id, Context context, final CommentCallback cb) {
        int snsrc = convertSource(src);
        final SocialNetworkManager manager =  ((EPhotoAppImpl)context
                .getApplicationContext()).mSocialNetworkManager;
        try{
            manager.likeComment(snsrc, id, isLiked, new SocialNetworkListener.OnLikeListener() {

                @Override
                public void onLikeSuccess(int source, int type, String id, int goodcount,
                        boolean isLiked) {
                    manager.unregisterListener(this);
                    cb.onPostComplete();
                }

                @Override
                public void onLikeFailure(int source, int type, int errorcode) {
                    manager.unregisterListener(this);
                    cb.onError();
                }
            });
        }catch(SocialNetworkException e){
            e.printStackTrace();
        }
    }

    /**
     * Posts a comment on the photo behind a local Media _id, resolving media_id and author_id the
     * same way requestCommentData does. The callback hears onPostComplete or onError from the
     * manager; no row or an exception gives no callback.
     */
    public static void addPhotoComment(int src, long id, String comment, Context context, final CommentCallback cb) {
        int snsrc = convertSource(src);
        Cursor cursor = null;
        try{
            cursor = context.getContentResolver().query(SocialNetworkContract.Media.CONTENT_URI, new String[]{
                    "media_id", "author_id"
            }, "_id = ?", new String[]{
                    String.valueOf(id)
            }, null);
            if(cursor != null && cursor.getCount() > 0){
                cursor.moveToFirst();
                final SocialNetworkManager manager =  ((EPhotoAppImpl)context
                        .getApplicationContext()).mSocialNetworkManager;
                int columnId = cursor.getColumnIndex("media_id");
                String media_id = cursor.getString(columnId);
                int columnUserId = cursor.getColumnIndex("author_id");
                String userId = cursor.getString(columnUserId);
                // The cursor is closed once both values are read, before the network call starts;
                // the finally block still passes it to closeSilently.
                cursor.close();
                SocialNetworkListener.OnCommentAddListener commentListener = new SocialNetworkListener.OnCommentAddListener() {

                    @Override
                    public void onCommentAddSuccess(int source, int type) {
                        manager.unregisterListener(this);
                        cb.onPostComplete();
                    }

                    @Override
                    public void onCommentAddFalure(int source, int type, int errorcode) {
                        manager.unregisterListener(this);
                        cb.onError();
                    }
                };
                try{
                    // As in requestCommentData, source 2 posts under the account found for the
                    // photo's author; other sources post without an account.
                    if(src == 2){
                        String account = getAccountNameByUserId(src, userId, context);
                        manager.addPhotoComment(snsrc, account, media_id, comment, commentListener);
                    }else{
                        manager.addPhotoComment(snsrc, media_id, comment, commentListener);
                    }
                }catch(SocialNetworkException e){
                    e.printStackTrace();
                }
            }
        }catch (SQLiteException e) {
            e.printStackTrace();
        }finally{
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Starts a download of one photo, identified by its local Media _id, into the given album.
     * Unlike the comment methods, the author's account is resolved for every source, not only
     * source 2, and no result callback is offered.
     */
    public static void requestDownloadImage(int src, long id, String albumId, Context context) {
        int snsrc = convertSource(src);
        Cursor cursor = null;
        try{
            cursor = context.getContentResolver().query(SocialNetworkContract.Media.CONTENT_URI, new String[]{
                    "media_id", "author_id"
            }, "_id = ?", new String[]{
                    String.valueOf(id)
            }, null);
            if(cursor != null && cursor.getCount() > 0){
                cursor.moveToFirst();
                int columnId = cursor.getColumnIndex("media_id");
                String mediaId = cursor.getString(columnId);
                int columnUserId = cursor.getColumnIndex("author_id");
                String userId = cursor.getString(columnUserId);
                cursor.close();
                final SocialNetworkManager manager =  ((EPhotoAppImpl)context
                        .getApplicationContext()).mSocialNetworkManager;
                try{
                    // The account found here is null when the author has no Users row for the
                    // source; it is passed to the manager as is.
                    String account = getAccountNameByUserId(src, userId, context);
                    manager.downloadPhotoObject(snsrc, mediaId, account, albumId);
                }catch(SocialNetworkException e){
                    e.printStackTrace();
                }
            }
        }catch(SQLiteException e){
            e.printStackTrace();
        }finally{
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Asks the manager to download the user object for userId, on behalf of the signed-in user of
     * the source.
     */
    public static void downloadUserObject(int src, String userId, Context context) {
        int snsrc = convertSource(src);
        String selection = "relation = ? AND source = ?";
        String[] selectionArgs = new String[]{"ME", Integer.toString(snsrc)};
        Cursor cursor = null;

        try{
            cursor = context.getContentResolver().query(SocialNetworkContract.Users.CONTENT_URI, new String[]{"user_id"}, selection,
                    selectionArgs, null);
            if(cursor != null && cursor.getCount() > 0){
                cursor.moveToFirst();
                // The value named account is the first "ME" row's user_id, the signed-in user's
                // network id, not its account column.
                String account = cursor.getString(cursor.getColumnIndex("user_id"));

                try {
                    SocialNetworkManager manager = ((EPhotoAppImpl) context
                            .getApplicationContext()).mSocialNetworkManager;
                    // The download is skipped without notice when either id is null.
                    if (userId != null && account != null) {
                        manager.downloadUserObject(snsrc, userId, account);
                    }
                } catch (SocialNetworkException e) {
                    e.printStackTrace();
                }
            }
        }catch(SQLiteException e){
            e.printStackTrace();
        }finally{
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Refreshes the profiles of every user in the list with one manager call, and reports one
     * outcome for the whole list.
     */
    public static void updateUserProfiles(int src, Context context, List<String> userIds, final WebServiceStub.SyncServiceListener listener) {
        int snsrc = convertSource(src);
        try{
            final SocialNetworkManager manager = ((EPhotoAppImpl)context.getApplicationContext()).mSocialNetworkManager;
            SocialNetworkListener.OnUpdateListener updateListener = new SocialNetworkListener.OnUpdateListener() {

                @Override
                public void onUpdateSuccess(int source, int type) {
                    listener.onSyncDone(MediaSet.SYNC_RESULT_SUCCESS);
                    manager.unregisterListener(this);
                }

                @Override
                public void onUpdateFailure(int source, int type, int errorcode) {
                    listener.onSyncDone(MediaSet.SYNC_RESULT_ERROR);
                    manager.unregisterListener(this);
                }

                @Override
                public void onFinishUpdate(int source, UpdateResponse response) {
                    Log.e("SNSFunctionProxy", "[RYAN] updateUserProfiles");
                }

            };
            manager.updateUserProfiles(snsrc, userIds, updateListener);
        }catch(SocialNetworkException e){
            e.printStackTrace();
        }
    }

    /**
     * Finds the account of the Users row whose network user_id matches for the converted source.
     * Only the first match is used; null means no row, or a SQLiteException.
     */
    public static String getAccountNameByUserId(int src, String userId, Context context){
        int snsrc = convertSource(src);
        Cursor cursor = null;
        try{
            cursor = context.getContentResolver().query(SocialNetworkContract.Users.CONTENT_URI,
                    new String[]{
                        "account"
                    }, "source = ? AND user_id = ?",
                    new String[]{
                        String.valueOf(snsrc), userId
                    }, null);
            if(cursor != null && cursor.getCount() > 0){
                cursor.moveToFirst();
                return cursor.getString(cursor.getColumnIndex("account"));
            }
        }catch(SQLiteException e){
            e.printStackTrace();
        }finally{
            Utils.closeSilently(cursor);
        }
        return null;
    }

    /**
     * Support is decided by the converted id alone, through the manager's static check; an unknown
     * web source reaches it as -1.
     */
    public static boolean isSourceSupport(int src, Context context) {
        int snsrc = convertSource(src);
        SocialNetworkManager mSocialNetworkManager = ((EPhotoAppImpl) context
                .getApplicationContext()).mSocialNetworkManager;

        return SocialNetworkManager.isSourceSupport(snsrc);
    }

    /**
     * Outcome of the comment and like calls above. Each call that reaches the manager's reply
     * triggers exactly one of these methods.
     */
    public interface CommentCallback {
        /**
         * Called when the manager reports a failed comment refresh, like or comment post.
         */
        void onError();

        /**
         * Called when requestCommentData's comment refresh succeeds.
         */
        void onGetComplete();

        /**
         * Called when a like, an unlike or a new comment succeeds.
         */
        void onPostComplete();
    }
}
