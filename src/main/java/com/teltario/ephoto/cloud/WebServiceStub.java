/*
 * Static facade that lets the gallery reach the bound INetWorkService and the SNSFunctionProxy and
 * CFSFunctionProxy helpers. Methods that take a Context fetch the service from EPhotoAppImpl and
 * forward the call; a RemoteException is only printed, and a default value (false or null) is
 * returned. Callers register handlers, listeners and callbacks in static fields. The three nested
 * BroadcastReceivers read those fields when the service later broadcasts sync, comment or login
 * results, so each registration has to be in place before its broadcast arrives. The source-based
 * overloads further down send an id to SNSFunctionProxy when SNSFunctionProxy.isSNSSource accepts
 * it, and otherwise mostly to CFSFunctionProxy.
 */
package com.teltario.ephoto.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.teltario.ephoto.app.EPhotoAppImpl;
import com.teltario.ephoto.cloud.CFS.CFSFunctionProxy;
import com.teltario.ephoto.cloud.SNS.SNSFunctionProxy;
import com.teltario.ephoto.cloud.asus.AsusConstantValue;
import com.teltario.ephoto.facebookforasusstudio.FacebookForAsusStudio;
import com.teltario.gallerynet.app.INetWorkService;
import com.teltario.gallerynet.cloud.CommentData;
import com.teltario.gallerynet.cloud.CommentDataParser;

import java.util.List;

public class WebServiceStub{
    public static Object mLock=new Object();
    /**
     * Holds one Handler for each web id from 0 to 4. startSyncAll fills a slot, and
     * SyncDoneReceiver posts the sync result to it, so a later startSyncAll for the same id
     * replaces the earlier handler.
     */
    private static Handler[] mSyncHandler={null,null,null,null,null};
    /**
     * Holds one listener for each web id from 0 to 4, set by startSyncAlbum. SyncDoneReceiver
     * calls it for broadcasts whose sync.all extra is false.
     */
    private static SyncAlbumListener[] mSyncAlbumListeners={null,null,null,null,null};
    private static Handler mFacebookLoginHandler=null;
    /**
     * Read by SyncDoneReceiver when it receives ASUS_LOGIN_ACTION.
     */
    private static Handler mAsusLoginHandler=null;
    /**
     * Chosen by setCallback and called by CommentCompleteReceiver according to the comment.web
     * extra.
     */
    private static CommentCallback mPicasaCallback=null;
    private static CommentCallback mFacebookCallback=null;
    /**
     * Set through setRecentListener; turnOnSync and FacebookReceiver call its onLogin.
     */
    private static LoginListenerForRecent mRecentListener=null;

    /**
     * Passed to EPhotoAppImpl.setConnectCallback so that work can resume once the service is
     * bound; startSyncAll uses it when getNetWorkService returns null.
     */
    public interface ConnectServiceCallback{
        void onConnected(INetWorkService mService);
    }

    /**
     * Has one method for each comment.result value that CommentCompleteReceiver handles. The
     * callback for id 2 only receives onGetComplete.
     */
    public interface CommentCallback{
        void onGetComplete(CommentData mCommentData);
        void onPostComplete();
        void onDeleteComplete();
        void onError();
    }

    /**
     * The argument is the sync.result extra from SyncDoneReceiver, not a web id.
     */
    public interface SyncAlbumListener {
        void onSyncDone(int web_id);
    }

    public interface LoginListenerForRecent {
        void onLogin();
        void onLogout();
    }


    /**
     * Returns false when the remote call throws a RemoteException.
     */
    public static boolean isLogined(int webID,Context mContext) {
        // The application context must be an EPhotoAppImpl, or this cast throws
        // ClassCastException; every Context-based method here repeats it.
        INetWorkService mService= ((EPhotoAppImpl)mContext.getApplicationContext()).getNetWorkService();
        boolean result=false;
        try {
            result=mService.isLogined(webID);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Only stores the handler. FacebookReceiver later posts MSG_LOGIN with arg1 set from the
     * "logrequest" extra, or -1 if absent.
     */
    public static void login(Handler handler){
        mFacebookLoginHandler=handler;
    }

    /**
     * A RemoteException is only printed, so the caller gets no signal that the logout failed.
     */
    public static void logout(int webID,Context mContext){
        INetWorkService mService=((EPhotoAppImpl)mContext.getApplicationContext()).getNetWorkService();
        try {
            mService.logout(webID);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns null when the remote call fails.
     */
    public static String getAccountName(int webID,Context mContext){
        INetWorkService mService=((EPhotoAppImpl)mContext.getApplicationContext()).getNetWorkService();
        String name=null;
        try {
            name=mService.getAccountName(webID);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return name;
    }

    public static void setAlbumCachingFlag(int webID,Context mContext,long album_id,int value){
        INetWorkService mService=((EPhotoAppImpl)mContext.getApplicationContext()).getNetWorkService();
        try {
            mService.setAlbumCachingFlag(webID, album_id, value);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * webID must be between 0 and 4, or the array store throws ArrayIndexOutOfBoundsException. The
     * handler later receives a Message whose what field holds the sync result.
     */
    public static void startSyncAll(final int webID,Context mContext, final Handler handler){
        INetWorkService mService=((EPhotoAppImpl)mContext.getApplicationContext()).getNetWorkService();
        try {
            if(mService==null){
                // Service not bound yet: start syncing once the connection is established
                ((EPhotoAppImpl)mContext.getApplicationContext()).setConnectCallback(new ConnectServiceCallback(){
                    @Override
                    public void onConnected(INetWorkService mService) {
                        mSyncHandler[webID]=handler;
                        try {
                            mService.startSyncAll(webID);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }

                });
            }else{
                // The handler is registered before the sync starts, so a completion broadcast that
                // arrives quickly still finds it.
                mSyncHandler[webID]=handler;
                mService.startSyncAll(webID);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }


    }

    /**
     * Uses the same 0 to 4 index rule as startSyncAll. The listener receives sync.result when a
     * broadcast with sync.all set to false arrives for webID.
     */
    public static void startSyncAlbum(int webID,Context mContext, SyncAlbumListener listener, long album_id){
        INetWorkService mService=((EPhotoAppImpl)mContext.getApplicationContext()).getNetWorkService();
        try {
            // Stored before the remote call, so the listener stays registered even if that call
            // throws.
            mSyncAlbumListeners[webID]=listener;
            mService.startSyncAlbum(webID,album_id);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Results arrive later through CommentCompleteReceiver, which calls the callback stored by
     * setCallback for webType, so register that callback first.
     */
    public static void requestCommentData(int webType,long photo_id,long album_id, String commentUrl_Id,long albumUrl_Id,String accessToken, Context mContext){
        INetWorkService mService=((EPhotoAppImpl)mContext.getApplicationContext()).getNetWorkService();
        try {
            mService.requestCommentData(webType,photo_id,album_id, commentUrl_Id,albumUrl_Id,accessToken);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Completion comes back as a "post" result in CommentCompleteReceiver.
     */
    public static void addPhotoComment(int webType,String content, Context mContext){
        INetWorkService mService=((EPhotoAppImpl)mContext.getApplicationContext()).getNetWorkService();
        try {
            mService.addPhotoComment(webType,content);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only ids 1 and 2 are stored, and any other id is ignored. A second call for the same id
     * replaces the first callback.
     */
    public static void setCallback(int webID,CommentCallback cb){

        switch(webID){

        case 2:
            mPicasaCallback=cb;
            break;

        case 1:
            mFacebookCallback=cb;
            break;

        default:
            break;
        }

    }

    /**
     * Asks the service to turn original_url into a download link, and returns null if the remote
     * call fails.
     */
    public static String getDownloadLink(int webID,String original_url,Context mContext){
        INetWorkService mService=((EPhotoAppImpl)mContext.getApplicationContext()).getNetWorkService();
        String down_link = null;

        try {
            down_link = mService.getDownloadLink(webID, original_url);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return down_link;
    }

    /**
     * Returns null if the remote call fails.
     */
    public static String getDropboxFileLinkHttps(Context mContext, String original_url){
        INetWorkService mService=((EPhotoAppImpl)mContext.getApplicationContext()).getNetWorkService();
        String down_link = null;

        try {
            down_link = mService.getDropboxFileLinkHttps(original_url);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return down_link;
    }

    public static void likePhoto(Context mContext,boolean like){
        INetWorkService mService=((EPhotoAppImpl)mContext.getApplicationContext()).getNetWorkService();
        try {
            mService.likePhoto(like);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void likeComment(Context mContext,boolean like,String commentID){
        INetWorkService mService=((EPhotoAppImpl)mContext.getApplicationContext()).getNetWorkService();
        try {
            mService.likeComment(like,commentID);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when the remote call throws a RemoteException.
     */
    public static boolean isSyncable(int webID,Context mContext) {
        INetWorkService mService= ((EPhotoAppImpl)mContext.getApplicationContext()).getNetWorkService();
        boolean result=false;
        try {
            result=mService.isSyncable(webID);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * mRecentListener.onLogin runs before the remote call, so the listener is notified even if
     * turnOnSync then throws.
     */
    public static void turnOnSync(int webID,Context mContext){
        INetWorkService mService=((EPhotoAppImpl)mContext.getApplicationContext()).getNetWorkService();
        try {
            if (mRecentListener != null) {
                mRecentListener.onLogin();
            }
            mService.turnOnSync(webID);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike turnOnSync, this does not notify mRecentListener.
     */
    public static void turnOffSync(int webID,Context mContext){
        INetWorkService mService=((EPhotoAppImpl)mContext.getApplicationContext()).getNetWorkService();
        try {
            mService.turnOffSync(webID);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only one listener is kept at a time, and passing null stops the notifications.
     */
    public static void setRecentListener(LoginListenerForRecent listener) {
        mRecentListener = listener;
    }
    // The other version's clouds: social networks (1, 2, 5) through SNSFunctionProxy, cloud
    // storages (0, 3, 4, 6, 7, 8, 9) through CFSFunctionProxy.

    public interface SyncServiceListener {
        void onSyncDone(int result);
    }

    /**
     * Passed by updateHomeBoxDevices to CFSFunctionProxy.updateHomeBoxDevices.
     */
    public interface HomeBoxDevicesListener {
        void onUpdateDone();
        void onUpdateFail();
    }

    /**
     * Social-network ids are answered by SNSFunctionProxy. Any other id counts as supported only
     * if CFSFunctionProxy both recognises and supports it, so an id that neither proxy knows
     * yields false.
     */
    public static boolean isSourceSupport(int webSrc, Context context) {
        if (SNSFunctionProxy.isSNSSource(webSrc)) {
            return SNSFunctionProxy.isSourceSupport(webSrc, context);
        }
        return CFSFunctionProxy.isCFSSource(webSrc) && CFSFunctionProxy.isSourceSupport(webSrc, context);
    }

    /** Social networks give their users' ids, cloud storages their account names; null if none. */
    public static String[] getAccountUserId(int webSrc, Context context) {
        if (SNSFunctionProxy.isSNSSource(webSrc)) {
            return SNSFunctionProxy.getAccountUserId(webSrc, context);
        }
        return CFSFunctionProxy.getAccountUserId(webSrc, context);
    }

    /** A null account means any account of the source. */
    public static boolean isLogined(int webSrc, String account, Context context) {
        if (SNSFunctionProxy.isSNSSource(webSrc)) {
            return SNSFunctionProxy.isLogin(webSrc, account, context);
        }
        // Cloud storages are checked without the account argument.
        return CFSFunctionProxy.isLogin(webSrc, context);
    }

    /**
     * Only SNSFunctionProxy is consulted, whatever webSrc is.
     */
    public static String[] getUserName(int webSrc, Context context) {
        return SNSFunctionProxy.getUserName(webSrc, context);
    }

    /** The social network provider's row id of a user id. */
    public static String converUserId(int webSrc, String userId, Context context) {
        return SNSFunctionProxy.convertUserId(webSrc, userId, context);
    }

    /** A cloud storage's user id is already its account name. */
    public static String getAccountNameByUserId(int webSrc, String userId, Context context) {
        if (SNSFunctionProxy.isSNSSource(webSrc)) {
            return SNSFunctionProxy.getAccountNameByUserId(webSrc, userId, context);
        }
        return userId;
    }

    public static void startSyncAll(int webSrc, String account, String userId, Context context,
            SyncServiceListener listener) {
        // Every webSrc goes to SNSFunctionProxy here, unlike the webID overload above, which goes
        // through INetWorkService and reports to a Handler.
        SNSFunctionProxy.startSyncAll(webSrc, account, userId, context, listener);
    }

    public static void startGoogleSyncAlbum(int webSrc, String account, Context context,
            String albumId, SyncServiceListener listener) {
        // This also goes to SNSFunctionProxy regardless of webSrc.
        SNSFunctionProxy.startSyncAlbum(webSrc, account, context, albumId, listener);
    }

    /**
     * Cloud storages sync images and videos separately, either for the whole source or for one
     * folderId, and these four methods hand each case to CFSFunctionProxy.
     */
    public static void startSyncAllImage(int webSrc, Context context, SyncServiceListener listener) {
        CFSFunctionProxy.startSyncImage(webSrc, context, listener);
    }

    public static void startSyncAllVideo(int webSrc, Context context, SyncServiceListener listener) {
        CFSFunctionProxy.startSyncVideo(webSrc, context, listener);
    }

    public static void startSyncAlbumImage(int webSrc, Context context, String folderId,
            SyncServiceListener listener) {
        CFSFunctionProxy.startSyncAlbumImage(webSrc, context, folderId, listener);
    }

    public static void startSyncAlbumVideo(int webSrc, Context context, String folderId,
            SyncServiceListener listener) {
        CFSFunctionProxy.startSyncAlbumVideo(webSrc, context, folderId, listener);
    }

    /** The listener waits for the next login of its type (LoginListener.getType()). */
    public static void setLoginListener(LoginListener listener) {
        // listener.getType() chooses the proxy, so listener must not be null.
        if (SNSFunctionProxy.isSNSSource(listener.getType())) {
            SNSFunctionProxy.setLoginListener(listener);
        } else {
            CFSFunctionProxy.setLoginListener(listener);
        }
    }

    public static void updateHomeBoxDevices(Context context, HomeBoxDevicesListener listener) {
        // Passes the fixed source id 6. The listener reports success or failure, after which
        // getHomeBoxDevices and getHomeBoxDeviceState read the device list.
        CFSFunctionProxy.updateHomeBoxDevices(6, context, listener);
    }

    public static List<String> getHomeBoxDevices() {
        return CFSFunctionProxy.getHomeBoxDevices();
    }

    /**
     * The returned state string is what isHomeBoxDeviceOn, isHomeBoxDeviceSuspend and
     * isHomeBoxDeviceOff take.
     */
    public static String getHomeBoxDeviceState(int position) {
        return CFSFunctionProxy.getHomeBoxDeviceState(position);
    }

    public static boolean isHomeBoxDeviceOn(String state) {
        return CFSFunctionProxy.isHomeBoxDeviceOn(state);
    }

    public static boolean isHomeBoxDeviceSuspend(String state) {
        return CFSFunctionProxy.isHomeBoxDeviceSuspend(state);
    }

    public static boolean isHomeBoxDeviceOff(String state) {
        return CFSFunctionProxy.isHomeBoxDeviceOff(state);
    }

    public static void setHomeBoxDevice(Context context, String device) {
        CFSFunctionProxy.setHomeBoxDevice(device);
    }

    //broadcast receiver

    public static class FacebookReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other action is ignored. On a login-complete broadcast, the handler stored by
            // login(Handler) receives MSG_LOGIN and mRecentListener is told, each only if it is
            // set.
            if(intent.getAction().equals("com.teltario.ephoto.facebookforasusstudio.login.complete")){
                if(mFacebookLoginHandler!=null){
                    android.os.Message msg=mFacebookLoginHandler.obtainMessage(FacebookForAsusStudio.MSG_LOGIN);
                    msg.arg1=intent.getIntExtra("logrequest", -1);
                    mFacebookLoginHandler.sendMessage(msg);
                }

                if (mRecentListener != null) {
                    mRecentListener.onLogin();
                }
            }

        }

    }

    public static class CommentCompleteReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // comment.web chooses the callback. With 2, mPicasaCallback receives fetched data;
            // with 1, comment.result decides which mFacebookCallback method runs. A missing extra
            // (-1) or any other id falls into default and is ignored.
            int webType=intent.getIntExtra("comment.web", -1);
            CommentDataParser mDataParser;
            switch(webType){

            case 2:
                // The parcel carries a CommentDataParser, which builds the CommentData handed to
                // the callback.
                mDataParser=intent.getParcelableExtra("comment.data");
                CommentData data=mDataParser.createData();
                mPicasaCallback.onGetComplete(data);
                break;

            case 1:
                String result=intent.getStringExtra("comment.result");
                // A result other than get, post, delete or error is dropped.
                if(result.equals("get")){
                    mDataParser=intent.getParcelableExtra("comment.data");
                    CommentData mComData=mDataParser.createData();
                    mFacebookCallback.onGetComplete(mComData);
                }else if(result.equals("post")){
                    mFacebookCallback.onPostComplete();
                }else if(result.equals("delete")){
                    mFacebookCallback.onDeleteComplete();
                }else if(result.equals("error")){
                    mFacebookCallback.onError();
                }

                break;

            default:
                break;
            }

        }

    }

    public static class SyncDoneReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Two actions are handled: sync completion under this class's own name, and the login
            // action.
            if(intent.getAction().equals("com.teltario.ephoto.cloud.WebServiceStub")){
                int webID=intent.getIntExtra("sync.web", -1);
                // A missing sync.all counts as a whole-source sync, and a missing sync.result
                // counts as 0.
                boolean sync_all=intent.getBooleanExtra("sync.all", true);
                int result=intent.getIntExtra("sync.result", 0);
                // Rejects a missing id (-1) and any id beyond the five array slots before
                // indexing.
                if(webID<0 || webID >= 5)
                    return;

                if(sync_all){
                    if(mSyncHandler[webID]!=null){
                        // The result code becomes Message.what; for example, sync.result 3 arrives
                        // as what == 3.
                        mSyncHandler[webID].sendMessage(mSyncHandler[webID].obtainMessage(result));
                    }
                } else {
                    if(mSyncAlbumListeners[webID]!=null){
                        mSyncAlbumListeners[webID].onSyncDone(result);
                    }
                }

            } else if(intent.getAction().equals(AsusConstantValue.ASUS_LOGIN_ACTION)) {
                if(mAsusLoginHandler!=null){
                    android.os.Message msg=mAsusLoginHandler.obtainMessage();
                    // what is -1 when the result extra is missing.
                    msg.what = intent.getIntExtra(AsusConstantValue.ASUS_LOGIN_RESULT, -1);
                    mAsusLoginHandler.sendMessage(msg);
                }
            }

        }
    }
}
