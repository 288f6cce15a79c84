/*
 * Connects the gallery to a separate cloud storage service and to Android's AccountManager. The
 * cloud service is reached through a Messenger held by the application object. Each public entry
 * point maps an integer source to an account type and a token type, stores a listener in a static
 * field, and sends a numbered request carrying a RequestModel. One lazily created ClientHandler
 * receives the numbered replies, updates static state such as the home box device lists or
 * syncable flags, and then calls the stored listener or sends a broadcast. All state is static, so
 * each request kind holds one pending listener at a time, and sContext must be set before any
 * reply that uses it arrives.
 */
package com.teltario.ephoto.cloud;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.annotation.SuppressLint;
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

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoAppImpl;
import com.teltario.ephoto.cloud.CFS.CFSCloudType;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.service.cloudstorage.dataprovider.model.RequestModel;
import com.teltario.service.cloudstorage.dataprovider.model.ResponseModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class CFSFunctionProxy {

	/**
	 * Pending sync callbacks, one per request kind. Each start method overwrites its field.
	 * ClientHandler clears the field after the matching reply; for covers and album syncs it does
	 * so only when resultCode is 5.
	 */
	private static WebServiceStub.SyncServiceListener mSyncImageListener;
	private static WebServiceStub.SyncServiceListener mSyncVideoListener;
	private static WebServiceStub.SyncServiceListener mSyncCoverListener;
	private static WebServiceStub.SyncServiceListener mSyncAlbumImageListener;
	private static WebServiceStub.SyncServiceListener mSyncAlbumVideoListener;
	/**
	 * Set by updateHomeBoxDevices and cleared after the 20007 reply, whether that reply succeeded
	 * or not.
	 */
	private static WebServiceStub.HomeBoxDevicesListener mHomeBoxDevicesListener;
	
	/**
	 * Reassigned from the passed context on every isSyncable or setSyncable call; it always points
	 * at the "syncable.pref" file.
	 */
	private static SharedPreferences mSyncablePref;

	/**
	 * Written by the background thread that getAuthToken starts. It stays null until that thread
	 * finishes, or if the lookup throws.
	 */
	private static String mAuthToken = null;
	/**
	 * The only account name used for source 7. getAccount returns it instead of querying
	 * AccountManager, and getAuthToken matches accounts against it.
	 */
	private static String mGoogleAccount = "";
	/**
	 * Created on first use and reused as replyTo for every request, so all replies reach the same
	 * ClientHandler.
	 */
	private static Messenger mClientMessenger = null;
	/**
	 * Parallel lists taken from a successful 20007 reply, where index i in each list describes the
	 * same device. They are null until the first such reply.
	 */
	private static List<String> mHomeBoxDeviceIds = null;
	private static List<String> mHomeBoxDeviceNames = null;
	private static List<Integer> mHomeBoxDeviceStates = null;

	/**
	 * Cached result of getAvalibleCloud. It is filled on the first isSourceSupport call, and no
	 * method here refreshes it.
	 */
	private static List<CFSCloudType> mSupportList = null;
	/**
	 * Device id sent only with requests for the account type that sources 0 and 6 share. It is
	 * empty when no device is selected or the selected name was not found.
	 */
	private static String mHBDeviceId = "";
	
	/**
	 * Context that ClientHandler uses for broadcasts, syncable updates and the home box refresh.
	 * Several entry points set it, and the last call wins.
	 */
	private static Context sContext = null;

	/**
	 * FIFO of listeners. Each 20014 reply polls one, so listeners are matched to replies by
	 * arrival order, not by which request they belong to.
	 */
	private static Queue<GetDownloadLinkListener> mDownloadListenerQ = new LinkedList<GetDownloadLinkListener>();
	/**
	 * No method here removes entries. Each successful login reply notifies every listener whose
	 * getType equals the decoded source.
	 */
	private static List<LoginListener> mLoginListeners = new ArrayList<LoginListener>();

	/**
	 * Setting the class loader first lets the Bundle unparcel ResponseModel, a class that lives in
	 * this app. A missing model is replaced by an empty one with resultCode -1, so the success
	 * checks for 1 and 5 fail.
	 */
	private static ResponseModel getResponseModel(Message msg) {
		Bundle msgData = msg.getData();
		msgData.setClassLoader(ResponseModel.class.getClassLoader());
		ResponseModel responseDmodel = (ResponseModel) msgData
				.getParcelable("responsemodel");
		if (responseDmodel == null) {
			Log.e("CFSFunctionProxy",
					"Warning!!! ResonponseModel is null !!");
			responseDmodel = new ResponseModel();
			responseDmodel.resultCode = -1;
		}
		return responseDmodel;
	}
	
	/**
	 * The Handler is created on the first call using the calling thread's Looper, so that first
	 * call must come from a thread that has one. Replies are then handled on that thread.
	 */
	private static Messenger getClientMessenger() {
		if (mClientMessenger == null) {
			mClientMessenger = new Messenger(new ClientHandler());
		}
		return mClientMessenger;
	}

	/**
	 * This is the same set of sources for which convertSource and getTokenType return non-null
	 * values.
	 */
	public static boolean isCFSSource(int webSrc) {
		switch (webSrc) {
		case 0:
		case 3:
		case 4:
		case 6:
		case 7:
		case 8:
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * Sources 0 and 6 share one account type, so only getTokenType tells them apart. An unknown
	 * source yields null.
	 */
	private static String convertSource(int webSrc) {
		switch (webSrc) {
		case 0:	return "com.teltario.account.asusservice";
		case 3:	return "com.dropbox.android.account";
		case 4:	return "com.teltario.account.skydriver";
		case 6:	return "com.teltario.account.asusservice";
		case 7:	return "com.google";
		case 8:	return "com.teltario.account.baidupcs";
		default:	return null;
		}
	}
	
	/**
	 * Inverse of convertSource plus getTokenType. The shared asus service account type needs the
	 * token type to tell sources 0 and 6 apart, and any other token type with it falls through to
	 * -1. For example, ("com.teltario.account.asusservice", "com.teltario.asusservice.aae") gives 6. Other
	 * account types ignore the token.
	 */
	private static int revertSource(String srcString, String tokenString) {
		if (srcString.equals("com.teltario.account.asusservice")) {
			if (tokenString.equals("com.teltario.asusservice.aws")) {
				return 0;
			} else if (tokenString.equals("com.teltario.asusservice.aae")) {
				return 6;
			}
		} else if (srcString.equals("com.dropbox.android.account")) {
			return 3;
		} else if (srcString.equals("com.teltario.account.skydriver")) {
			return 4;
		} else if (srcString.equals("com.google")) {
			return 7;
		} else if (srcString.equals("com.teltario.account.baidupcs")) {
			return 8;
		}
		return -1;
	}

	/**
	 * The token type travels with every request and lets revertSource split sources 0 and 6 when a
	 * reply comes back. For source 7 the value is an OAuth2 scope, which getAuthToken passes to
	 * AccountManager.
	 */
	private static String getTokenType(int webSrc) {
		switch (webSrc) {
		case 0:
			return "com.teltario.asusservice.aws";
		case 3:
			return "com.teltario.service.authentication.dbx";
		case 4:
			return "com.teltario.service.authentication.sd";
		case 6:
			return "com.teltario.asusservice.aae";
		case 7:
			return "oauth2: https://www.googleapis.com/auth/drive";
		case 8:
			return "com.teltario.service.authentication.bd";
		default:
			return null;
		}
	}
	
	/**
	 * Does nothing, and never calls the listener, unless an account of the source's type exists.
	 * Otherwise it sends request 10007, and the 20007 reply fills the device lists.
	 */
	public static void updateHomeBoxDevices(int webSrc, Context ctx, 
			WebServiceStub.HomeBoxDevicesListener listener) {
		if (isLogin(webSrc, ctx)) {
			Log.d("CFSFunctionProxy", "--- UpdateHomeBoxDevices ---");
			String source = convertSource(webSrc);
			String token = getTokenType(webSrc);
			Messenger Client = getClientMessenger();
			mHomeBoxDevicesListener = listener;
			sendEmptyCommand(ctx, Client, 10007, source, token);
		}
	}
	
	/**
	 * Stores the name and then starts an asynchronous token fetch for source 7 with it. getToken
	 * returns null until that fetch completes.
	 */
	public static void setGoogleAccountName(String name, Context ctx) {
		Log.w("CFSFunctionProxy", "SetGoogleAccountName : " + name);
		mGoogleAccount = name;
		getAuthToken(7, ctx);
	}
	
	public static String getGoogleAccountName() {
		Log.w("CFSFunctionProxy", "GetGoogleAccountName : " + mGoogleAccount);
		return mGoogleAccount;
	}
	
	/**
	 * Returns the name of the first account of the type, or "" when there is none or its name is
	 * null. Further accounts of the same type are ignored.
	 */
	private static String getAccountName(Context ctx, String cloudType) {
        AccountManager accountMgr= AccountManager.get(ctx);
        Account[] accounts = accountMgr.getAccountsByType(cloudType);
        if (accounts.length == 0) {
            return "";
        } else {
            if (accounts[0].name != null) {
                return accounts[0].name;
            } else {
                return "";
            }
        }
    }
	
	/**
	 * For source 7 this uses the name chosen through setGoogleAccountName rather than the first
	 * Google account on the device.
	 */
	private static String getAccount(Context ctx, String cloudType) {
		if (cloudType.equals("com.google")) {
			return mGoogleAccount;
		} else {
			return getAccountName(ctx, cloudType); 
		}
	}
	
	/**
	 * Names of all accounts for the source, in the order AccountManager returns them. It returns
	 * null, not an empty array, when there are none.
	 */
	public static String[] getAccountUserId(int webSrc, Context ctx) {
		String source = convertSource(webSrc);
		AccountManager accountMgr= AccountManager.get(ctx);
        Account[] accounts = accountMgr.getAccountsByType(source);
		int size = accounts.length;
	    if (size == 0) {
	        return null;
	    } else {
	    	String[] usrIds = new String[size];
	    	for (int i = 0; i < size; i++){
	    		usrIds[i] = accounts[i].name;
	    	}
	    	return usrIds;
	    }
	}
	
	/**
	 * Null until a successful 20007 reply. The list returned is the one taken from that reply, not
	 * a copy.
	 */
	public static List<String> getHomeBoxDevices() {
		return mHomeBoxDeviceNames;
	}
	
	/**
	 * Requires the device lists to be loaded and the index to be in range. The state maps to a
	 * drawable id as a string: 2 gives switch_btn_on, 4 gives switch_btn_off, and anything else,
	 * such as 3, gives switch_btn_unable.
	 */
	public static String getHomeBoxDeviceState(int index) {
		int state = mHomeBoxDeviceStates.get(index);
		switch (state) {
		case 2:
			return String.valueOf(R.drawable.switch_btn_on);
		case 4:
			return String.valueOf(R.drawable.switch_btn_off);
		default:
			return String.valueOf(R.drawable.switch_btn_unable);
		}
	}

	/**
	 * Compares against the string getHomeBoxDeviceState produces, so every state other than 2 or 4
	 * counts as disabled.
	 */
	public static boolean isHomeBoxDeviceEnable(String state) {
		return !state.equals(String.valueOf(R.drawable.switch_btn_unable));
	}
	
	public static void setHomeBoxDevice(String name) {
		Log.d("CFSFunctionProxy", "SetHomeBoxDevice : deivce name = " + name);
		// The selection is cleared first, so an empty name, an unknown name or unloaded lists all
		// leave the device id empty.
		mHBDeviceId = "";
		if (mHomeBoxDeviceIds == null || mHomeBoxDeviceNames == null) {
			return;
		}
		if (!name.equals("")) {
			// The first matching name wins, and its index is reused in the id list. For example,
			// names [A, B] with ids [x, y] and name "B" select y.
			for (int i = 0; i < mHomeBoxDeviceNames.size(); i++) { 
			      if (name.equals(mHomeBoxDeviceNames.get(i))) { 
			    	  mHBDeviceId = mHomeBoxDeviceIds.get(i); 
			    	  break;
			      }
			}
			Log.d("CFSFunctionProxy", "SetHomeBoxDevice : device Id = " + mHBDeviceId);
		}
	}

	/**
	 * Sends a request that carries only account fields. It silently does nothing when the
	 * application holds no cloud service Messenger, and a RemoteException is only logged. Setting
	 * replyTo routes the answer to ClientHandler.
	 */
	private static void sendEmptyCommand(Context ctx, Messenger Client, int what, String CloudType, String tokenType) {
        Message msg = Message.obtain(null, what);
        Messenger cfs = ((EPhotoAppImpl)ctx.getApplicationContext()).mCloudService;
        if(cfs != null){
            try{
                Bundle data = new Bundle();
                RequestModel requestModel = new RequestModel();
                requestModel.accountType = CloudType;
                requestModel.authTokenType = tokenType;
                requestModel.accountName = getAccount(ctx, CloudType);
                requestModel.deviceID = CloudType.equals("com.teltario.account.asusservice")? mHBDeviceId : "";
                data.putParcelable("requestdmodel", requestModel);
                msg.replyTo = Client;
                msg.setData(data);
                cfs.send(msg);
           }catch(RemoteException e){
                e.printStackTrace();
           }
        }
    }
	
	/**
	 * Works like sendEmptyCommand but also carries file ids. It is used for covers (10008) and for
	 * download URL refreshes (10014).
	 */
	private static void getFileDataCommend(Context ctx, Messenger Client, int what, String CloudType, String tokenType, ArrayList<Integer> fileIds) {
		Message msg = Message.obtain(null, what);
        Messenger cfs = ((EPhotoAppImpl)ctx.getApplicationContext()).mCloudService;
        if(cfs != null){
            try{
                Bundle data = new Bundle();
                RequestModel requestModel = new RequestModel();
                requestModel.accountType = CloudType;
                requestModel.authTokenType = tokenType;
                requestModel.accountName = getAccount(ctx, CloudType);
                requestModel.fileIdList = fileIds;
                Log.d("CFSFunctionProxy", "list = " + fileIds);
                requestModel.deviceID = CloudType.equals("com.teltario.account.asusservice")? mHBDeviceId : "";
                data.putParcelable("requestdmodel", requestModel);
                msg.setData(data);
                msg.replyTo = Client;
                cfs.send(msg);
           }catch(RemoteException e){
                e.printStackTrace();
           }
        }
	}
	
	/**
	 * Carries a single folder id, which the album sync callers parse from a String.
	 */
	private static void getFolderThumbnail(Context ctx, Messenger Client, int what, String CloudType, String tokenType, int folderId) {
		Message msg = Message.obtain(null, what);
        Messenger cfs = ((EPhotoAppImpl)ctx.getApplicationContext()).mCloudService;
        if(cfs != null){
            try{
                Bundle data = new Bundle();
                RequestModel requestModel = new RequestModel();
                requestModel.accountType = CloudType;
                requestModel.authTokenType = tokenType;
                requestModel.accountName = getAccount(ctx, CloudType);
                requestModel.folderID = folderId;
                requestModel.deviceID = CloudType.equals("com.teltario.account.asusservice")? mHBDeviceId : "";
                data.putParcelable("requestdmodel", requestModel);
                msg.setData(data);
                msg.replyTo = Client;
                cfs.send(msg);
           }catch(RemoteException e){
                e.printStackTrace();
           }
        }
	}
	
	/**
	 * Adds the package name and a target path: the Download folder under the external storage
	 * root, with a trailing slash. Only downloadRawFiles uses it.
	 */
	private static void sendDownloadFilesCommand(Context ctx, Messenger Client, int what, String CloudType, String tokenType, List<Integer> fileIds) {
		 Message msg = Message.obtain(null, what);
	        Messenger cfs = ((EPhotoAppImpl)ctx.getApplicationContext()).mCloudService;
	        if(cfs != null){
	            try{
	                Bundle data = new Bundle();
	                RequestModel requestModel;
	                requestModel = new RequestModel();
	                requestModel.accountType = CloudType;
	                requestModel.authTokenType = tokenType;
	                requestModel.accountName = getAccount(ctx, CloudType);
	                requestModel.deviceID = CloudType.equals("com.teltario.account.asusservice")? mHBDeviceId : "";
	                requestModel.packageName = "com.teltario.ephoto";
	                requestModel.downloadPath = Environment.getExternalStorageDirectory()+"/Download/";
	                requestModel.fileIdList = fileIds;
	                data.putParcelable("requestdmodel", requestModel);
	                msg.setData(data);
	                msg.replyTo = Client;
	                cfs.send(msg);
	           }catch(RemoteException e){
	                e.printStackTrace();
	           }
	        }
		
	}
	
	/**
	 * A static nested class, so it holds no outer instance and works only through the static
	 * fields. It dispatches on the reply code.
	 */
	@SuppressLint("HandlerLeak")
	private static class ClientHandler extends Handler {

		private String TAG = "Clienthandle";
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 20001:	// Image Completed
				ResponseModel responseDM_img = getResponseModel(msg);
				Log.d(TAG, "RESPONE IMG complete : result = " + responseDM_img.resultCode);
				// When the image reply has resultCode 803, the source is decoded from the account
				// and token type and that account is marked not syncable. The image listener is
				// not called on this path but is still cleared below.
				if(responseDM_img.resultCode == 803){
					int webSrc = revertSource(responseDM_img.accountType, responseDM_img.authTokenType);
					String accountName = responseDM_img.accountName;
					LogFunction.setSyncable(CloudUtils.getSrcStringBySrcInt(webSrc), sContext,
	        				accountName, false);
				} else {
					// Every other result, including -1 from a missing model, is reported as
					// SYNC_RESULT_SUCCESS.
					if (mSyncImageListener != null) {
						mSyncImageListener.onSyncDone(MediaSet.SYNC_RESULT_SUCCESS);
					}

				}
				mSyncImageListener = null;
				break;
			case 20002: // Video completed
				ResponseModel responseDM_video = getResponseModel(msg);
				Log.d(TAG, "RESPONE VIDEO complete : result = " + responseDM_video.resultCode);
				// The video result code is only logged; the listener always receives success.
				if (mSyncVideoListener != null) {
					mSyncVideoListener.onSyncDone(MediaSet.SYNC_RESULT_SUCCESS);
				}
				mSyncVideoListener = null;
				break;
			case 20006:	// login complete
				// The reply is ignored when no context was stored. Otherwise the home box list is
				// refreshed before the result is checked, so the refresh runs on failure too.
				if (sContext != null) {
					((EPhotoAppImpl)sContext.getApplicationContext()).updateHomeBoxList();
					ResponseModel response = getResponseModel(msg);
					// set pref
					if (response.resultCode == 1) {
						// Only resultCode 1 sets the syncable flag and notifies listeners. For
						// example, account type "com.google" decodes to source 7, so only
						// listeners whose getType is 7 fire.
						int webSrc = revertSource(response.accountType, response.authTokenType);
						Log.d(TAG, "CFS Login " + webSrc + " Success");
						String accountName = response.accountName;
						LogFunction.setSyncable(CloudUtils.getSrcStringBySrcInt(webSrc), sContext,
		        				accountName, true);
						// callback to caller
						if (mLoginListeners != null) {
							for (LoginListener listener : mLoginListeners) {
								if (listener.getType() == webSrc) {
									listener.onLogin();
								}
							}
						}
					}
				}
				break;
			case 20007:	// home box device list received
				ResponseModel response = getResponseModel(msg);
				// On success all three lists are replaced together, which keeps their indices
				// aligned. The listener is called on both paths.
				if (response.resultCode == 1) {
					mHomeBoxDeviceIds = response.deviceIDList;
					mHomeBoxDeviceNames = response.deviceNameList;
					mHomeBoxDeviceStates = response.deviceStateList;
					if (mHomeBoxDevicesListener != null) {
						mHomeBoxDevicesListener.onUpdateDone();
					}
					Log.d(TAG, "Get HomeBox Device - size = " + mHomeBoxDeviceIds.size());
					if (mHomeBoxDeviceIds.size() > 0) {
						Log.d(TAG, "Get HomeBox Device - state = " + mHomeBoxDeviceStates.get(0));
					}
				} else {
					if (mHomeBoxDevicesListener != null) {
						mHomeBoxDevicesListener.onUpdateDone();
					}
				}
				mHomeBoxDevicesListener = null;
				break;
			case 20008:	// covers downloaded by file id
				ResponseModel responseDM_img_fileid = getResponseModel(msg);
				Log.d(TAG, "DOWNLOAD_IMG_VIA_FILEID result : " + responseDM_img_fileid.resultCode);
				// Only resultCode 5 completes the cover sync. Any other result leaves the listener
				// in place, so a later reply with 5 can still report.
				if (responseDM_img_fileid.resultCode == 5) {
					if (mSyncCoverListener != null) {
						mSyncCoverListener.onSyncDone(MediaSet.SYNC_RESULT_SUCCESS);
					}
					mSyncCoverListener = null;
				}
				break;
			case 20011:	// album images downloaded by folder id
				ResponseModel responseDM_img_folderId = getResponseModel(msg);
				Log.d(TAG, "DOWNLOAD_IMG_VIA_FOLDERID result : " + responseDM_img_folderId.resultCode);
				if (responseDM_img_folderId.resultCode == 5) {
					if (mSyncAlbumImageListener != null) {
						mSyncAlbumImageListener.onSyncDone(MediaSet.SYNC_RESULT_SUCCESS);
					}
					mSyncAlbumImageListener = null;
				}
				break;
			case 20012:	// album videos downloaded by folder id
				ResponseModel responseDM_video_folderId = getResponseModel(msg);
				Log.d(TAG, "DOWNLOAD_VIDEO_VIA_FOLDERID result : " + responseDM_video_folderId.resultCode);
				if (responseDM_video_folderId.resultCode == 5) {
					if (mSyncAlbumVideoListener != null) {
						mSyncAlbumVideoListener.onSyncDone(MediaSet.SYNC_RESULT_SUCCESS);
					}
					mSyncAlbumVideoListener = null;
				}
				break;
			case 20014:	// download urls updated
			    ResponseModel responseDM_img_download = getResponseModel(msg);
                Log.d(TAG, "RESPONE_URI result : " + responseDM_img_download.resultCode);
                // The broadcast is sent whatever the result. The oldest queued listener is then
                // woken; with an empty queue, poll returns null and nothing is called.
                Intent intent = new Intent("com.teltario.ephoto.urlupdated");
                sContext.sendBroadcast(intent);
                GetDownloadLinkListener listener =  mDownloadListenerQ.poll();
                if (listener != null) {
                	listener.onGot();
                }
			    break;
			case 20015:	// raw file download finished
				Log.d(TAG, "DOWNLOAD RAWFILE completed !!");
				ResponseModel responseDM = getResponseModel(msg);
				Intent i = new Intent("asus.intent.action.DOWNLOAD_FINISH");
				// The "download.result" extra is true only for resultCode 1.
				if(responseDM.resultCode == 1){
					i.putExtra("download.result", true);
				}else{
					i.putExtra("download.result", false);
				}
				sContext.sendBroadcast(i);
				break;
			// Unknown codes fall through to the Handler default.
			default:
				super.handleMessage(msg);
			}
		}
	}

	/**
	 * Stores the context so the 20006 reply can set syncable flags and refresh the home box list.
	 * The outcome is reported only through LoginListeners.
	 */
	public static void login(int webSrc, Context ctx) {
		String source = convertSource(webSrc);
		String token = getTokenType(webSrc);
		Messenger Client = getClientMessenger();
		sContext = ctx;
		sendEmptyCommand(ctx, Client, 10006, source, token);
	}
	
	/**
	 * "Logged in" here means only that AccountManager holds at least one account of the type;
	 * token validity is not checked.
	 */
	public static boolean isLogin(int webSrc, Context ctx) {
		String source = convertSource(webSrc);
		AccountManager accountMgr= AccountManager.get(ctx);
        Account[] accounts = accountMgr.getAccountsByType(source);
		return accounts.length > 0;
	}
	
	/**
	 * Reads the flag keyed by source and account name, defaulting to false. If the flag is set but
	 * no account of the type exists, LogFunction.setSyncable is asked to clear it and false is
	 * returned.
	 */
	public static boolean isSyncable(int webSrc, String accountName, Context ctx) {
		mSyncablePref = ctx.getSharedPreferences("syncable.pref", Context.MODE_PRIVATE);
		boolean syncable = mSyncablePref.getBoolean(CloudUtils.createSyncableKey(webSrc, accountName), false);
		boolean isLogin = isLogin(webSrc, ctx);
		if (!isLogin && syncable) {
			LogFunction.setSyncable(CloudUtils.getSrcStringBySrcInt(webSrc), ctx,
					accountName, false);
			syncable = false;
		}
		return syncable;
	}
	
	/**
	 * commit writes synchronously, so a later isSyncable call reads the new value.
	 */
	public static void setSyncable(int webSrc, String accountName, boolean syncable, Context ctx) {
			mSyncablePref = ctx.getSharedPreferences("syncable.pref", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mSyncablePref.edit();
			editor.putBoolean(CloudUtils.createSyncableKey(webSrc, accountName), syncable);
			editor.commit();
	}
	
	public static void startSyncImage(int webSrc, Context ctx,
			WebServiceStub.SyncServiceListener listener) {
		String source = convertSource(webSrc);
		String token = getTokenType(webSrc);
		Messenger Client = getClientMessenger();
		// Stored because the 803 branch of the image reply uses sContext.
		sContext = ctx;
		mSyncImageListener = listener;
		sendEmptyCommand(ctx, Client, 10001, source, token);
		Log.i("CFSFunctionProxy", "CFS startSyncImage : source = " + source + ", token = " + token);
	}

	public static void startSyncVideo(int webSrc, Context ctx,
			WebServiceStub.SyncServiceListener listener) {
		String source = convertSource(webSrc);
		String token = getTokenType(webSrc);
		Messenger Client = getClientMessenger();
		sContext = ctx;
		mSyncVideoListener = listener;
		sendEmptyCommand(ctx, Client, 10002, source, token);
		Log.i("CFSFunctionProxy", "CFS startSyncVideo : source = " + source + ", token = " + token);
	}
	
	public static void startSyncCovers(int webSrc, Context ctx, ArrayList<Integer> fileIds,
			WebServiceStub.SyncServiceListener listener) {
		String source = convertSource(webSrc);
		String token = getTokenType(webSrc);
		Messenger Client = getClientMessenger();
		// Does not set sContext, and replaces any cover listener that is still pending.
		mSyncCoverListener = listener;
		getFileDataCommend(ctx, Client, 10008, source, token, fileIds);
		Log.i("CFSFunctionProxy", "CFS startSyncCovers : source = " + source + ", token = " + token);
	}
	
	public static void startSyncAlbumImage(int webSrc, Context ctx, String folderId,
			WebServiceStub.SyncServiceListener listener) {
		String source = convertSource(webSrc);
		String token = getTokenType(webSrc);
		Messenger Client = getClientMessenger();
		mSyncAlbumImageListener = listener;
		// Integer.valueOf throws NumberFormatException for a non-numeric folderId before any
		// request is sent.
		getFolderThumbnail(ctx, Client, 10011, source, token, Integer.valueOf(folderId));
		Log.i("CFSFunctionProxy", "CFS startSyncAlbumImage : source = " + source + ", token = " + token);
	}
	
	public static void startSyncAlbumVideo(int webSrc, Context ctx, String folderId,
			WebServiceStub.SyncServiceListener listener) {
		String source = convertSource(webSrc);
		String token = getTokenType(webSrc);
		Messenger Client = getClientMessenger();
		mSyncAlbumVideoListener = listener;
		getFolderThumbnail(ctx, Client, 10012, source, token, Integer.valueOf(folderId));
		Log.i("CFSFunctionProxy", "CFS startSyncAlbumVideo : source = " + source + ", token = " + token);
	}
	
	/**
	 * The reply comes back as 20014. To learn when it arrives, register one
	 * GetDownloadLinkListener per call through setDownloadListener, in the same order. sContext is
	 * set because that reply broadcasts.
	 */
	public static void updateCFSUrl(int webSrc, Context ctx, ArrayList<Integer> fileIds) {
		Log.w("CFSFunctionProxy", "CFS updateCFSUrl : id = " + fileIds);
		String source = convertSource(webSrc);
		String token = getTokenType(webSrc);
		Messenger Client = getClientMessenger();
		sContext = ctx;
		getFileDataCommend(ctx, Client, 10014, source, token, fileIds);
	}
	
	/**
	 * Files go to the external Download folder. Completion is reported only by the DOWNLOAD_FINISH
	 * broadcast.
	 */
	public static void downloadRawFiles(int webSrc, Context ctx, ArrayList<Integer> fileIds) {
		Log.w("CFSFunctionProxy", "CFS downloadRawFiles : id = " + fileIds);
		String source = convertSource(webSrc);
		String token = getTokenType(webSrc);
		Messenger Client = getClientMessenger();
		sContext = ctx;
		sendDownloadFilesCommand(ctx, Client, 10015, source, token, fileIds);
	}

	/**
	 * Clears the token and then, for each account of the type whose name equals mGoogleAccount,
	 * requests a token. It waits for the result on a new thread because
	 * AccountManagerFuture.getResult blocks. With notifyAuthFailure false, no notification is
	 * posted. A result that needs user action carries no KEY_AUTHTOKEN, so the token stays null.
	 */
	private static void getAuthToken(int webSrc, Context ctx) {
		Log.w("CFSFunctionProxy", "--- GetAuthToken ---");
		mAuthToken = null;
		sContext = ctx;
		final AccountManager accountMgr = AccountManager.get(ctx);
		Account[] accounts = accountMgr.getAccountsByType(convertSource(webSrc));
		for (Account acc : accounts) {
			if (acc.name.equals(mGoogleAccount)) {
				final AccountManagerFuture<Bundle> future = accountMgr.getAuthToken(acc,
						getTokenType(webSrc), null, false, null, null);
				Thread getTokenThread = new Thread() {
					public void run() {
						try {
							mAuthToken = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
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
	 * May be null before the getAuthToken thread finishes, or after that thread fails.
	 */
	public static String getToken() {
		return mAuthToken;
	}
	
	/**
	 * Appended to the FIFO, where each 20014 reply polls one listener.
	 */
	public static void setDownloadListener(GetDownloadLinkListener listener) {
		mDownloadListenerQ.add(listener);
	}

	/**
	 * Listeners are checked against the source decoded from each successful 20006 reply.
	 */
	public static void setLoginListener(LoginListener listener) {
		mLoginListeners.add(listener);
	}
	
	/**
	 * Loads the supported list once from the provider. Source 6 matches only an entry with the
	 * same account type and the name "homecloud", while sources other than 0 and 6 match on
	 * account type alone.
	 */
	public static boolean isSourceSupport(int webSrc, Context ctx) {
		if (mSupportList == null) {
			mSupportList = getAvalibleCloud(ctx);
		}
		String srcString = convertSource(webSrc);
		for (CFSCloudType cloud : mSupportList) {
			if (srcString.equals(cloud.getAccountType())) {
				// asus service sources share one account type, so the cloud name decides
				if ( (webSrc == 0 && 
						cloud.getName().equals("webstorage")) ||
					 (webSrc == 6 && 
						cloud.getName().equals("homecloud")) ||
					 (webSrc != 0 && webSrc != 6) ){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Builds one CFSCloudType from columns 0 and 1 of each row. A null cursor gives an empty list,
	 * and an SQLiteException is logged before an empty list is returned. The cursor is closed in
	 * finally on both paths.
	 */
	public static List<CFSCloudType> getAvalibleCloud(Context ctx) {
		Cursor cur = null;
		final Uri uri = Uri.parse("content://com.teltario.service.account.clouds/available");
		try {
			cur = ctx.getContentResolver().query(uri, null, null, null, null);
			ArrayList<CFSCloudType> result = new ArrayList<CFSCloudType>();
			if (cur != null) {
				while (cur.moveToNext()) {
					result.add(new CFSCloudType(cur.getString(0), cur.getString(1)));
				}
			}
			return result;
		} catch (SQLiteException ignore) {
			ignore.printStackTrace();
		} finally {
			Utils.closeSilently(cur);
		}

		return new ArrayList<CFSCloudType>();
	}

	/**
	 * Called once per 20014 reply, in the order listeners were registered.
	 */
	public interface GetDownloadLinkListener {
		void onGot();
	}

}
