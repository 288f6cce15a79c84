/*
 * Static bridge between the app and a separate cloud storage service, reached through Android
 * Messenger IPC. Each public request method maps an integer source code to an account type and a
 * token type. It stores the caller's listener in a static field or queue, then sends a Message
 * whose Bundle carries a RequestModel under "requestdmodel" to the Messenger held by the
 * application object. Replies arrive on one of three Handlers, whichever was set as msg.replyTo.
 * ClientHandler decodes the ResponseModel, caches HomeBox device lists, fires and clears
 * single-slot listeners, or polls FIFO listener queues. All state is static and shared, so a
 * second request of one kind sent before the first reply replaces the first request's listener.
 */
package com.teltario.ephoto.cloud.CFS;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.teltario.ephoto.app.EPhotoAppImpl;
import com.teltario.ephoto.cloud.CloudUtils;
import com.teltario.ephoto.cloud.LogFunction;
import com.teltario.ephoto.cloud.LoginListener;
import com.teltario.ephoto.cloud.WebServiceStub;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.util.DebugLog;
import com.teltario.service.cloudstorage.dataprovider.model.RequestModel;
import com.teltario.service.cloudstorage.dataprovider.model.ResponseModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class CFSFunctionProxy {
    /**
     * Name of the private preference file that holds one boolean syncable flag per source and
     * account. isSyncable reads it and setSyncable writes it.
     */
    private static final String PREF_NAME = "syncable.pref";

    /**
     * Last token stored by getAuthToken's background thread. It is reset to null at the start of
     * each fetch, so getToken returns null until that thread finishes, and stays null if the fetch
     * throws.
     */
    private static String mAuthToken = null;
    /**
     * Account name picked through setGoogleAccountName. For the "com.google" account type,
     * getAccount sends this name instead of the first AccountManager account, and getAuthToken
     * only fetches a token for an account whose name equals it.
     */
    private static String mGoogleAccount = "";
    /**
     * Reply Messenger wrapping ClientHandler. It is created lazily by getClientMessenger and
     * passed as replyTo on every request except downloadTempRawFiles.
     */
    private static Messenger mClientMessenger = null;
    /**
     * Reply Messengers used only by downloadTempRawFiles. Their 20015 replies reach the AuCloud
     * handlers rather than ClientHandler, so those downloads never trigger the DOWNLOAD_FINISH
     * broadcast.
     */
    private static Messenger mAuCloudImageClientMessenger = null;
    private static Messenger mAuCloudVideoClientMessenger = null;
    /**
     * Single-slot listeners, one per request kind. Each is set by its request method and set back
     * to null once its reply has been handled, so it fires at most once per reply. A newer request
     * of the same kind overwrites a listener that is still waiting.
     */
    private static WebServiceStub.SyncServiceListener mSyncImageListener;
    private static WebServiceStub.SyncServiceListener mSyncVideoListener;
    private static WebServiceStub.SyncServiceListener mSyncAlbumImageListener;
    private static WebServiceStub.SyncServiceListener mSyncAlbumVideoListener;
    /**
     * Listener for the device-list request. It is notified and cleared by the 20007 reply, and
     * stays unset when updateHomeBoxDevices skips the request because no account exists.
     */
    private static WebServiceStub.HomeBoxDevicesListener mHomeBoxDevicesListener;
    private static WebServiceStub.SyncServiceListener mSyncCoverListener;
    /**
     * Reloaded from the context on every isSyncable and setSyncable call rather than cached across
     * contexts.
     */
    private static SharedPreferences mSyncablePref;
    /**
     * Parallel lists replaced wholesale by a successful 20007 reply, so index i in each list
     * describes the same device. All three are null until the first successful reply.
     */
    private static List<String> mHomeBoxDeviceIds = null;
    private static List<String> mHomeBoxDeviceNames = null;
    private static List<Integer> mHomeBoxDeviceStates = null;
    /**
     * Cache of available cloud types, filled on the first isSourceSupport call. This class never
     * reloads it afterwards, so an empty result from that first query sticks.
     */
    private static List<CFSCloudType> mSupportList = null;
    /**
     * Selected HomeBox device id, sent as deviceID on requests for the
     * "com.teltario.account.asusservice" account type (sources 0 and 6). It is empty when no
     * device is selected.
     */
    private static String mHBDeviceId = "";
    /**
     * Context that ClientHandler uses to send broadcasts and to write the syncable flag after a
     * login. It is set by login, the image and video sync calls, the URL, size and download calls,
     * and getAuthToken; the 20006 reply is ignored while it is null.
     */
    private static Context sContext = null;
    /**
     * FIFO queues: each matching reply polls exactly one listener. Listeners must be added in the
     * same order as their requests. A reply that arrives when the queue is empty notifies nobody.
     */
    private static Queue<GetDownloadLinkListener> mDownloadListenerQ = new LinkedList<CFSFunctionProxy.GetDownloadLinkListener>();
    /**
     * Login listeners stay registered; this class never removes them. Every successful login reply
     * notifies all of them whose getType matches the logged-in source.
     */
    private static List<LoginListener> mLoginListeners = new ArrayList<LoginListener>();
    private static Queue<GetAuCloudFileSizeListener> mAuCloudFileSizeListenerQ = new LinkedList<CFSFunctionProxy.GetAuCloudFileSizeListener>();
    private static Queue<DownloadAuCloudFileListener> mDownloadAuCloudFileListenerQ = new LinkedList<CFSFunctionProxy.DownloadAuCloudFileListener>();

    /**
     * Polled and called once per 20014 URL reply, after the "com.teltario.ephoto.urlupdated"
     * broadcast, whatever the result code.
     */
    public interface GetDownloadLinkListener {
        public void onGot();
    }

    /**
     * Polled and called once per 20016 file-size reply, whatever the result code.
     */
    public interface GetAuCloudFileSizeListener {
        public void onUpdateComplete();
    }

    /**
     * Polled and called once per 20015 reply that reaches AuCloudVideoClientHandler, whatever the
     * result code.
     */
    public interface DownloadAuCloudFileListener {
        public void onDownloadComplete();
    }

    /**
     * The class loader must be set so the Bundle can unparcel a ResponseModel sent from another
     * process. A missing parcel is replaced by a model with resultCode -1, so callers take their
     * failure branch instead of handling null.
     */
    private static ResponseModel getResponseModel(Message msg) {
        Bundle bundle = msg.getData();
        bundle.setClassLoader(ResponseModel.class.getClassLoader());
        ResponseModel responseModel = bundle.getParcelable("responsemodel");
        if (responseModel == null) {
            Log.e("CFSFunctionProxy", "Warning!!! ResonponseModel is null !!");
            responseModel = new ResponseModel();
            responseModel.resultCode = -1;
        }
        return responseModel;
    }

    /**
     * The first call also creates the two AuCloud Messengers. Each Handler is built with no Looper
     * argument and so binds to the calling thread's Looper, which means the first call must come
     * from a thread that has one, normally the main thread.
     */
    private static Messenger getClientMessenger() {
        if (mClientMessenger == null) {
            mClientMessenger = new Messenger(new ClientHandler());
            getAuCloudImageClientMessenger();
            getAuCloudVideoClientMessenger();
        }
        return mClientMessenger;
    }

    private static Messenger getAuCloudImageClientMessenger() {
        if (mAuCloudImageClientMessenger == null) {
            mAuCloudImageClientMessenger = new Messenger(new AuCloudImageClientHandler());
        }
        return mAuCloudImageClientMessenger;
    }

    private static Messenger getAuCloudVideoClientMessenger() {
        if (mAuCloudVideoClientMessenger == null) {
            mAuCloudVideoClientMessenger = new Messenger(new AuCloudVideoClientHandler());
        }
        return mAuCloudVideoClientMessenger;
    }

    /**
     * True exactly for the codes that convertSource and getTokenType map: 0, 3, 4, 6, 7, 8 and 9.
     * For example, codes 1, 2 and 5 give false.
     */
    public static boolean isCFSSource(final int webSrc) {
        boolean isCFS = false;
        switch (webSrc) {
            case 0:
            case 3:
            case 4:
            case 6:
            case 7:
            case 8:
            case 9:
                isCFS = true;
                break;
            default:
                isCFS = false;
                break;
        }
        return isCFS;
    }

    /**
     * Maps a source code to its AccountManager account type. Codes 0 and 6 give the same type, and
     * getTokenType tells them apart. Unmapped codes give null, and the request builders call
     * equals on this value, so webSrc should be a code that isCFSSource accepts.
     */
    private static String convertSource(final int webSrc) {
        String src = null;
        switch (webSrc) {
            case 0:
                src = "com.teltario.account.asusservice";
                break;
            case 3:
                src = "com.dropbox.android.account";
                break;
            case 4:
                src = "com.teltario.account.skydriver";
                break;
            case 6:
                src = "com.teltario.account.asusservice";
                break;
            case 7:
                src = "com.google";
                break;
            case 8:
                src = "com.teltario.account.baidupcs";
                break;
            case 9:
                src = "com.teltario.account.aucloud";
                break;
            default:
                break;
        }
        return src;
    }

    /**
     * Sources 0 and 6 share one account type, so the token type is needed to tell them apart. For
     * example, ("com.teltario.account.asusservice", "com.teltario.asusservice.aae") gives 6. Any pair that
     * does not match gives -1.
     */
    private static int revertSource(String srcString, String tokenString) {
        // Starts at -1 and keeps that value when the asusservice type comes with a token type
        // other than the two known ones.
        int commError = -1;
        if (srcString.equals("com.teltario.account.asusservice")) {
            if (tokenString.equals("com.teltario.asusservice.aws")) {
                commError = 0;
            } else if (tokenString.equals("com.teltario.asusservice.aae")) {
                commError = 6;
            }
        } else if (srcString.equals("com.dropbox.android.account")) {
            commError = 3;
        } else if (srcString.equals("com.teltario.account.skydriver")) {
            commError = 4;
        } else if (srcString.equals("com.google")) {
            commError = 7;
        } else if (srcString.equals("com.teltario.account.baidupcs")) {
            commError = 8;
        } else if (srcString.equals("com.teltario.account.aucloud")) {
            commError = 9;
        }
        return commError;
    }

    /**
     * Gives the token type sent alongside convertSource's account type. The strings for 0 and 6
     * are the ones revertSource tests to map a login reply back to its source. For 7 the value is
     * an OAuth2 scope string, which getAuthToken passes to AccountManager.
     */
    private static String getTokenType(final int webSrc) {
        String token = null;
        switch (webSrc) {
            case 0:
                token = "com.teltario.asusservice.aws";
                break;
            case 3:
                token = "com.teltario.service.authentication.dbx";
                break;
            case 4:
                token = "com.teltario.service.authentication.sd";
                break;
            case 6:
                token = "com.teltario.asusservice.aae";
                break;
            case 7:
                token = "oauth2: https://www.googleapis.com/auth/drive";
                break;
            case 8:
                token = "com.teltario.service.authentication.bd";
                break;
            case 9:
                token = "com.teltario.service.authentication.auc";
                break;
            default:
                break;
        }
        return token;
    }

    /**
     * Does nothing, and never calls the listener, when no account of the source's type exists.
     * Otherwise it stores the listener and sends request 10007; ClientHandler's 20007 reply fills
     * the device lists and notifies the listener once.
     */
    public static void updateHomeBoxDevices(int webSrc, Context ctx, WebServiceStub.HomeBoxDevicesListener homeBoxDevicesListener) {
        if (isLogin(webSrc, ctx)) {
            Log.d("CFSFunctionProxy", "--- UpdateHomeBoxDevicesList ---");
            String CloudType = null;
            String tokenType = null;
            CloudType = convertSource(webSrc);
            tokenType = getTokenType(webSrc);
            Messenger Client = getClientMessenger();
            mHomeBoxDevicesListener = homeBoxDevicesListener;
            Log.d("CFSFunctionProxy", "MSG_APP_REQUEST_HC_GETDEVICELIST");
            sendEmptyCommand(ctx, Client, 10007, CloudType, tokenType);
        }
    }

    /**
     * Stores the name, then at once starts a token fetch for source 7. getAuthToken casts ctx to
     * Activity, so ctx must be an Activity here.
     */
    public static void setGoogleAccountName(String name, Context ctx) {
        DebugLog.w("CFSFunctionProxy", "SetGoogleAccountName : " + name);
        mGoogleAccount = name;
        getAuthToken(7, ctx);
    }

    public static String getGoogleAccountName() {
        DebugLog.w("CFSFunctionProxy", "GetGoogleAccountName : " + mGoogleAccount);
        return mGoogleAccount;
    }

    /**
     * Uses only the first account of the type. It returns "" when there is no account or the first
     * account's name is null.
     */
    private static String getAccountName(Context ctx, String accountType) {
        AccountManager accountManager = AccountManager.get(ctx);
        Account[] accounts = accountManager.getAccountsByType(accountType);
        if (accounts.length == 0) {
            return "";
        } else {
            if (accounts[0].name == null) {
                return "";
            } else {
                return accounts[0].name;
            }
        }
    }

    /**
     * The "com.google" type takes its name from setGoogleAccountName rather than AccountManager,
     * because several accounts of that type can exist and the user picks one. Every other type
     * takes the first account found.
     */
    private static String getAccount(Context ctx, String accountType) {
        String account = "";
        if (accountType.equals("com.google")) {
            account = mGoogleAccount;
        } else {
            account = getAccountName(ctx, accountType);
        }
        return account;
    }

    /**
     * Returns null, not an empty array, when no account of the type exists. Otherwise it returns
     * every account name, in AccountManager order.
     */
    public static String[] getAccountUserId(int webSrc, Context ctx) {

        String accountType = convertSource(webSrc);

        AccountManager accountManager = AccountManager.get(ctx);
        Account[] accounts = accountManager.getAccountsByType(accountType);

        int length = accounts.length;
        if (length == 0) {
            return null;
        }
        String[] letters = new String[length];
        for (int i = 0; i < length; i++) {
            letters[i] = accounts[i].name;
        }
        return letters;
    }

    /**
     * Returns the cached list itself, not a copy. It is null before the first successful 20007
     * reply.
     */
    public static List<String> getHomeBoxDevices() {
        return mHomeBoxDeviceNames;
    }

    // Returns the drawable resource id (as a string) for the device's on / suspend / off state.
    public static String getHomeBoxDeviceState(int postion) {
        // postion indexes mHomeBoxDeviceStates, which is null before the first successful
        // device-list reply. Only states 2 and 4 have their own values; every other state, for
        // example 3, maps to the value that isHomeBoxDeviceOff matches.
        int intState = mHomeBoxDeviceStates.get(postion);
        String result = "";
        switch (intState) {
            case 2:
                result = String.valueOf(2130837696);
                break;
            case 4:
                result = String.valueOf(2130837697);
                break;
            default:
                result = String.valueOf(2130837698);
                break;
        }
        return result;
    }

    /**
     * Compares against the exact strings getHomeBoxDeviceState returns, so status should come from
     * that method.
     */
    public static boolean isHomeBoxDeviceOn(String status) {
        return status.equals(String.valueOf(2130837696));
    }

    public static boolean isHomeBoxDeviceSuspend(String status) {
        return status.equals(String.valueOf(2130837697));
    }

    public static boolean isHomeBoxDeviceOff(String status) {
        return status.equals(String.valueOf(2130837698));
    }

    /**
     * Resets the id to "" first, so a missing list, an empty name or an unknown name leaves no
     * device selected. With duplicate names the first match wins. Example: names [A, B] and ids
     * [x, y] with device "B" select y.
     */
    public static void setHomeBoxDevice(String device) {
        DebugLog.d("CFSFunctionProxy", "SetHomeBoxDevice : deivce name = " + device);
        mHBDeviceId = "";
        if (mHomeBoxDeviceIds == null || mHomeBoxDeviceNames == null || device.equals("")) {
            return;
        }
        for (int i = 0; i < mHomeBoxDeviceNames.size(); i++) {
            if (device.equals(mHomeBoxDeviceNames.get(i))) {
                mHBDeviceId = mHomeBoxDeviceIds.get(i);
                break;
            }
        }
        DebugLog.d("CFSFunctionProxy", "SetHomeBoxDevice : device Id = " + mHBDeviceId);
    }

    /**
     * Dispatches service replies by msg.what. Each reply code is its request code plus 10000, for
     * example 10007 to 20007 and 10015 to 20015. Device-list, sync and login replies treat
     * resultCode 1 as success.
     */
    @SuppressLint("HandlerLeak")
    private static class ClientHandler extends Handler {
        private String TAG = "Clienthandle";

        @Override
        public void handleMessage(Message msg) {
            ResponseModel responseModel;
            switch (msg.what) {
                case 20007:
                    responseModel = getResponseModel(msg);
                    Log.d(TAG, "MSG_CFS_PROVIDER_RESPONE_HC_GETDEVICELIST");
                    DebugLog.d(TAG, "ResponseModel : " + responseModel.toString());
                    // On success the three lists from the reply replace the cached ones together,
                    // which keeps their indexes aligned.
                    if (responseModel.resultCode == 1) {
                        mHomeBoxDeviceIds = responseModel.deviceIDList;
                        mHomeBoxDeviceNames = responseModel.deviceNameList;
                        mHomeBoxDeviceStates = responseModel.deviceStateList;
                        // The listener runs before the size logging and before it is cleared, so
                        // it sees the new lists.
                        if (mHomeBoxDevicesListener != null)
                            mHomeBoxDevicesListener.onUpdateDone();
                        DebugLog.d(TAG, "Get HomeBox Device Ids - size = " + mHomeBoxDeviceIds.size());
                        DebugLog.d(TAG, "Get HomeBox Device Names - size = " + mHomeBoxDeviceNames.size());
                        DebugLog.d(TAG, "Get HomeBox Device States - size = " + mHomeBoxDeviceStates.size());
                        if (mHomeBoxDeviceStates.size() > 0) {
                            DebugLog.d(TAG, "Get HomeBox Device - state = " + mHomeBoxDeviceStates.get(0));
                        }
                        // Cleared after success and after failure alike, so a late duplicate reply
                        // notifies no one.
                        mHomeBoxDevicesListener = null;
                    } else {
                        if (mHomeBoxDevicesListener != null)
                            mHomeBoxDevicesListener.onUpdateFail();
                        mHomeBoxDevicesListener = null;
                        Log.e(TAG, "Get Device List error code : " + responseModel.resultText + " " + responseModel.ErrMsg);
                    }
                    break;
                case 20001:
                    responseModel = getResponseModel(msg);
                    Log.d(TAG, "MSG_CFS_PROVIDER_RESPONE_IMG");
                    DebugLog.d(TAG, "RESPONE IMG complete : result = " + responseModel.toString());
                    if (responseModel.resultCode == 1) {
                        if (mSyncImageListener != null) {
                            mSyncImageListener.onSyncDone(MediaSet.SYNC_RESULT_SUCCESS);
                        }
                    } else {
                        if (mSyncImageListener != null) {
                            mSyncImageListener.onSyncDone(MediaSet.SYNC_RESULT_ERROR);
                        }
                    }
                    mSyncImageListener = null;
                    break;
                case 20002:
                    responseModel = getResponseModel(msg);
                    Log.d(TAG, "MSG_CFS_PROVIDER_RESPONE_VIDEO");
                    DebugLog.d(TAG, "RESPONE VIDEO complete : result = " + responseModel.toString());
                    if (responseModel.resultCode == 1) {
                        if (mSyncVideoListener != null) {
                            mSyncVideoListener.onSyncDone(MediaSet.SYNC_RESULT_SUCCESS);
                        }
                    } else {
                        if (mSyncVideoListener != null) {
                            mSyncVideoListener.onSyncDone(MediaSet.SYNC_RESULT_ERROR);
                        }
                    }
                    mSyncVideoListener = null;
                    break;
                case 20014:
                    responseModel = getResponseModel(msg);
                    Log.d(TAG, "MSG_CFS_PROVIDER_RESPONE_URI");
                    DebugLog.d(TAG, "RESPONE_URI result : " + responseModel.toString());
                    // The broadcast is sent and one queued listener is polled whatever the result
                    // code, so listeners are called on failure too. The order must match the order
                    // of updateCFSUrl calls.
                    Intent intent = new Intent("com.teltario.ephoto.urlupdated");
                    sContext.sendBroadcast(intent);

                    GetDownloadLinkListener downloadListener = mDownloadListenerQ.poll();
                    if (downloadListener != null) {
                        downloadListener.onGot();
                    }
                    break;
                case 20011:
                    responseModel = getResponseModel(msg);
                    Log.d(TAG, "MSG_CFS_PROVIDER_RESPONE_DOWNLOAD_IMG_VIA_FOLDERID");
                    DebugLog.d(TAG, "DOWNLOAD_IMG_VIA_FOLDERID result : " + responseModel.toString());
                    // Folder and single-file download replies treat only resultCode 5 as success
                    // (SYNC_RESULT_SUCCESS). Anything else, including 1, reports SYNC_RESULT_ERROR.
                    if (responseModel.resultCode == 5) {
                        if (mSyncAlbumImageListener != null) {
                            mSyncAlbumImageListener.onSyncDone(MediaSet.SYNC_RESULT_SUCCESS);
                        }
                    } else {
                        if (mSyncAlbumImageListener != null) {
                            mSyncAlbumImageListener.onSyncDone(MediaSet.SYNC_RESULT_ERROR);
                        }
                    }
                    mSyncAlbumImageListener = null;
                    break;
                case 20012:
                    responseModel = getResponseModel(msg);
                    Log.d(TAG, "MSG_CFS_PROVIDER_RESPONE_DOWNLOAD_VIDEO_VIA_FOLDERID");
                    DebugLog.d(TAG, "DOWNLOAD_VIDEO_VIA_FOLDERID result : " + responseModel.toString());
                    if (responseModel.resultCode == 5) {
                        if (mSyncAlbumVideoListener != null) {
                            mSyncAlbumVideoListener.onSyncDone(MediaSet.SYNC_RESULT_SUCCESS);
                        }
                    } else {
                        if (mSyncAlbumVideoListener != null) {
                            mSyncAlbumVideoListener.onSyncDone(MediaSet.SYNC_RESULT_ERROR);
                        }
                    }
                    mSyncAlbumVideoListener = null;
                    break;
                case 20008:
                    responseModel = getResponseModel(msg);
                    Log.d(TAG, "MSG_CFS_PROVIDER_RESPONE_DOWNLOAD_IMG_VIA_FILEID");
                    DebugLog.d(TAG, "DOWNLOAD_IMG_VIA_FILEID result : " + responseModel.toString());
                    // The cover download requested by downloadSingleImage follows the same rule as
                    // the folder downloads: only resultCode 5 counts as success.
                    if (responseModel.resultCode == 5) {
                        if (mSyncCoverListener != null) {
                            mSyncCoverListener.onSyncDone(MediaSet.SYNC_RESULT_SUCCESS);
                        }
                    } else {
                        if (mSyncCoverListener != null) {
                            mSyncCoverListener.onSyncDone(MediaSet.SYNC_RESULT_ERROR);
                        }
                    }
                    mSyncCoverListener = null;
                    break;
                case 20006:
                    // The login reply is dropped entirely when no context has been stored, because
                    // setting the syncable flag needs one.
                    if (sContext != null) {
                        responseModel = getResponseModel(msg);
                        Log.d(TAG, "MSG_CFS_PROVIDER_RESPONE_ACCOUT_LOGIN");
                        DebugLog.d(TAG, "ResponseModel : " + responseModel.toString());
                        if (responseModel.resultCode == 1) {
                            // Maps the reply's account type and token type back to a source code.
                            // For example, asusservice with the aae token gives 6, so only type-6
                            // listeners run. A failed login calls no listener.
                            int src = revertSource(responseModel.accountType, responseModel.authTokenType);
                            Log.d(TAG, "CFS Login " + src + " Success");
                            String account = responseModel.accountName;
                            // Marks this source and account as syncable through LogFunction before
                            // the listeners run, so they can read the new flag.
                            LogFunction.setSyncable(CloudUtils.getSrcStringBySrcInt(src), sContext, account, true);
                            if (mLoginListeners != null) {
                                for (LoginListener loginListener : mLoginListeners) {
                                    if (loginListener.getType() == src) {
                                        loginListener.onLogin();
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 20015:
                    responseModel = getResponseModel(msg);
                    Log.d(TAG, "MSG_CFS_PROVIDER_RESPONE_DOWNLOAD_RAWFILE_VIA_FILEID");
                    DebugLog.d(TAG, "DOWNLOAD RAWFILE completed result : " + responseModel.toString());
                    // Unlike the folder downloads, a raw-file download counts both 1 and 5 as
                    // success. The result goes out as the boolean extra "download.result".
                    Intent intentDownload = new Intent("asus.intent.action.DOWNLOAD_FINISH");
                    if (responseModel.resultCode == 1 || responseModel.resultCode == 5) {
                        intentDownload.putExtra("download.result", true);
                    } else {
                        intentDownload.putExtra("download.result", false);
                    }
                    sContext.sendBroadcast(intentDownload);
                    break;
                case 20016:
                    responseModel = getResponseModel(msg);
                    Log.d(TAG, "MSG_APP_REQUEST_AUCLOUD_FILE_SIZE");
                    DebugLog.d(TAG, "RESPONE_URI result : " + responseModel.toString());
                    // Polls one file-size listener whatever the result code; the reply itself is
                    // only logged.
                    GetAuCloudFileSizeListener cloudFileSizeListener = mAuCloudFileSizeListenerQ.poll();
                    if (cloudFileSizeListener != null) {
                        cloudFileSizeListener.onUpdateComplete();
                    }
                    break;

                default:
                    // Codes this handler does not know go to Handler's default handling.
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private static class AuCloudImageClientHandler extends Handler {
        private String TAG = "OtherClientHandler";

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 20015:
                    //nothing to need do
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private static class AuCloudVideoClientHandler extends Handler {
        private String TAG = "OtherClientHandler";

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 20015:
                    DownloadAuCloudFileListener listener = mDownloadAuCloudFileListenerQ.poll();
                    if (listener != null) {
                        listener.onDownloadComplete();
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Builds a RequestModel carrying only the account, token type and device id. The application
     * context must be an EPhotoAppImpl, since it is cast. When its mCloudService is null nothing
     * is sent, no reply ever comes, and any listener stored beforehand stays stored. A
     * RemoteException is only printed.
     */
    private static void sendEmptyCommand(Context ctx, Messenger Client, int command, String CloudType, String tokenType) {
        Message msg = Message.obtain(null, command);

        Messenger messenger = ((EPhotoAppImpl) ctx.getApplicationContext()).mCloudService;
        if (messenger != null) {
            try {
                Bundle bundle = new Bundle();
                RequestModel reqModel = new RequestModel();
                reqModel.accountType = CloudType;
                reqModel.authTokenType = tokenType;
                reqModel.accountName = getAccount(ctx, CloudType);
                // Only the asusservice account type (sources 0 and 6) carries the selected HomeBox
                // id; every other type sends "".
                reqModel.deviceID = CloudType.equals("com.teltario.account.asusservice") ? mHBDeviceId : "";
                bundle.putParcelable("requestdmodel", reqModel);
                // replyTo decides which Handler receives the answer.
                msg.replyTo = Client;
                msg.setData(bundle);
                messenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same request as sendEmptyCommand plus a list of file ids. It is used for the URL refresh
     * (10014), the file size (10016) and the single-image download (10008).
     */
    private static void getFileDataCommend(Context ctx, Messenger Client, int command, String CloudType, String tokenType, ArrayList<Integer> list) {
        Message msg = Message.obtain(null, command);
        Messenger messenger = ((EPhotoAppImpl) ctx.getApplicationContext()).mCloudService;
        if (messenger != null) {
            try {
                Bundle bundle = new Bundle();
                RequestModel reqModel = new RequestModel();
                reqModel.accountType = CloudType;
                reqModel.authTokenType = tokenType;
                reqModel.accountName = getAccount(ctx, CloudType);
                reqModel.fileIdList = list;
                DebugLog.d("CFSFunctionProxy", "list = " + list);
                reqModel.deviceID = CloudType.equals("com.teltario.account.asusservice") ? mHBDeviceId : "";
                bundle.putParcelable("requestdmodel", reqModel);
                msg.setData(bundle);
                msg.replyTo = Client;
                messenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same request as sendEmptyCommand plus a single numeric folder id, used for the folder image
     * and video downloads.
     */
    private static void getFolderThumbnail(Context ctx, Messenger Client, int command, String CloudType, String tokenType, int id) {
        Message msg = Message.obtain(null, command);
        Messenger messenger = ((EPhotoAppImpl) ctx.getApplicationContext()).mCloudService;
        if (messenger != null) {
            try {
                Bundle bundle = new Bundle();
                RequestModel reqModel = new RequestModel();
                reqModel.accountType = CloudType;
                reqModel.authTokenType = tokenType;
                reqModel.accountName = getAccount(ctx, CloudType);
                reqModel.folderID = id;
                reqModel.deviceID = CloudType.equals("com.teltario.account.asusservice") ? mHBDeviceId : "";
                bundle.putParcelable("requestdmodel", reqModel);
                msg.setData(bundle);
                msg.replyTo = Client;
                messenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds this app's package name and the target directory to the file ids. The Client argument
     * decides whether the 20015 reply reaches ClientHandler, which broadcasts DOWNLOAD_FINISH, or
     * one of the AuCloud handlers.
     */
    private static void sendDownloadFilesCommand(Context ctx, Messenger Client, int command, String CloudType, String tokenType, List<Integer> fileList, String downloadPath) {
        Message msg = Message.obtain(null, command);
        Messenger messenger = ((EPhotoAppImpl) ctx.getApplicationContext()).mCloudService;
        if (messenger != null) {
            try {
                Bundle bundle = new Bundle();
                RequestModel reqModel = new RequestModel();
                reqModel.accountType = CloudType;
                reqModel.authTokenType = tokenType;
                reqModel.accountName = getAccount(ctx, CloudType);
                reqModel.deviceID = CloudType.equals("com.teltario.account.asusservice") ? mHBDeviceId : "";
                reqModel.packageName = "com.teltario.ephoto";
                reqModel.downloadPath = downloadPath;
                reqModel.fileIdList = fileList;
                bundle.putParcelable("requestdmodel", reqModel);
                msg.setData(bundle);
                msg.replyTo = Client;
                messenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Stores ctx so the 20006 reply can be processed. Listeners registered through
     * setLoginListener are notified when the login succeeds.
     */
    public static void login(int webSrc, Context ctx) {
        String CloudType = null;
        String tokenType = null;
        CloudType = convertSource(webSrc);
        tokenType = getTokenType(webSrc);
        Messenger Client = getClientMessenger();
        sContext = ctx;
        Log.d("CFSFunctionProxy", "MSG_APP_REQUEST_ACCOUT_LOGIN");
        sendEmptyCommand(ctx, Client, 10006, CloudType, tokenType);
    }

    /**
     * Checks only that some account of the source's type exists. Sources 0 and 6 therefore always
     * give the same answer.
     */
    public static boolean isLogin(int webSrc, Context ctx) {
        String CloudType;
        CloudType = convertSource(webSrc);
        Account[] accounts = AccountManager.get(ctx).getAccountsByType(CloudType);
        return accounts.length > 0;
    }

    /**
     * Returns false whenever no account of this source's type exists, even if the stored flag is
     * true. In that case syncing is turned off through LogFunction.setSyncable.
     */
    public static boolean isSyncable(int webSrc, String accountName, Context ctx) {
        boolean bSync = false;
        mSyncablePref = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // The key comes from the source code and account name, and a missing key reads as false.
        bSync = mSyncablePref.getBoolean(CloudUtils.createSyncableKey(webSrc, accountName), false);
        boolean syncIsLogin = isLogin(webSrc, ctx);
        if (!syncIsLogin && bSync) {
            LogFunction.setSyncable(CloudUtils.getSrcStringBySrcInt(webSrc), ctx, accountName, false);
            bSync = false;
        }
        return bSync;
    }

    /**
     * commit writes to disk synchronously before returning, so a following isSyncable sees the new
     * value.
     */
    public static void setSyncable(int webSrc, String accountName, boolean aValue, Context ctx) {
        mSyncablePref = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSyncablePref.edit();
        editor.putBoolean(CloudUtils.createSyncableKey(webSrc, accountName), aValue);
        editor.commit();
    }

    /**
     * The listener is stored before sending and fires once, with success or error, when the 20001
     * reply arrives.
     */
    public static void startSyncImage(int webSrc, Context ctx, WebServiceStub.SyncServiceListener syncListener) {
        String CloudType = null;
        String tokenType = null;
        CloudType = convertSource(webSrc);
        tokenType = getTokenType(webSrc);
        Messenger Client = getClientMessenger();
        sContext = ctx;
        mSyncImageListener = syncListener;
        Log.d("CFSFunctionProxy", "MSG_APP_REQUEST_IMG");
        sendEmptyCommand(ctx, Client, 10001, CloudType, tokenType);
        DebugLog.i("CFSFunctionProxy", "CFS startSyncImage : source = " + CloudType + ", token = " + tokenType);
    }

    /**
     * Same flow as startSyncImage, with request 10002, reply 20002 and the video listener slot.
     */
    public static void startSyncVideo(int webSrc, Context ctx, WebServiceStub.SyncServiceListener syncListener) {
        String CloudType = null;
        String tokenType = null;
        CloudType = convertSource(webSrc);
        tokenType = getTokenType(webSrc);
        Messenger Client = getClientMessenger();
        sContext = ctx;
        mSyncVideoListener = syncListener;
        Log.d("CFSFunctionProxy", "MSG_APP_REQUEST_VIDEO");
        sendEmptyCommand(ctx, Client, 10002, CloudType, tokenType);
        DebugLog.i("CFSFunctionProxy", "CFS startSyncVideo : source = " + CloudType + ", token = " + tokenType);
    }

    /**
     * folderId must be a decimal integer string. Integer.valueOf throws NumberFormatException
     * otherwise, after the listener has already been stored. The 20011 reply reports success only
     * for resultCode 5.
     */
    public static void startSyncAlbumImage(int webSrc, Context ctx, String folderId, WebServiceStub.SyncServiceListener syncListener) {
        String CloudType = null;
        String tokenType = null;
        CloudType = convertSource(webSrc);
        tokenType = getTokenType(webSrc);
        Messenger Client = getClientMessenger();
        mSyncAlbumImageListener = syncListener;
        Log.d("CFSFunctionProxy", "MSG_APP_REQUEST_DOWNLOAD_IMG_VIA_FOLDERID");
        getFolderThumbnail(ctx, Client, 10011, CloudType, tokenType, Integer.valueOf(folderId));
        DebugLog.i("CFSFunctionProxy", "CFS startSyncAlbumImage : source = " + CloudType + ", token = " + tokenType);
    }

    /**
     * Same flow as startSyncAlbumImage, with request 10012 and reply 20012. The same number-format
     * rule applies to folderId.
     */
    public static void startSyncAlbumVideo(int webSrc, Context ctx, String folderId, WebServiceStub.SyncServiceListener syncListener) {
        String CloudType = null;
        String tokenType = null;
        CloudType = convertSource(webSrc);
        tokenType = getTokenType(webSrc);
        Messenger Client = getClientMessenger();
        mSyncAlbumVideoListener = syncListener;
        Log.d("CFSFunctionProxy", "MSG_APP_REQUEST_DOWNLOAD_VIDEO_VIA_FOLDERID");
        getFolderThumbnail(ctx, Client, 10012, CloudType, tokenType, Integer.valueOf(folderId));
        DebugLog.i("CFSFunctionProxy", "CFS startSyncAlbumVideo : source = " + CloudType + ", token = " + tokenType);
    }

    /**
     * Requests fresh links for the given file ids. The 20014 reply broadcasts
     * "com.teltario.ephoto.urlupdated" and polls one GetDownloadLinkListener, so callers queue one
     * listener per call.
     */
    public static void updateCFSUrl(int webSrc, Context ctx, ArrayList<Integer> Id) {
        DebugLog.w("CFSFunctionProxy", "CFS updateCFSUrl : id = " + Id);
        String CloudType = null;
        String tokenType = null;
        CloudType = convertSource(webSrc);
        tokenType = getTokenType(webSrc);
        Messenger Client = getClientMessenger();
        sContext = ctx;
        Log.d("CFSFunctionProxy", "MSG_APP_REQUEST_URI");
        getFileDataCommend(ctx, Client, 10014, CloudType, tokenType, Id);
    }

    /**
     * Downloads into the public Downloads directory, with a trailing slash on the path. The reply
     * goes to ClientHandler, which broadcasts DOWNLOAD_FINISH with a boolean result.
     */
    public static void downloadRawFiles(int webSrc, Context ctx, ArrayList<Integer> Id) {
        DebugLog.w("CFSFunctionProxy", "CFS downloadRawFiles : id = " + Id);
        String CloudType = null;
        String tokenType = null;
        CloudType = convertSource(webSrc);
        tokenType = getTokenType(webSrc);
        Messenger Client = getClientMessenger();
        sContext = ctx;
        Log.d("CFSFunctionProxy", "MSG_APP_REQUEST_DOWNLOAD_RAWFILE_VIA_FILEID");
        sendDownloadFilesCommand(ctx, Client, 10015, CloudType, tokenType, Id, Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/");
    }

    /**
     * isWebImg chooses the reply handler: image replies are ignored, while video replies poll
     * DownloadAuCloudFileListener. The AuCloud Messengers are created here on first use, without
     * creating ClientHandler, so the Looper rule from getClientMessenger applies to this call too.
     */
    public static void downloadTempRawFiles(int webSrc, Context ctx, ArrayList<Integer> Id, String downloadPath, boolean isWebImg) {
        DebugLog.w("CFSFunctionProxy", "CFS downloadTempRawFiles : id = " + Id);
        String CloudType = null;
        String tokenType = null;
        CloudType = convertSource(webSrc);
        tokenType = getTokenType(webSrc);
        Messenger Client = null;
        if (isWebImg) {
            Client = getAuCloudImageClientMessenger();
        } else {
            Client = getAuCloudVideoClientMessenger();
        }
        sContext = ctx;
        Log.d("CFSFunctionProxy", "downloadTempRawFiles MSG_APP_REQUEST_DOWNLOAD_RAWFILE_VIA_FILEID");
        sendDownloadFilesCommand(ctx, Client, 10015, CloudType, tokenType, Id, downloadPath);
    }

    /**
     * Wraps the single id in a one-element list. The 20016 reply polls one
     * GetAuCloudFileSizeListener.
     */
    public static void updateAuCloudFileSize(int webSrc, Context ctx, int Id) {
        String CloudType = null;
        String tokenType = null;
        CloudType = convertSource(webSrc);
        tokenType = getTokenType(webSrc);
        Messenger Client = getClientMessenger();
        sContext = ctx;
        Log.d("CFSFunctionProxy", "MSG_APP_REQUEST_AUCLOUD_FILE_SIZE");
        ArrayList<Integer> list = new ArrayList<Integer>();
        list.add(Id);
        getFileDataCommend(ctx, Client, 10016, CloudType, tokenType, list);
    }

    /**
     * Wraps the file id in a one-element list. The 20008 reply fires mSyncCoverListener once, with
     * success only for resultCode 5.
     */
    public static void downloadSingleImage(int webSrc, Context ctx, int fileId, WebServiceStub.SyncServiceListener syncListener) {
        String CloudType = null;
        String tokenType = null;
        CloudType = convertSource(webSrc);
        tokenType = getTokenType(webSrc);
        Messenger Client = getClientMessenger();
        mSyncCoverListener = syncListener;
        Log.d("CFSFunctionProxy", "MSG_APP_REQUEST_DOWNLOAD_IMG_VIA_FILEID");
        ArrayList<Integer> list = new ArrayList<Integer>();
        list.add(fileId);
        getFileDataCommend(ctx, Client, 10008, CloudType, tokenType, list);
        DebugLog.i("CFSFunctionProxy", "CFS startSyncCovers : source = " + CloudType + ", token = " + tokenType);
    }

    /**
     * Requests a token only for the account whose name equals mGoogleAccount. When none matches,
     * nothing is requested and the token stays null. ctx is cast to Activity, so AccountManager
     * can show its own prompt from it.
     */
    private static void getAuthToken(int webSrc, Context ctx) {
        Log.w("CFSFunctionProxy", "--- GetAuthToken ---");
        mAuthToken = null;
        sContext = ctx;
        AccountManager accountManager = AccountManager.get(ctx);
        Account[] accounts = accountManager.getAccountsByType(convertSource(webSrc));
        Account account = null;
        for (Account acc : accounts) {
            if (acc.name.equals(mGoogleAccount)) {
                account = acc;
                AccountManager am = AccountManager.get(ctx);
                final AccountManagerFuture<Bundle> future
                        = am.getAuthToken(account,
                        getTokenType(webSrc), null, (Activity) ctx, null, null);
                // future.getResult blocks, so it runs on a new thread. The token is written to the
                // static field without notifying anyone, and callers read it later through
                // getToken. Failures are only printed and leave it null.
                Thread getTokenThread = new Thread() {
                    public void run() {
                        try {
                            Bundle bnd = future.getResult();
                            mAuthToken = bnd.getString(AccountManager.KEY_AUTHTOKEN);
                        } catch (OperationCanceledException e) {
                            e.printStackTrace();
                        } catch (AuthenticatorException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                };
                getTokenThread.start();
            }
        }
    }

    /**
     * Null while a fetch is running, after a failed fetch, or when no account matched the chosen
     * name.
     */
    public static String getToken() {
        return mAuthToken;
    }

    /**
     * Add exactly one listener per updateCFSUrl call, in the same order, because each 20014 reply
     * polls one.
     */
    public static void setDownloadListener(GetDownloadLinkListener listener) {
        mDownloadListenerQ.add(listener);
    }

    /**
     * Listeners are never removed, so adding the same one twice makes it fire twice on each
     * matching login.
     */
    public static void setLoginListener(LoginListener listener) {
        mLoginListeners.add(listener);
    }

    /**
     * Add one listener per updateAuCloudFileSize call, in request order.
     */
    public static void setAuCloudFileSizeListener(GetAuCloudFileSizeListener listener) {
        mAuCloudFileSizeListenerQ.add(listener);
    }

    /**
     * Add one listener per downloadTempRawFiles call that has isWebImg false, in request order;
     * only the video handler polls this queue.
     */
    public static void setDownloadAuCloudFileListener(DownloadAuCloudFileListener listener) {
        mDownloadAuCloudFileListenerQ.add(listener);
    }

    /**
     * Sources 0 and 6 need an entry that matches the shared account type and also has the right
     * name, "webstorage" for 0 and "homecloud" for 6. Other sources need only a matching account
     * type. Example: a list holding only the homecloud entry gives true for 6 and false for 0.
     */
    public static boolean isSourceSupport(int webSrc, Context ctx) {
        boolean isSupport = true;
        if (mSupportList == null) {
            mSupportList = getAvalibleCloud(ctx);
        }
        String srcString = convertSource(webSrc);
        for (CFSCloudType cloudType : mSupportList) {
            if (srcString.equals(cloudType.getAccountType())) {
                if (webSrc == 0) {
                    if (cloudType.getName().equals("webstorage")) {
                        return isSupport;
                    }
                } else if (webSrc == 6) {
                    if (cloudType.getName().equals("homecloud")) {
                        return isSupport;
                    }
                } else {
                    return isSupport;
                }
            }
        }
        isSupport = false;
        return isSupport;
    }

    /**
     * Each row of the provider's "available" view becomes a CFSCloudType built from columns 0 and
     * 1. A null cursor or an SQLiteException gives an empty list. The finally block closes the
     * cursor on both paths.
     */
    public static List<CFSCloudType> getAvalibleCloud(Context ctx) {
        Uri uri = Uri.parse("content://com.teltario.service.account.clouds/available");
        Cursor cursor = null;
        try {
            cursor = ctx.getContentResolver().query(uri, null, null, null, null);
            List<CFSCloudType> cloudTypeList = new ArrayList<CFSCloudType>();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    CFSCloudType cloudType = new CFSCloudType(cursor.getString(0), cursor.getString(1));
                    cloudTypeList.add(cloudType);
                }
            }
            return cloudTypeList;
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            Utils.closeSilently(cursor);
        }

        return new ArrayList<CFSCloudType>();
    }
}
