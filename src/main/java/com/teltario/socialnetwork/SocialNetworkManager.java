/*
 * Binds the app to a separate social-network service over Android IPC and turns that service's
 * asynchronous results into calls on registered listener objects. getSocialNetworkManager creates
 * or reuses one shared instance and picks the service package. It then either binds once or starts
 * a retry runnable that tries once a second, up to ten times. When the connection arrives, a
 * version handshake decides the outcome: if it passes, the manager counts as bound and registers
 * its callback stub with the service, and either way the bound listeners are told. Each public
 * request method checks the bound flag, validates source and account, registers its listener and
 * forwards to the binder; the service answers later through the stub, which fans each result out
 * under mLock to the matching listener list.
 */
package com.teltario.socialnetwork;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.teltario.socialnetwork.callback.ISocialNetworkManagerCallback;
import com.teltario.socialnetwork.callback.PostResponse;
import com.teltario.socialnetwork.callback.UpdateResponse;
import com.teltario.socialnetwork.constants.SocialNetworkSource;
import com.teltario.socialnetwork.model.SocialNetworkException;
import com.teltario.socialnetwork.model.SocialNetworkJob;
import com.teltario.socialnetwork.model.SocialNetworkListener;
import com.teltario.socialnetwork.model.SocialNetworkListener.OnBookmarkJobListener;
import com.teltario.socialnetwork.model.SocialNetworkListener.OnCheckinListener;
import com.teltario.socialnetwork.model.SocialNetworkListener.OnCommentAddListener;
import com.teltario.socialnetwork.model.SocialNetworkListener.OnCommentReplyAddListener;
import com.teltario.socialnetwork.model.SocialNetworkListener.OnFollowGroupPostListener;
import com.teltario.socialnetwork.model.SocialNetworkListener.OnJobsUpdateListener;
import com.teltario.socialnetwork.model.SocialNetworkListener.OnLikeListener;
import com.teltario.socialnetwork.model.SocialNetworkListener.OnLoginListener;
import com.teltario.socialnetwork.model.SocialNetworkListener.OnLogoutListener;
import com.teltario.socialnetwork.model.SocialNetworkListener.OnMuteListener;
import com.teltario.socialnetwork.model.SocialNetworkListener.OnNearPlaceUpdateListener;
import com.teltario.socialnetwork.model.SocialNetworkListener.OnPostListener;
import com.teltario.socialnetwork.model.SocialNetworkListener.OnRePlurkListener;
import com.teltario.socialnetwork.model.SocialNetworkListener.OnServiceBoundListener;
import com.teltario.socialnetwork.model.SocialNetworkListener.OnTimeLineUpdateListener;
import com.teltario.socialnetwork.model.SocialNetworkListener.OnUpdateListener;
import com.teltario.socialnetwork.model.SocialNetworkLocation;
import com.teltario.socialnetwork.model.SocialNetworkMessage;
import com.teltario.socialnetwork.model.SocialNetworkObserver.ImageDownloadedObserver;
import com.teltario.socialnetwork.model.SocialNetworkObserver.OnAvatorDownloadedObserver;
import com.teltario.socialnetwork.model.SocialNetworkObserver.OnCoverDownloadedObserver;
import com.teltario.socialnetwork.model.SocialNetworkObserver.OnPhotoDownloadedObserver;
import com.teltario.socialnetwork.model.SocialNetworkObserver.OnStreamPhotoDownloadedObserver;
import com.teltario.socialnetwork.model.SocialNetworkSourceException;
import com.teltario.socialnetwork.model.Version;
import com.teltario.socialnetwork.model.parcelable.ParcelableSocialNetworkMessage;
import com.teltario.socialnetwork.parameter.limitation.CommentTimeLimitation;
import com.teltario.socialnetwork.parameter.limitation.PhotoTimeLimitation;
import com.teltario.socialnetwork.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class SocialNetworkManager {
	// ////////////////////////////////////////////////////////////
	// MEMBERS AND METHODS FOR VERSION
	public static final Version VERSION_OBJECT = VersionControlManager.VERSION_MAP.get(4);
	/**
	 * Compared with the server's code by VersionControlManager during the handshake in
	 * onServiceConnected; VERSION_OBJECT itself is what gets sent to the service.
	 */
	public static final int VERSION_CODE = VERSION_OBJECT.mVersionCode;
	/** Version name. */
	public static final String VERSION = VERSION_OBJECT.mVersionName;	
	// ////////////////////////////////////////////////////////////

	// ////////////////////////////////////////////////////////////
	// MEMBERS AND METHODS FOR MULTIPLE ACCOUNTS
	public static int ADD_TO_STACK = 161; 		// 0x000000A1
	/**
	 * Both values are public and not final; the download methods read ADD_TO_STACK at call time,
	 * so reassigning it changes what they send to the service.
	 */
	public static int REMOVE_FROM_STACK = 160;	// 0x000000A0
	// ////////////////////////////////////////////////////////////

	private static SocialNetworkManager sSocialNetworkManager;
	/**
	 * True only after onServiceConnected has accepted the server's version. Every request method
	 * tests it first and throws when it is false, and the retry runnable stops binding once it is
	 * set. Cleared on disconnect and in release().
	 */
	private boolean isBound = false;
	/**
	 * Read only in onServiceDisconnected: while it is false, a lost connection starts a new retry
	 * loop through bindServiceByRunnable.
	 */
	private boolean isUnboundByUser = false;
	/**
	 * Counts bind attempts made by serviceBindRunnable since bindServiceByRunnable last reset it
	 * to 0. At 10 the runnable reports failure and stops reposting, and
	 * registerOnServiceBoundListener also reads 10 as the loop having given up.
	 */
	private int bindTryingTime = 0;
	/**
	 * Set when a login request is sent and cleared by any login result or a send failure. This lets
	 * a disconnect in between report a failure to login listeners.
	 */
	private boolean isLoginProcessing = false;
	/**
	 * Guards the listener lists, and isLoginProcessing inside onLoginBehavier. Each fan-out holds
	 * it while calling listeners, and the register and unregister methods take it around the add
	 * or remove. Java monitors are reentrant, so a listener can unregister itself from inside its
	 * own callback on the same thread.
	 */
	private Object mLock = new Object();
	/**
	 * Package that holds the service; this value is used until setBindPackage replaces it with an
	 * explicit name or an installed fallback. bindSocialNetworkService always binds to this field,
	 * not to its own argument.
	 */
	private String bindServicePackage = "com.teltario.server.snm";
	
	// Listeners
	private List<OnServiceBoundListener> mServiceBoundListenerList = null;
	/**
	 * A null list means no listener of that kind. Every dispatch path tests for null or empty
	 * first and drops the result. Lists that have a register method here are created by its check
	 * method on first use, and releaseListeners sets all of them back to null.
	 */
	private List<OnLoginListener> mLoginListenerList = null;
	private List<OnLogoutListener> mLogoutListenerList = null;
	private List<OnUpdateListener> mUpdateListenerList = null;
	private List<OnPostListener> mPostListenerList = null;
	private List<OnLikeListener> mLikeListenerList = null;
	private List<OnMuteListener> mMuteListenerList = null;
	private List<OnRePlurkListener> mRePlurkListenerList = null;
	private List<OnBookmarkJobListener> mBookmarkJobListener = null;
	private List<OnFollowGroupPostListener> mFollowGroupPostListener = null;
	private List<OnNearPlaceUpdateListener> mNearPlaceUpdateListenerList = null;
	private List<OnJobsUpdateListener> mJobsUpdateListenerList = null;
	private List<OnCheckinListener> mCheckinListenerList = null;
	private OnCommentReplyAddListener mOnCommentReplyAddListener = null;
	private List<OnCommentAddListener> mCommentAddListenerList = null;
	private List<OnTimeLineUpdateListener> mTimeLineUpdateListener = null;
	
	// Observer
	private List<ImageDownloadedObserver> mImageDownloadedObserverList = null;
	
	/**
	 * Proxy to the remote service, set in onServiceConnected and cleared on disconnect or release.
	 * It can be non-null while isBound is false, when the handshake rejected the server's version,
	 * which is why release() tests both.
	 */
	private ISocialNetworkManager mISocialNetworkManager;

	// ISocialNetworkManagerCallback

	private ISocialNetworkManagerCallback mISocialNetworkManagerCallback = new ISocialNetworkManagerCallback.Stub() {

		// interface OnLoginListener
		@Override
		public void onSocialCB00000001(int socialNetworkSource, String accountName, int returnState) throws RemoteException {
			// Login results share onLoginBehavier with the disconnect path in mServiceConnection,
			// so both clear isLoginProcessing the same way.
			onLoginBehavier(socialNetworkSource, accountName, returnState);
		}

		// interfaceOnLogoutListener
		@Override
		public void onSocialCB00000002(int socialNetworkSource, String accountName, int returnState) throws RemoteException {
			// Like every fan-out in this stub, this holds mLock across the listener calls. It
			// walks the list from the last element down, so the newest registration hears first,
			// and a listener that removes itself mid-loop does not shift the ones still to be
			// called.
			synchronized (mLock) {
				if (mLogoutListenerList == null || mLogoutListenerList.size() <= 0) {
					return;
				}

				// A returnState of 1 is the only success value in all the callbacks here; any
				// other value is handed unchanged to the failure method so listeners can inspect
				// it.
				if (returnState == 1) {
					for (int i = mLogoutListenerList.size() - 1; i >= 0; i--) {
						if (mLogoutListenerList.get(i) != null) {
							mLogoutListenerList.get(i).onLogoutSuccess(socialNetworkSource, accountName);
						}
					}
				} else {
					for (int i = mLogoutListenerList.size() - 1; i >= 0; i--) {
						if (mLogoutListenerList.get(i) != null) {
							mLogoutListenerList.get(i).onLogoutFailure(socialNetworkSource, accountName, returnState);
						}
					}
				}
			}
		}

		// interface OnUpdateListener
		@Override
		public void onSocialCB00000003(int socialNetworkSource, int updateListenerType, int returnState, UpdateResponse updateResponse) throws RemoteException {
			synchronized (mLock) {
				if (mUpdateListenerList == null || mUpdateListenerList.size() <= 0) {
					return;
				}

				// Source 503 skips the success and failure split: onFinishUpdate gets the
				// UpdateResponse whole and returnState is not consulted at all.
				if (socialNetworkSource == 503) {// this source returns a single response.
					for (int i = mUpdateListenerList.size() - 1; i >= 0; i--) {
						if (mUpdateListenerList.get(i) != null) {
							mUpdateListenerList.get(i).onFinishUpdate(updateListenerType, updateResponse);
						}
					}
				} else {
					if (returnState == 1) {
						for (int i = mUpdateListenerList.size() - 1; i >= 0; i--) {
							if (mUpdateListenerList.get(i) != null) {
								mUpdateListenerList.get(i).onUpdateSuccess(socialNetworkSource, updateListenerType);
							}
						}
					} else {
						for (int i = mUpdateListenerList.size() - 1; i >= 0; i--) {
							if (mUpdateListenerList.get(i) != null) {
								mUpdateListenerList.get(i).onUpdateFailure(socialNetworkSource, updateListenerType, returnState);
							}
						}
					}
				}
			}
		}

		// interface OnPostListener
		@Override
		public void onSocialCB00000004(int socialNetworkSource, int postListenerType, String segment, int returnState, PostResponse postResponse) throws RemoteException {
			synchronized (mLock) {
				if (mPostListenerList == null || mPostListenerList.size() <= 0) {
					return;
				}

				// Source 503 again takes its own path, but here a null postResponse means no
				// listener is called at all, neither success nor failure.
				if (socialNetworkSource == 503) {// this source returns a postResponse.
					if (postResponse != null) {
						for (int i = mPostListenerList.size() - 1; i >= 0; i--) {
							if (mPostListenerList.get(i) != null) {
								mPostListenerList.get(i).onFinishPost(postListenerType, postResponse);
							}
						}
					}
				} else {
					if (returnState == 1) {
						for (int i = mPostListenerList.size() - 1; i >= 0; i--) {
							if (mPostListenerList.get(i) != null) {
								// On success the segment string from the service is handed to
								// listeners untouched; on failure it is not passed.
								mPostListenerList.get(i).onPostSuccess(socialNetworkSource, postListenerType, segment);
							}
						}
					} else {
						for (int i = mPostListenerList.size() - 1; i >= 0; i--) {
							if (mPostListenerList.get(i) != null) {
								mPostListenerList.get(i).onPostFailure(socialNetworkSource, postListenerType, returnState);
							}
						}
					}
				}
			}
		}

		// interface OnLikeListener, OnMuteListener, OnRePlurkListener ,OnBookmarkJobListener
		// OnFollowGroupPostListener
		@Override
		public void onSocialCB00000005(int socialNetworkSource, int type, String id, int booleanListenerType, int returnState, //
				boolean value) throws RemoteException {
			// Routes one shared boolean-result callback to five listener lists by
			// booleanListenerType. The four codes 769, 770, 771 and 776 all go to like listeners,
			// which receive the code so they can tell them apart; 772 through 775 each map to one
			// other list. Any other code is dropped without notice.
			switch (booleanListenerType) {
				case 769:
				case 770:
				case 771:
				case 776:
					onLikeListenerBehavior(socialNetworkSource, type, id, booleanListenerType, returnState, value);
					break;
				case 772:
					onMuteListenerBehavior(socialNetworkSource, type, id, returnState, value);
					break;
				case 773:
					onRePlurkListenerBehavior(socialNetworkSource, type, id, returnState, value);
					break;
				case 774:
					onBookmarkJobListenerBehavior(socialNetworkSource, type, id, returnState, value);
					break;
				case 775:
					onFollowGroupPostListenerBehavior(socialNetworkSource, type, id, returnState, value);
					break;
				default:
					break;
			}
		}

		// interface OnLikeListener
		private void onLikeListenerBehavior(int socialNetworkSource, int type, String id, int booleanListenerType, int returnState, //
				boolean value) {
			synchronized (mLock) {
				if (mLikeListenerList == null || mLikeListenerList.size() <= 0) {
					return;
				}

				// On failure only the source, the code and returnState reach the listener; type,
				// id and value are forwarded only on success.
				if (returnState == 1) {
					for (int i = mLikeListenerList.size() - 1; i >= 0; i--) {
						if (mLikeListenerList.get(i) != null) {
							mLikeListenerList.get(i).onLikeSuccess(socialNetworkSource, type, id, booleanListenerType, value);
						}
					}
				} else {
					for (int i = mLikeListenerList.size() - 1; i >= 0; i--) {
						if (mLikeListenerList.get(i) != null) {
							mLikeListenerList.get(i).onLikeFailure(socialNetworkSource, booleanListenerType, returnState);
						}
					}
				}
			}
		}

		// interface OnMuteListener
		private void onMuteListenerBehavior(int socialNetworkSource, int type, String id, int returnState, //
				boolean value) {
			synchronized (mLock) {
				if (mMuteListenerList == null || mMuteListenerList.size() <= 0) {
					return;
				}

				// Same success rule as the other boolean results; failure forwards just the source
				// and returnState.
				if (returnState == 1) {
					for (int i = mMuteListenerList.size() - 1; i >= 0; i--) {
						if (mMuteListenerList.get(i) != null) {
							mMuteListenerList.get(i).onMuteSuccess(socialNetworkSource, type, id, value);
						}
					}
				} else {
					for (int i = mMuteListenerList.size() - 1; i >= 0; i--) {
						if (mMuteListenerList.get(i) != null) {
							mMuteListenerList.get(i).onMuteFailure(socialNetworkSource, returnState);
						}
					}
				}
			}
		}

		// interface OnRePlurkListener
		private void onRePlurkListenerBehavior(int socialNetworkSource, int type, String id, int returnState, //
				boolean value) {
			synchronized (mLock) {
				if (mRePlurkListenerList == null || mRePlurkListenerList.size() <= 0) {
					return;
				}

				// Success carries type, id and the boolean value back so the listener can match it
				// to the item it acted on.
				if (returnState == 1) {
					for (int i = mRePlurkListenerList.size() - 1; i >= 0; i--) {
						if (mRePlurkListenerList.get(i) != null) {
							mRePlurkListenerList.get(i).onRePlurkSuccess(socialNetworkSource, type, id, value);
						}
					}
				} else {
					for (int i = mRePlurkListenerList.size() - 1; i >= 0; i--) {
						if (mRePlurkListenerList.get(i) != null) {
							mRePlurkListenerList.get(i).onRePlurkFailure(socialNetworkSource, returnState);
						}
					}
				}
			}
		}
		
		// interface OnBookmarkJobListener
		private void onBookmarkJobListenerBehavior(int socialNetworkSource, int type, String id, int returnState, //
				boolean value){
			synchronized (mLock) {
				if (mBookmarkJobListener == null || mBookmarkJobListener.size() <= 0) {
					return;
				}

				// Bookmark results use the same split as the other boolean callbacks, on their own
				// list.
				if (returnState == 1) {
					for (int i = mBookmarkJobListener.size() - 1; i >= 0; i--) {
						if (mBookmarkJobListener.get(i) != null) {
							mBookmarkJobListener.get(i).onBookmarkSuccess(socialNetworkSource, type, id, value);
						}
					}
				} else {
					for (int i = mBookmarkJobListener.size() - 1; i >= 0; i--) {
						if (mBookmarkJobListener.get(i) != null) {
							mBookmarkJobListener.get(i).onBookmarkFailure(socialNetworkSource, returnState);
						}
					}
				}
			}
		}
		
		// interface OnFollowGroupPostListener
		private void onFollowGroupPostListenerBehavior(int socialNetworkSource, int type, String id, int returnState, //
				boolean value){
			synchronized (mLock) {
				if (mFollowGroupPostListener == null || mFollowGroupPostListener.size() <= 0) {
					return;
				}

				// Follow results follow the same pattern; a null list from release() makes this a
				// no-op.
				if (returnState == 1) {
					for (int i = mFollowGroupPostListener.size() - 1; i >= 0; i--) {
						if (mFollowGroupPostListener.get(i) != null) {
							mFollowGroupPostListener.get(i).onFollowGroupPostSuccess(socialNetworkSource, type, id, value);
						}
					}
				} else {
					for (int i = mFollowGroupPostListener.size() - 1; i >= 0; i--) {
						if (mFollowGroupPostListener.get(i) != null) {
							mFollowGroupPostListener.get(i).onFollowGroupPostFailure(socialNetworkSource, returnState);
						}
					}
				}
			}
		}
		
		// interface OnNearPlaceUpdateListener
		@Override
		public void onSocialCB00000006(int socialNetworkSource, int returnState,//
						double searchLat, double searchLng, List<SocialNetworkLocation> locationList) 
							throws RemoteException {
			synchronized (mLock) {
				if (mNearPlaceUpdateListenerList == null || mNearPlaceUpdateListenerList.size() <= 0) {
					return;
				}

				// Success needs both returnState 1 and a non-null list; a success state with a
				// null list goes to onNearPlaceGetFailure carrying returnState 1. The search
				// coordinates are forwarded on both outcomes.
				if (returnState == 1 && locationList != null) {
					for (int i = mNearPlaceUpdateListenerList.size() - 1; i >= 0; i--) {
						if (mNearPlaceUpdateListenerList.get(i) != null) {
							mNearPlaceUpdateListenerList.get(i).onNearPlaceGetSuccess(socialNetworkSource,searchLat,searchLng,
									locationList);
						}
					}
				} else {
					for (int i = mNearPlaceUpdateListenerList.size() - 1; i >= 0; i--) {
						if (mNearPlaceUpdateListenerList.get(i) != null) {
							mNearPlaceUpdateListenerList.get(i).onNearPlaceGetFailure(socialNetworkSource,searchLat,searchLng,
									returnState);
						}
					}
				}
			}
		}

		// interface OnJobsUpdateListener
		@Override
		public void onSocialCB00000007(int socialNetworkSource, int returnState,
									List<SocialNetworkJob> jobList) throws RemoteException {
			synchronized(mLock){
				if (mJobsUpdateListenerList == null || mJobsUpdateListenerList.size() <= 0) {
					return;
				}
				// Same rule as the near-place results: returnState 1 with a null jobList is
				// delivered through onJobsGetFailure with a state of 1.
				if(returnState == 1 && jobList != null){
					for(int i = mJobsUpdateListenerList.size() - 1 ; i >= 0 ; i--){
						if(mJobsUpdateListenerList.get(i) != null){
							mJobsUpdateListenerList.get(i).onJobsGetSuccess(socialNetworkSource, jobList);
						}
					}
				}else{
					for(int i = mJobsUpdateListenerList.size() - 1 ; i >= 0 ; i--){
						if(mJobsUpdateListenerList.get(i) != null){
							mJobsUpdateListenerList.get(i).onJobsGetFailure(socialNetworkSource, returnState);
						}
					}
				}
			}
		}

		// interface onCheckinListener
		@Override
		public void onSocialCB00000008(int socialNetworkSource, int returnState,//
								String postId) throws RemoteException {
			synchronized(mLock){
				if (mCheckinListenerList == null || mCheckinListenerList.size() <= 0) {
					return;
				}
				// A null postId turns a success state into a failure call, again passing
				// returnState 1 along.
				if(returnState == 1 && postId != null){
					for(int i = mCheckinListenerList.size() - 1 ; i >= 0 ; i--){
						if(mCheckinListenerList.get(i) != null){
							mCheckinListenerList.get(i).onCheckinSuccess(socialNetworkSource,postId);
						}
					}
				}else{
					for(int i = mCheckinListenerList.size() - 1 ; i >= 0 ; i--){
						if(mCheckinListenerList.get(i) != null){
							mCheckinListenerList.get(i).onCheckinFailure(socialNetworkSource,returnState);
						}
					}
				}
			}
		}

		// interface OnCommentAddListener
		@Override
		public void onSocialCB00000009(int socialNetworkSource, int commitAddListenerType, //
							int returnState) throws RemoteException {
			synchronized(mLock){
				if (mCommentAddListenerList == null || mCommentAddListenerList.size() <= 0) {
					return;
				}
				// Unlike the list-carrying callbacks, success here depends on returnState alone;
				// the listener type is forwarded on both outcomes.
				if(returnState == 1){
					for(int i = mCommentAddListenerList.size() - 1 ; i >= 0 ; i--){
						if(mCommentAddListenerList.get(i) != null){
							mCommentAddListenerList.get(i).onCommentAddSuccess(socialNetworkSource,commitAddListenerType);
						}
					}
				}else{
					for(int i = mCommentAddListenerList.size() - 1 ; i >= 0 ; i--){
						if(mCommentAddListenerList.get(i) != null){
							mCommentAddListenerList.get(i).onCommentAddFalure(socialNetworkSource,commitAddListenerType,
									returnState);
						}
					}
				}
			}
		}

		// interface OnTimeLineUpdateListener
		@Override
		public void onSocialCB00000010(int socialNetworkSource,
									   int updateListenerType,
									   List<ParcelableSocialNetworkMessage> pMessageList,
									   int returnState) throws RemoteException {
			synchronized(mLock){
				if (mTimeLineUpdateListener == null || mTimeLineUpdateListener.size() <= 0) {
					return;
				}
				// The parcelable wrappers are unwrapped into plain messages before the outcome is
				// checked, so a null or empty pMessageList yields an empty list, never null, on
				// success. Example: two parcelables give a list of two messages in the same order.
				List<SocialNetworkMessage> messageList = new ArrayList<SocialNetworkMessage>();
				if(pMessageList != null && !pMessageList.isEmpty()){
					for(ParcelableSocialNetworkMessage psnm : pMessageList){
						messageList.add( psnm.getSocialNetworkMessage() );
					}
				}
				if(returnState == 1){
					for(int i = mTimeLineUpdateListener.size() - 1 ; i >= 0 ; i--){
						if(mTimeLineUpdateListener.get(i) != null){
							mTimeLineUpdateListener.get(i).onTimeLineUpdateSuccess(socialNetworkSource, messageList);
						}
					}
				}else{
					for(int i = mTimeLineUpdateListener.size() - 1 ; i >= 0 ; i--){
						if(mTimeLineUpdateListener.get(i) != null){
							mTimeLineUpdateListener.get(i).onTimeLineUpdateFailure(socialNetworkSource, returnState);
						}
					}
				}
			}
		}

		// interface ImageDownloadedObserver
		@Override
		public void onSocialCB00000011(boolean isDownloaded,
				int downloadedImageType, String savedPath)
				throws RemoteException {
			// Failed downloads are dropped here, so observers only ever receive paths of completed
			// downloads.
			if(!isDownloaded){
				return;
			}
			// Each pair of image types maps to one observer interface and type 49 alone to the
			// stream-photo observer; any other type reaches no observer.
			if(downloadedImageType == 17 ||
			   downloadedImageType == 50){
				imageDownloadObserverChooser(isDownloaded,
						downloadedImageType, savedPath, OnAvatorDownloadedObserver.class);
			}else if(downloadedImageType == 18 ||
					 downloadedImageType == 51){
				imageDownloadObserverChooser(isDownloaded,
						downloadedImageType, savedPath, OnCoverDownloadedObserver.class);
			}else if(downloadedImageType == 33 ||
					 downloadedImageType == 52){
				imageDownloadObserverChooser(isDownloaded,
						downloadedImageType, savedPath, OnPhotoDownloadedObserver.class);
			}else if(downloadedImageType == 49){
				imageDownloadObserverChooser(isDownloaded,
						downloadedImageType, savedPath, OnStreamPhotoDownloadedObserver.class);
			}
		}
		
		/**
		 * Use image type to choose which observer should be notified
		 * @param isDownloaded Download result.
		 * @param downloadedImageType Image type.
		 * @param savedPath Path where image saved.
		 * @param imageDownloadedObserverClass Observer type to notify.
		 */
		private void imageDownloadObserverChooser(boolean isDownloaded,
				int downloadedImageType, String savedPath,
				Class<?> imageDownloadedObserverClass) {
			// Walks forward, unlike the listener fan-outs, and picks observers by testing each one
			// against the chosen interface with isInstance, so one list holds every observer kind.
			// An observer implementing several of these interfaces is notified for each matching
			// type.
			synchronized(mLock){
				if(mImageDownloadedObserverList == null){
					return;
				}
				for(int i = 0; i < mImageDownloadedObserverList.size(); i ++){
					if(mImageDownloadedObserverList.get(i) != null &&
							imageDownloadedObserverClass.isInstance(mImageDownloadedObserverList.get(i))){
						mImageDownloadedObserverList.get(i).onDownloaded(savedPath);
					}
				}
			}
		}
	};

	/**
	 * invoke the OnServiceBoundListener
	 */
	private void invokeOnServiceBoundListener(boolean isBindSuccess){
		// Called from the connection callbacks, the retry runnable, a failed bind and
		// registration. It tells every listener in the list each time, newest first, so a listener
		// that already heard an outcome hears it again whenever another call is made.
		if(mServiceBoundListenerList == null || mServiceBoundListenerList.isEmpty()){
			return;
		}
		for(int i = mServiceBoundListenerList.size() - 1; i >= 0; i--){
			if(mServiceBoundListenerList.get(i) != null){
				if(isBindSuccess){
					mServiceBoundListenerList.get(i).onServiceBoundSuccess();
				}else{
					mServiceBoundListenerList.get(i).onServiceBoundFailed();
				}
			}
		}
	}
	
	/**
	 * Platform callbacks for the bind started in bindSocialNetworkService; Android runs them on
	 * the main thread. They set and clear the proxy and isBound that every request method depends
	 * on.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {

		// Called when the service's process goes away while bound; an explicit unbindService in
		// release() does not lead here.
		@Override
		public void onServiceDisconnected(ComponentName name) {

			// a pending login fails when the service goes away
			if (isLoginProcessing) {
				// The fixed source -1, account name "ACCOUNT_NULL" and a state other than 1 make
				// onLoginBehavier call onLoginFailure and clear the flag.
				onLoginBehavier(-1, "ACCOUNT_NULL", 57603);
			}

			// unregister the callback from the service
			try {
				mISocialNetworkManager.social00000061(mISocialNetworkManagerCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// Clearing both after the unregister call makes request methods throw "not bound"
			// instead of using a dead proxy until a new connection passes the handshake.
			mISocialNetworkManager = null;
			isBound = false;

			// Starts a fresh ten-attempt retry loop with bindTryingTime reset to 0.
			if (!isUnboundByUser) {// not unbound by user
				bindServiceByRunnable();// try to bind again
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// A null binder leaves all state unchanged, and any pending retry keeps running.
			if (service != null) {
				mISocialNetworkManager = ISocialNetworkManager.Stub.asInterface(service);
				Version serverSideVersion = null;
				// send version control code of client side to server side, and receive version
				// control code of server side
				try {
					// Handshake: the service gets this app's package name and the client version
					// and returns its own. A RemoteException leaves serverSideVersion null, which
					// is then treated as incompatible.
					serverSideVersion = mISocialNetworkManager.social00000062(mContext.getPackageName(), //
							VERSION_OBJECT);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				// decide whether version is suit or not
				if (serverSideVersion != null && VersionControlManager.isVersionCompatible(VERSION_CODE, serverSideVersion.mVersionCode)) {
					// isBound is set and the callback is registered before listeners hear success,
					// so a request made inside onServiceBoundSuccess passes the bound check and
					// its result can reach the stub.
					isBound = true;
					// Regist this reference object into server side for calling back.
					try {
						mISocialNetworkManager.social00000060(mISocialNetworkManagerCallback);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					invokeOnServiceBoundListener(true);
				} else {// version not suit behavior
					// On a rejected version the proxy stays set but isBound stays false, so every
					// request still throws "not bound".
					invokeOnServiceBoundListener(false);
				}
				// stop the serviceBindRunnable
				getBindHandler().removeCallbacks(serviceBindRunnable);
			}
		}
	};

	// The bindService() runnable.
	private Runnable serviceBindRunnable = new Runnable() {
		@Override
		public void run() {
			// Runs on the handler's thread. Trace: bindServiceByRunnable posts it with
			// bindTryingTime 0; runs 1 through 10 each try to bind and count up to 10, reposting a
			// second later; run 11 sees 10, reports failure and does not repost. A successful
			// connection sets isBound and removes the pending post.
			if(bindTryingTime == 10){
				try {
					// Thrown and caught in place: the only effects are the failure notice to bound
					// listeners and the printed trace, and nothing propagates.
					throw new SocialNetworkException("SocialNetworkManager"
							+ ": SocialNetworkService is not bound!");
				} catch (SocialNetworkException e) {
					invokeOnServiceBoundListener(false);
					e.printStackTrace();
				}
			}
			if (!isBound && bindTryingTime < 10) {
				// A failed attempt here still counts, and when the service is missing each attempt
				// sends bound listeners another failure notice.
				bindSocialNetworkService(bindServicePackage);
				bindTryingTime ++;
				getBindHandler().postDelayed(serviceBindRunnable, 1000L);
			}
		}

	};
	
	
	
	/**
	 * Created on first use by getBindHandler, on the thread that first calls it; the retry
	 * runnable always runs on that thread's Looper.
	 */
	private Handler bindHandler;

	// members
	private Context mContext;

	// methods

	/**
	 * Private constructor; instances are obtained through getSocialNetworkManager().
	 * 
	 * @param context
	 * @param packageName The SocialNetwork Package Name.
	 * @param onServiceBoundListener
	 * @param isAutoRebound
	 */
	private SocialNetworkManager(Context context, 
								 String packageName,
								 OnServiceBoundListener onServiceBoundListener, 
								 boolean isAutoRebound) {
		// Only the application context is kept, so the long-lived shared instance does not hold on
		// to an Activity; package lookups and binds all go through it.
		mContext = context.getApplicationContext();
		// Registered before any bind starts, so the listener is already in the list when the first
		// outcome is reported.
		this.registerOnServiceBoundListener(onServiceBoundListener);
		// With a null packageName this probes installed packages for the two fallbacks.
		setBindPackage(context, packageName);
	}

	private Handler getBindHandler(){
		if(bindHandler == null){
			// new Handler() attaches to the current thread's Looper, so the first call that
			// reaches here must come from a thread that has one.
			bindHandler = new Handler();
		}
		return bindHandler;
	}
	
	private void bindServiceByRunnable(){
		// Removing first keeps a single retry chain even if a loop is already counting; the
		// counter restarts at 0 and the first attempt comes a second later.
		this.getBindHandler().removeCallbacks(serviceBindRunnable);
		bindTryingTime = 0;
		this.getBindHandler().postDelayed(serviceBindRunnable, 
										  1000L);
	}

	/**
	 * Check mServiceBoundListenerList is not null, if mServiceBoundListenerList == null, to create object for
	 * mServiceBoundListenerList. (create once only)
	 */
	private void checkServiceBoundListenerList() {
		// Lazy creation lets release() drop the list to null and the next registration bring it
		// back.
		if (mServiceBoundListenerList == null) {
			mServiceBoundListenerList = new ArrayList<OnServiceBoundListener>();
		}
	}
	
	/**
	 * Check mLoginListenerList is not null, if mLoginListenerList == null, to create object for
	 * mLoginListenerList. (create once only)
	 */
	private void checkLoginListenerList() {
		if (mLoginListenerList == null) {
			mLoginListenerList = new ArrayList<OnLoginListener>();
		}
	}
	
	/**
	 * Notify the registered LOGIN listeners of a login result
	 * 
	 * @param socialNetworkSource
	 * @param accountName
	 * @param returnState
	 */
	private void onLoginBehavier(int socialNetworkSource, String accountName, int returnState){
		synchronized (mLock) {
			// Cleared before the empty-list test so that a result with no login listeners still
			// ends the pending state.
			isLoginProcessing = false;

			if (mLoginListenerList == null || mLoginListenerList.size() <= 0) {
				return;
			}

			if (returnState == 1) {
				for (int i = mLoginListenerList.size() - 1; i >= 0; i--) {
					if (mLoginListenerList.get(i) != null) {
						mLoginListenerList.get(i).onLoginSuccess(socialNetworkSource, accountName);
					}
				}
			} else {
				for (int i = mLoginListenerList.size() - 1; i >= 0; i--) {
					if (mLoginListenerList.get(i) != null) {
						mLoginListenerList.get(i).onLoginFailure(socialNetworkSource, accountName, returnState);
					}
				}
			}
		}
	}

	/**
	 * Check mUpdateListenerList is not null, if mUpdateListenerList == null, to create object for
	 * mUpdateListenerList. (create once only)
	 */
	private void checkUpdateListenerList() {
		if (mUpdateListenerList == null) {
			mUpdateListenerList = new ArrayList<OnUpdateListener>();
		}
	}

	/**
	 * Check mLikeListenerList is not null, if mLikeListenerList == null, to create object for
	 * mLikeListenerList. (create once only)
	 */
	private void checkLikeListenerList() {
		if (mLikeListenerList == null) {
			mLikeListenerList = new ArrayList<OnLikeListener>();
		}
	}

	/**
	 * Check mCommentAddListenerList is not null, if mCommentAddListenerList == null, to create object
	 * for mCommentAddListenerList. (create once only)
	 */
	private void checkCommentAddListenerList() {
		if (mCommentAddListenerList == null) {
			mCommentAddListenerList = new ArrayList<OnCommentAddListener>();
		}
	}
	
	/**
	 * Check mImageDownloadedObserverList is not null, if mImageDownloadedObserverList == null, to create object
	 * for mImageDownloadedObserverList. (create once only)
	 */
	private void checkImageDownloadedObserverList() {
		if (mImageDownloadedObserverList == null) {
			mImageDownloadedObserverList = new ArrayList<ImageDownloadedObserver>();
		}
	}

	private void setContext(Context context){
		// Called on every later getSocialNetworkManager call, replacing the stored context with
		// the new caller's application context.
		mContext = context.getApplicationContext();
	}
	
	/**
	 * register SOCIALNETWORKSERVICEBOUND listener into listener list by type
	 * 
	 * @param onServiceBoundListener
	 */
	public void registerOnServiceBoundListener(OnServiceBoundListener onServiceBoundListener) {
		// Null listeners are ignored; a listener already in the list is not added twice and gets
		// no new callback.
		if (onServiceBoundListener != null) {
			checkServiceBoundListenerList();
			if (mServiceBoundListenerList.contains(onServiceBoundListener)) {
			} else {
				mServiceBoundListenerList.add(onServiceBoundListener);
				// A late registration learns the current state at once: success if already bound,
				// failure if the retry loop has reached 10 attempts. While a bind is still pending
				// nothing is sent, and the result arrives with the connection.
				if (isBound) {
					this.invokeOnServiceBoundListener(true);
				}else if(bindTryingTime == 10){
					this.invokeOnServiceBoundListener(false);
				}
			}
		}
	}
	
	/**
	 * register LOGIN listener into listener list by type
	 * 
	 * @param onLoginListener
	 */
	public void registerOnLoginListener(OnLoginListener onLoginListener) {
		if (onLoginListener != null) {
			// The list is created and checked for a duplicate outside mLock; only the add itself
			// is locked against a fan-out in progress.
			checkLoginListenerList();
			if (mLoginListenerList.contains(onLoginListener)) {

			} else {
				synchronized(mLock){
					mLoginListenerList.add(onLoginListener);
				}
			}
		}
	}

	/**
	 * register UPDATE listener into listener list by type
	 * 
	 * @param onUpdateListener
	 */
	public void registerOnUpdateListener(OnUpdateListener onUpdateListener) {
		if (onUpdateListener != null) {
			checkUpdateListenerList();
			if (mUpdateListenerList.contains(onUpdateListener)) {
				
			} else {
				synchronized(mLock){
					mUpdateListenerList.add(onUpdateListener);
				}
			}
		}
	}

	/**
	 * register LIKE listener into listener list by type
	 * 
	 * @param onLikeListener
	 */
	public void registerOnLikeListener(OnLikeListener onLikeListener) {
		if (onLikeListener != null) {
			checkLikeListenerList();
			if (mLikeListenerList.contains(onLikeListener)) {
				
			} else {
				synchronized(mLock){
					mLikeListenerList.add(onLikeListener);
				}
			}
		}
	}

	/**
	 * ADD COMMENT
	 * 
	 * @param onCommentAddListener
	 */
	public void registerOnCommentAddListener(OnCommentAddListener onCommentAddListener) {
		if (onCommentAddListener != null) {
			checkCommentAddListenerList();
			if (mCommentAddListenerList.contains(onCommentAddListener)) {
				
			} else {
				synchronized(mLock){
					mCommentAddListenerList.add(onCommentAddListener);
				}
			}
		}
	}

	/**
	 * After register SocialNetworkListener use it
	 * 
	 * @param listener
	 */
	public void unregisterListener(Object listener) {
		if (listener != null) {
			// Only the first interface matched in this chain is used. An object implementing
			// several listener interfaces is removed from one list per call. Image download
			// observers are checked last.
			if (listener instanceof OnServiceBoundListener) {
				// A null list means nothing of this kind was registered since the last release(),
				// so there is nothing to remove.
				if (mServiceBoundListenerList != null) {
					synchronized (mLock) {
						mServiceBoundListenerList.remove((OnServiceBoundListener) listener);
					}
				}									
			} else if (listener instanceof OnLoginListener) {
				if (mLoginListenerList != null) {
					synchronized (mLock) {
						mLoginListenerList.remove((OnLoginListener) listener);
					}
				}

			} else if (listener instanceof OnLogoutListener) {
				if (mLogoutListenerList != null) {
					synchronized (mLock) {
						mLogoutListenerList.remove((OnLogoutListener) listener);
					}
				}

			} else if (listener instanceof OnUpdateListener) {
				if (mUpdateListenerList != null) {
					synchronized (mLock) {
						mUpdateListenerList.remove((OnUpdateListener) listener);
					}
				}

			} else if (listener instanceof OnPostListener) {
				if (mPostListenerList != null) {
					synchronized (mLock) {
						mPostListenerList.remove((OnPostListener) listener);
					}
				}

			} else if (listener instanceof OnLikeListener) {
				if (mLikeListenerList != null) {
					synchronized (mLock) {
						mLikeListenerList.remove((OnLikeListener) listener);
					}
				}
			} else if (listener instanceof OnMuteListener) {
				if (mMuteListenerList != null) {
					synchronized (mLock) {
						mMuteListenerList.remove((OnMuteListener) listener);
					}
				}
			} else if (listener instanceof OnRePlurkListener) {
				if (mRePlurkListenerList != null) {
					synchronized (mLock) {
						mRePlurkListenerList.remove((OnRePlurkListener) listener);
					}
				}
			} else if(listener instanceof OnBookmarkJobListener){
				if (mBookmarkJobListener != null) {
					synchronized (mLock) {
						mBookmarkJobListener.remove((OnBookmarkJobListener) listener);
					}
				}
			} else if(listener instanceof SocialNetworkListener.OnFollowGroupPostListener){
				if(mFollowGroupPostListener != null){
					synchronized (mLock) {
						mFollowGroupPostListener.remove((OnFollowGroupPostListener) listener);
					}
				}
			}else if(listener instanceof OnNearPlaceUpdateListener){
				if(mNearPlaceUpdateListenerList != null){
					synchronized (mLock) {
						mNearPlaceUpdateListenerList.remove((OnNearPlaceUpdateListener) listener);
					}
				}
			}else if(listener instanceof OnCheckinListener){
				if(mCheckinListenerList != null){
					synchronized(mLock){
						mCheckinListenerList.remove((OnCheckinListener) listener);
					}
				}
			}else if (listener instanceof OnCommentAddListener){
				if(mCommentAddListenerList != null){
					synchronized(mLock){
						mCommentAddListenerList.remove((OnCommentAddListener) listener);
					}
				}
			}else if (listener instanceof OnJobsUpdateListener){
				if(mJobsUpdateListenerList != null){
					synchronized(mLock){
						mJobsUpdateListenerList.remove((OnJobsUpdateListener) listener);
					}
				}
			}else if(listener instanceof OnTimeLineUpdateListener){
				if(mTimeLineUpdateListener != null){
					synchronized(mLock){
						mTimeLineUpdateListener.remove((OnTimeLineUpdateListener) listener);
					}
				}
			}else if(listener instanceof ImageDownloadedObserver){
				if(mImageDownloadedObserverList != null){
					synchronized(mLock){
						mImageDownloadedObserverList.remove((ImageDownloadedObserver) listener);
					}
				}
			}
		}

	}
	
	/**
	 * register IMAGEDOWNLOADEDOBSERVER listener into listener list by type
	 * 
	 * @param observer
	 */
	public void registerImageDownloadedObserver(ImageDownloadedObserver observer) {
		if (observer != null) {
			checkImageDownloadedObserverList();
			// Observers of every kind share one list; imageDownloadObserverChooser picks among
			// them by interface when a download completes.
			if (mImageDownloadedObserverList.contains(observer)) {
				
			} else {
				mImageDownloadedObserverList.add(observer);
			}
		}
	}

	private static boolean isSocialNetworkServiceExist(Context context){
		String packageName = null;
		// Checks whatever package the shared instance currently binds to; before that instance
		// exists there is no package and the answer is false. Request methods use this to choose
		// between the "not installed or disabled" and "not bound" errors.
		if(sSocialNetworkManager != null){
			packageName = sSocialNetworkManager.getBindPackage();
			return isSocialNetworkServiceExist(context,packageName);
		}else{
			return false;
		}
	}
	
	/**
	 * Method for check whether the SocialNetworkService is exist
	 * 
	 * @return If the SocialNetworkService is exist, return true, else, return false.
	 */
	public static boolean isSocialNetworkServiceExist(Context context,String packageName) {

		// A null name is never found.
		if(packageName == null){
			return false;
		}else{
			// The installed packages are scanned in order, and the first one whose name contains
			// packageName decides the answer; GET_SERVICES fills in service details, but only
			// package names are read.
			List<PackageInfo> infoList = context.getPackageManager()
					.getInstalledPackages(PackageManager.GET_SERVICES);
	
			if (infoList.isEmpty()) {
				return false;
			}
			for (int i = 0; i < infoList.size(); i++) {
				if(infoList.get(i) != null){
					if(infoList.get(i).packageName != null &&
							infoList.get(i).packageName.contains(packageName)){
						try {
							// The enabled state is read for packageName itself. The platform
							// throws IllegalArgumentException when no package has exactly that
							// name, and that case is mapped to false.
							return isEnable(context.getPackageManager().getApplicationEnabledSetting(
									packageName));
						} catch (IllegalArgumentException e) {
							return false;
						}
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Detect context application enable state.
	 * 
	 * @param enableValue value of context application enable state.
	 * @return context application enable or not
	 */
	private static boolean isEnable(int enableValue){
		// COMPONENT_ENABLED_STATE_DEFAULT means the manifest's own setting applies; it is counted
		// here like ENABLED. Every disabled state and any unknown value fall through to false.
		switch(enableValue){
			case PackageManager.COMPONENT_ENABLED_STATE_DEFAULT:
				
			case PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
				
				return true;
			case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
			
			case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER:
				
			case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED:
				
				default:
					
					return false;
		}
		
	}
	
	/**
	 * Set the package to bind.
	 * 
	 * @param packageName The SocialNetwork Package Name.
	 */
	private void setBindPackage(Context context,String packageName){
		// An explicit name always wins, even if it is not installed. With null, the first fallback
		// is tried before the second, each only if installed and enabled. If neither is present,
		// the previous value stays.
		if(packageName != null){
			bindServicePackage = packageName;
		}else{
			if(isSocialNetworkServiceExist(context,"com.teltario.server.azs")){
				bindServicePackage = "com.teltario.server.azs";
			}else if(isSocialNetworkServiceExist(context,"com.teltario.server.snm")){
				bindServicePackage = "com.teltario.server.snm";
			}
		}
	}
	
	/**
	 * Get the package to bind.
	 * 
	 * @return bindservicePackage
	 */
	private String getBindPackage(){
		// Read by the static existence check to learn which package the shared instance targets.
		return bindServicePackage;
	}

	/**
	 * Bind the SocialNetworkService
	 */
	private void bindSocialNetworkService(String packageName) {
		// Both checks look at bindServicePackage; packageName only appears in the error message.
		// The second check goes through the shared instance, which is this one once
		// getSocialNetworkManager has stored it.
		if(this.isSocialNetworkServiceExist(mContext,
				 		bindServicePackage)){
			if (!isBound && isSocialNetworkServiceExist(mContext)) {
				LogUtils.d("SocialNetworkManager","bindSocialNetworkService pkg = "+bindServicePackage);
				Intent intent = new Intent();
				// The component is named explicitly from bindServicePackage and a fixed service
				// class, and BIND_AUTO_CREATE starts the service if it is not running. The outcome
				// arrives later through mServiceConnection.
				intent.setClassName(bindServicePackage, "com.teltario.server.snm.SocialNetworkManagerService");
				mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}else{
			try {
				// Thrown and caught in place so the caller never sees it; bound listeners get
				// onServiceBoundFailed instead.
				throw new SocialNetworkException("SocialNetworkManager" + ": SocialNetworkService \""+packageName+"\" is not installed! or is Disable");
			} catch (SocialNetworkException e) {
				invokeOnServiceBoundListener(false);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Method for new instance of this class
	 * 
	 * @param context
	 * @param onServiceBoundListener
	 * @param join
	 * @return
	 */
	@Deprecated
	public static SocialNetworkManager getInstance(Context context,
			OnServiceBoundListener onServiceBoundListener, boolean join) {
		// Kept for older callers; it forwards with no package name, so the fallback search chooses
		// the package.
		return getSocialNetworkManager(context,onServiceBoundListener, join);
	}

	public static SocialNetworkManager getSocialNetworkManager(Context context,
			OnServiceBoundListener onServiceBoundListener, boolean join) {
		return getSocialNetworkManager(context, onServiceBoundListener, null, join);
	}
	
	/**
	 * Gets the SocialNetworkManager instance.
	 * 
	 * @param context
	 * @param onServiceBoundListener
	 * @param join
	 * @return The shared SocialNetworkManager instance.
	 * @see {@code getInstance(Context context, OnServiceBoundListener onServiceBoundListener, boolean join)}
	 */
	public static SocialNetworkManager getSocialNetworkManager(Context context,
			OnServiceBoundListener onServiceBoundListener, String packageName, boolean join) {
		// The first call builds the shared instance; later calls keep it but update the package,
		// add the listener and swap the context.
		if (sSocialNetworkManager == null) {
			sSocialNetworkManager = new SocialNetworkManager(context, packageName, onServiceBoundListener, join);
		} else {
			// A null packageName on a later call repeats the fallback search, which can move
			// bindServicePackage to whichever fallback is installed now.
			sSocialNetworkManager.setBindPackage(context,packageName);
			sSocialNetworkManager.registerOnServiceBoundListener(onServiceBoundListener);
			sSocialNetworkManager.setContext(context);
		}
		
		// join=true starts the once-a-second retry loop; join=false makes one immediate attempt
		// that reports failure at once if the service is missing. While already bound neither mode
		// binds again, since both skip the bind when isBound is set.
		if(join){
			sSocialNetworkManager.bindServiceByRunnable();
		}else{
			sSocialNetworkManager.bindSocialNetworkService(packageName);
		}

		return sSocialNetworkManager;		
	}
		
	/**
	 * Release instance
	 */
	synchronized public void release() {
		LogUtils.d("SocialNetworkManager","release()");
		// A pending bind retry is cancelled. Unbinds when bound or when a connection was rejected by
		// the version check. The platform throws IllegalArgumentException for a
		// connection it does not hold; that case is logged, and any other exception is swallowed
		// silently.
		if (bindHandler != null) {
			bindHandler.removeCallbacks(serviceBindRunnable);
		}
		if (isBound || mISocialNetworkManager != null) {
			LogUtils.d("SocialNetworkManager","unbindService");
			
			try{
				mContext.unbindService(mServiceConnection);
			}catch(Exception e){
				if(e instanceof IllegalArgumentException){
					LogUtils.e("SocialNetworkManager", "release catch IllegalArgumentException");
				}
			}
			
			// Cleared by hand because an explicit unbind does not call onServiceDisconnected,
			// which also means no automatic rebind follows.
			isBound = false;
			mISocialNetworkManager = null;
		}
	

		synchronized (mLock) {
			// The lists are dropped under mLock, so a fan-out already running finishes its loop
			// first and later callbacks find null lists and return. The shared instance itself is
			// kept, so a later getSocialNetworkManager reuses it and binds again.
			this.releaseListeners();
		}
	}

	/**
	 * Release all listener objects. set null, reset to create. Attention: ISocialNetworkManagerCallback can't release
	 */
	private void releaseListeners() {
		// Called only from release() with mLock held, so no fan-out sees a half-released set of
		// lists.
		if(mServiceBoundListenerList != null){
			mServiceBoundListenerList.clear();
			mServiceBoundListenerList = null;
		}
		
		if (mLoginListenerList != null) {
			mLoginListenerList.clear();
			mLoginListenerList = null;
		}

		if (mLogoutListenerList != null) {
			mLogoutListenerList.clear();
			mLogoutListenerList = null;
		}

		if (mUpdateListenerList != null) {
			mUpdateListenerList.clear();
			mUpdateListenerList = null;
		}

		if (mPostListenerList != null) {
			mPostListenerList.clear();
			mPostListenerList = null;
		}

		if (mLikeListenerList != null) {
			mLikeListenerList.clear();
			mLikeListenerList = null;
		}

		if (mMuteListenerList != null) {
			mMuteListenerList.clear();
			mMuteListenerList = null;
		}

		if (mRePlurkListenerList != null) {
			mRePlurkListenerList.clear();
			mRePlurkListenerList = null;
		}

		if(mBookmarkJobListener != null){
			mBookmarkJobListener.clear();
			mBookmarkJobListener = null;
		}

		if(mFollowGroupPostListener != null){
			mFollowGroupPostListener.clear();
			mFollowGroupPostListener = null;
		}
		
		if(mNearPlaceUpdateListenerList != null){
			mNearPlaceUpdateListenerList.clear();
			mNearPlaceUpdateListenerList = null;
		}
		
		if(mFollowGroupPostListener != null){
			mFollowGroupPostListener.clear();
			mFollowGroupPostListener = null;
		}
		
		if(mJobsUpdateListenerList != null){
			mJobsUpdateListenerList.clear();
			mJobsUpdateListenerList = null;
		}
		if(mCheckinListenerList != null){
			mCheckinListenerList.clear();
			mCheckinListenerList = null;
		}
		
		if(mCommentAddListenerList != null){
			mCommentAddListenerList.clear();
			mCommentAddListenerList = null;
		}
		
		if(mTimeLineUpdateListener != null){
			mTimeLineUpdateListener.clear();
			mTimeLineUpdateListener = null;
		}
		
		if(mImageDownloadedObserverList != null){
			mImageDownloadedObserverList.clear();
			mImageDownloadedObserverList = null;
		}
	}

	// server API
	/************************************* LOGIN *************************************/
	/** 00000001 */
	public void login(int socialNetworkSource, OnLoginListener listener)
			throws SocialNetworkException {
		// Passes a null account; for sources without multi-account support it is replaced by the
		// fixed name anyway.
		this.login(socialNetworkSource, null, listener);
	}

	public void login(int socialNetworkSource, String accountName, 
					  OnLoginListener listener)
			throws SocialNetworkException {
		// Every request method follows this shape: bound check, source check, account resolution,
		// argument checks, listener registration, then the remote call, whose result arrives later
		// through the callback stub.
		if (isBound) {
			SourceCheckManager.CheckResult cr = SourceCheckManager.checkSource(socialNetworkSource, //
																			   "LOGIN");
			// A null CheckResult counts as illegal; the exception carries the lower-cased
			// operation name and the CheckResult for the caller to inspect.
			if (cr == null || !cr.getIsLegal()) {
				throw new SocialNetworkSourceException("SocialNetworkManager", //
						socialNetworkSource, "LOGIN".toLowerCase(), cr);
			}
			
			// Multi-account sources must name an account that MultiAccountManager accepts; all
			// other sources send the fixed name "ACCOUNT_SINGLE" whatever the caller passed.
			if(MultiAccountManager.isSourceSupportMultiAccount(socialNetworkSource)){
				if(!MultiAccountManager.checkAccountNameAvaiable(this.mContext,
						 										 socialNetworkSource,
						 										 accountName)){
					throw new SocialNetworkException("unaviable account name " + accountName);
				}
			}else{
				accountName = "ACCOUNT_SINGLE";
			}
			try {
				// The listener is registered before the call so a fast result finds it; it stays
				// registered afterwards and also hears later login results until unregistered.
				registerOnLoginListener(listener);
				if (mISocialNetworkManager != null) {
					// Set just before the request is sent, so a result arriving before the call
					// returns clears it. With a null binder nothing is sent and the flag stays unset.
					isLoginProcessing = true;
					// at this function, the login behavier has been started.
					mISocialNetworkManager.social00000001(socialNetworkSource, accountName);
				}
			} catch (RemoteException e) {
				isLoginProcessing = false;
				LogUtils.e("SocialNetworkManager", "RemoteException in login()");
				e.printStackTrace();
			}
		} else {
			// When not bound, the error separates a service that is missing or disabled from one
			// that is installed but not yet connected.
			if(!isSocialNetworkServiceExist(mContext)){
				throw new SocialNetworkException("SocialNetworkManager"
						+ ": SocialNetworkService is not installed! or is Disable");
			}
			throw new SocialNetworkException("SocialNetworkManager" + ": SocialNetworkService"
					+ " is not bound!");
		}
	}

	/** 00000003 */
	public boolean isLogin(int socialNetworkSource) throws SocialNetworkException{
		// Passes a null account, replaced by the fixed name for single-account sources.
		return this.isLogin(socialNetworkSource,null);
	}
	public boolean isLogin(int socialNetworkSource, String accountName)
			throws SocialNetworkException {
		if (isBound) {
			boolean isLogin = false;
			SourceCheckManager.CheckResult cr = SourceCheckManager.checkSource(socialNetworkSource, //
																			   "ISLOGIN");
			if (cr == null || !cr.getIsLegal()) {
				throw new SocialNetworkSourceException("SocialNetworkManager", //
						socialNetworkSource, "ISLOGIN".toLowerCase(), cr);
			}
			
			if(MultiAccountManager.isSourceSupportMultiAccount(socialNetworkSource)){
				if(!MultiAccountManager.checkAccountNameAvaiable(this.mContext,
																 socialNetworkSource,
																 accountName)){
					throw new SocialNetworkException("unaviable account name " + accountName);
				}
			}else{
				accountName = "ACCOUNT_SINGLE";
			}
			try {
				// Synchronous remote call; a RemoteException is logged and reported as not logged
				// in, false.
				isLogin = mISocialNetworkManager.social00000003(socialNetworkSource, accountName);
			} catch (RemoteException e) {
				LogUtils.e("SocialNetworkManager", "RemoteException in isLogin()");
				e.printStackTrace();
			}
			return isLogin;
		} else {
			if(!isSocialNetworkServiceExist(mContext)){
				throw new SocialNetworkException("SocialNetworkManager"
						+ ": SocialNetworkService is not installed! or is Disable");
			}
			throw new SocialNetworkException("SocialNetworkManager" + ": SocialNetworkService"
					+ " is not bound!");
		}
	}

	/************************************* UPDATE *************************************/
	/** 00000011 */
	public void updateMyProfile(int socialNetworkSource, OnUpdateListener listener) throws SocialNetworkException{
		this.updateMyProfile(socialNetworkSource,null,listener);
	}
	public void updateMyProfile(int socialNetworkSource, String accountName, OnUpdateListener listener)
			throws SocialNetworkException {
		if (isBound) {
			SourceCheckManager.CheckResult cr = SourceCheckManager.checkSource(socialNetworkSource, //
					"UPDATE_MYPROFILE");
			if (cr == null || !cr.getIsLegal()) {
				throw new SocialNetworkSourceException("SocialNetworkManager", socialNetworkSource,
						"UPDATE_MYPROFILE".toLowerCase(), cr);
			}
			
			if(MultiAccountManager.isSourceSupportMultiAccount(socialNetworkSource)){
				if(!MultiAccountManager.checkAccountNameAvaiable(this.mContext,
						 										 socialNetworkSource,
						 										 accountName)){
					throw new SocialNetworkException("unaviable account name " + accountName);
				}
			}else{
				// Even for single-account sources, a source value with bit 0x80 set needs a
				// non-null accountName, though the name is replaced right after. Example: 0x81
				// (129) & 0x80 gives 0x80, so null throws; 0x01 gives 0 and passes.
				if((socialNetworkSource & 0x80) == 0x80){
					if(accountName == null){
						throw new SocialNetworkException(
								"SocialNetworkManager: accountName can not be null with Picasabitmask");
					}
				}
				accountName = "ACCOUNT_SINGLE";
			}
			try {
				registerOnUpdateListener(listener);
				if (mISocialNetworkManager != null) {
					// The result comes back through onSocialCB00000003 to the update listener
					// list, which every update request shares.
					mISocialNetworkManager.social00000011(socialNetworkSource, accountName);
				}
			} catch (RemoteException e) {
				LogUtils.e("SocialNetworkManager", "RemoteException in updateMyAccount()");
				e.printStackTrace();
			}
		} else {// not bound
			if(!isSocialNetworkServiceExist(mContext)){
				throw new SocialNetworkException("SocialNetworkManager"
						+ ": SocialNetworkService is not installed! or is Disable");
			}
			throw new SocialNetworkException("SocialNetworkManager" + ": SocialNetworkService"
					+ " is not bound!");
		}
	}

	/** 00000006 */
	public void updateFriendList(int socialNetworkSource, OnUpdateListener listener)
			throws SocialNetworkException {
		// Friend lists take no account name, so no multi-account check is made.
		if (isBound) {
			SourceCheckManager.CheckResult cr = SourceCheckManager.checkSource(socialNetworkSource, //
					"UPDATE_FRIENDLIST");
			if (cr == null || !cr.getIsLegal()) {
				throw new SocialNetworkSourceException("SocialNetworkManager", socialNetworkSource,
						"UPDATE_FRIENDLIST".toLowerCase(), cr);
			}
			try {
				registerOnUpdateListener(listener);
				if (mISocialNetworkManager != null) {
					mISocialNetworkManager.social00000006(socialNetworkSource);
				}
			} catch (RemoteException e) {
				LogUtils.e("SocialNetworkManager", "RemoteException in updateFriendList()");
				e.printStackTrace();
			}
		} else {// not bound
			if(!isSocialNetworkServiceExist(mContext)){
				throw new SocialNetworkException("SocialNetworkManager"
						+ ": SocialNetworkService is not installed! or is Disable");
			}
			throw new SocialNetworkException("SocialNetworkManager" + ": SocialNetworkService"
					+ " is not bound!");
		}
	}

	/** 00000033 */
	public void updateUserAlbums(int socialNetworkSource, String userId, OnUpdateListener listener) throws SocialNetworkException{
		this.updateUserAlbums(socialNetworkSource, null, userId, listener);
	}
	public void updateUserAlbums(int socialNetworkSource, String accountName, String userId,
			OnUpdateListener listener) throws SocialNetworkException {
		if (isBound) {
			SourceCheckManager.CheckResult cr = SourceCheckManager.checkSource(socialNetworkSource, //
					"UPDATE_USERALBUMS");
			if (cr == null || !cr.getIsLegal()) {
				throw new SocialNetworkSourceException("SocialNetworkManager", //
						socialNetworkSource, "UPDATE_USERALBUMS"
								.toLowerCase(), cr);
			}
			
			if(MultiAccountManager.isSourceSupportMultiAccount(socialNetworkSource)){
				if(!MultiAccountManager.checkAccountNameAvaiable(this.mContext,
																 socialNetworkSource,
																 accountName)){
					throw new SocialNetworkException("unaviable account name " + accountName);
				}
			}else{
				accountName = "ACCOUNT_SINGLE";
			}
			// userId is checked after the account, so a rejected account is reported before a
			// missing userId.
			if (userId == null){
				throw new SocialNetworkException("SocialNetworkManager: userId can not be null");
			}
			try {
				registerOnUpdateListener(listener);
				if (mISocialNetworkManager != null) {
					mISocialNetworkManager.social00000033(socialNetworkSource, accountName, userId);
				}
			} catch (RemoteException e) {
				LogUtils.e("SocialNetworkManager", "RemoteException in updateUserAlbums()");
				e.printStackTrace();
			}
		} else {// not bound
			if(!isSocialNetworkServiceExist(mContext)){
				throw new SocialNetworkException("SocialNetworkManager"
						+ ": SocialNetworkService is not installed! or is Disable");
			}
			throw new SocialNetworkException("SocialNetworkManager" + ": SocialNetworkService"
					+ " is not bound!");
		}
	}

	/**
	 * Updates the photos data of albums with the albumId arguments.
	 * 
	 * @param socialNetworkSource
	 * @param accountName
	 * @param albumId
	 * @param listener
	 *            The listener can return data or incident.
	 * @throws SocialNetworkException
	 */
	public void updatePhotos(int socialNetworkSource, String accountName, String albumId,
			OnUpdateListener listener) throws SocialNetworkException {

		// Supplies a default PhotoTimeLimitation built from fixed values; the overload below takes
		// one from the caller.
		this.updatePhotos(socialNetworkSource, accountName, albumId, new PhotoTimeLimitation(
				100, -1), listener);
	}

	/**
	 * Updates the photos data of albums with the albumId arguments.
	 * 00000035
	 * 
	 * @param socialNetworkSource
	 * @param accountName
	 * @param albumId
	 * @param limitation
	 *            With this argument you can get photos with special parameters of time.
	 * @param listener
	 *            The listener can return data or incident.
	 * @throws SocialNetworkException
	 */
	public void updatePhotos(int socialNetworkSource, String accountName, String albumId,
			PhotoTimeLimitation limitation, OnUpdateListener listener)
			throws SocialNetworkException {
		if (isBound) {
			SourceCheckManager.CheckResult cr = SourceCheckManager.checkSource(socialNetworkSource, //
					"UPDATE_PHOTOS");
			if (cr == null || !cr.getIsLegal()) {
				throw new SocialNetworkSourceException("SocialNetworkManager", //
						socialNetworkSource, "UPDATE_PHOTOS".toLowerCase(), cr);
			}
			
			if(MultiAccountManager.isSourceSupportMultiAccount(socialNetworkSource)){
				if(!MultiAccountManager.checkAccountNameAvaiable(this.mContext,
																 socialNetworkSource,
																 accountName)){
					throw new SocialNetworkException("unaviable account name " + accountName);
				}
			}else{
				accountName = "ACCOUNT_SINGLE";
			}
			
			// Checked only after the source and account have passed.
			if (albumId == null){
				throw new SocialNetworkException("SocialNetworkManager: albumId can not be null");
			}
		
			try {
				registerOnUpdateListener(listener);
				if (mISocialNetworkManager != null) {
					// limitation is passed as given, including null.
					mISocialNetworkManager.social00000035(socialNetworkSource, accountName, albumId, //
							limitation);
				}
			} catch (RemoteException e) {
				LogUtils.e("SocialNetworkManager", "RemoteException in updatePhotos()");
				e.printStackTrace();
			}
		} else {// not bound
			if(!isSocialNetworkServiceExist(mContext)){
				throw new SocialNetworkException("SocialNetworkManager"
						+ ": SocialNetworkService is not installed! or is Disable");
			}
			throw new SocialNetworkException("SocialNetworkManager" + ": SocialNetworkService"
					+ " is not bound!");
		}
	}

	/** 00000031 */
	public void updatePhotoComments(int socialNetworkSource, String photoId, OnUpdateListener listener)
			throws SocialNetworkException {
		// Both short forms supply CommentTimeLimitation(-1, -1) as the default; this one also
		// passes a null account name.
		this.updatePhotoComments(socialNetworkSource, null, photoId, new CommentTimeLimitation(-1, -1), listener);
	}
	public void updatePhotoComments(int socialNetworkSource, String accountName, String photoId, OnUpdateListener listener)
			throws SocialNetworkException {
		this.updatePhotoComments(socialNetworkSource, accountName, photoId, new CommentTimeLimitation(-1, -1), listener);
	}
	
	public void updatePhotoComments(int socialNetworkSource, String accountName, String photoId,
			CommentTimeLimitation limitation, OnUpdateListener listener) throws SocialNetworkException {
		if (isBound) {
			SourceCheckManager.CheckResult cr = SourceCheckManager.checkSource(socialNetworkSource, //
					"UPDATE_PHOTO_COMMENTS");
			if (cr == null || !cr.getIsLegal()) {
				throw new SocialNetworkSourceException("SocialNetworkManager", //
						socialNetworkSource, "UPDATE_PHOTO_COMMENTS"
								.toLowerCase(), cr);
			}
			// Here photoId is checked before the account, the reverse of updateUserAlbums, so a
			// null photoId is reported first.
			if (photoId == null) {
				throw new SocialNetworkException("SocialNetworkManager: photoId can not be null");
			}
			
			if(MultiAccountManager.isSourceSupportMultiAccount(socialNetworkSource)){
				if(!MultiAccountManager.checkAccountNameAvaiable(this.mContext,
																 socialNetworkSource,
																 accountName)){
					throw new SocialNetworkException("unaviable account name " + accountName);
				}
			}else{
				accountName = "ACCOUNT_SINGLE";
			}
			
			try {
				registerOnUpdateListener(listener);
				if (mISocialNetworkManager != null) {
					mISocialNetworkManager.social00000031(socialNetworkSource, accountName, photoId, //
							limitation);
				}
			} catch (RemoteException e) {
				LogUtils.e("SocialNetworkManager", "RemoteException in updatePhotoComments()");
				e.printStackTrace();
			}
		} else {// not bound
			if(!isSocialNetworkServiceExist(mContext)){
				throw new SocialNetworkException("SocialNetworkManager"
						+ ": SocialNetworkService is not installed! or is Disable");
			}
			throw new SocialNetworkException("SocialNetworkManager" + ": SocialNetworkService"
					+ " is not bound!");
		}
	}

	/************************************* POST *************************************/
	/** 00000020 */
	public void addPhotoComment(int socialNetworkSource, String photoId, String message,
			OnCommentAddListener listener) throws SocialNetworkException {
		this.addPhotoComment(socialNetworkSource, null, photoId, message, listener);
	}
	public void addPhotoComment(int socialNetworkSource, String accountName, String photoId, String message,
			OnCommentAddListener listener) throws SocialNetworkException {
		if (isBound) {
			SourceCheckManager.CheckResult cr = SourceCheckManager.checkSource(socialNetworkSource, //
					"ADD_PHOTO_COMMENT");
			if (cr == null || !cr.getIsLegal()) {
				throw new SocialNetworkSourceException("SocialNetworkManager", //
						socialNetworkSource, "ADD_PHOTO_COMMENT"
								.toLowerCase(), cr);
			}
			
			if(MultiAccountManager.isSourceSupportMultiAccount(socialNetworkSource)){
				if(!MultiAccountManager.checkAccountNameAvaiable(this.mContext,
																 socialNetworkSource,
																 accountName)){
					throw new SocialNetworkException("unaviable account name " + accountName);
				}
			}else{
				accountName = "ACCOUNT_SINGLE";
			}
			
			// Both strings are required; an empty message still passes.
			if (photoId == null || message == null) {
				throw new SocialNetworkException(
				"SocialNetworkManager: photoId or message can not be null");
			}

			try {
				// Comment results come back through onSocialCB00000009 to comment-add listeners,
				// not to update listeners.
				registerOnCommentAddListener(listener);
				if (mISocialNetworkManager != null) {
					mISocialNetworkManager.social00000020(socialNetworkSource, accountName, photoId, message);
				}
			} catch (RemoteException e) {
				LogUtils.e("SocialNetworkManager", "RemoteException in addPhotoComment()");
				e.printStackTrace();
			}
		} else {// not bound
			if(!isSocialNetworkServiceExist(mContext)){
				throw new SocialNetworkException("SocialNetworkManager"
						+ ": SocialNetworkService is not installed! or is Disable");
			}
			throw new SocialNetworkException("SocialNetworkManager" + ": SocialNetworkService"
					+ " is not bound!");
		}
	}

	/** 00000022 */
	public void likeComment(int socialNetworkSource, String commentId, boolean isLike,
			OnLikeListener listener) throws SocialNetworkException {
		// Takes no account name; the result arrives through the shared boolean callback and is
		// routed to like listeners.
		if (isBound) {
			SourceCheckManager.CheckResult cr = SourceCheckManager.checkSource(socialNetworkSource, //
					"LIKE_COMMENT");
			if (cr == null || !cr.getIsLegal()) {
				throw new SocialNetworkSourceException("SocialNetworkManager", //
						socialNetworkSource, "LIKE_COMMENT"
								.toLowerCase(), cr);
			}
			if (commentId == null) {
				throw new SocialNetworkException("SocialNetworkManager: commentId can not be null");
			}
			try {
				registerOnLikeListener(listener);
				if (mISocialNetworkManager != null) {
					mISocialNetworkManager.social00000022(socialNetworkSource, commentId, isLike);
				}
			} catch (RemoteException e) {
				LogUtils.e("SocialNetworkManager", "RemoteException in likeComment()");
				e.printStackTrace();
			}
		} else {// not bound
			if(!isSocialNetworkServiceExist(mContext)){
				throw new SocialNetworkException("SocialNetworkManager"
						+ ": SocialNetworkService is not installed! or is Disable");
			}
			throw new SocialNetworkException("SocialNetworkManager" + ": SocialNetworkService"
					+ " is not bound!");
		}
	}

	/** 00000024 */
	public void likeMedia(int socialNetworkSource, String id, int type, boolean isLike,
			OnLikeListener listener) throws SocialNetworkException {
		if (isBound) {
			SourceCheckManager.CheckResult cr = SourceCheckManager.checkSource(socialNetworkSource, //
					"LIKE_MEDIA");
			if (cr == null || !cr.getIsLegal()) {
				throw new SocialNetworkSourceException("SocialNetworkManager", //
						socialNetworkSource, "LIKE_MEDIA".toLowerCase(), cr);
			}
			if (id == null) {
				throw new SocialNetworkException("SocialNetworkManager: id can not be null");
			}
			// Only the id types 6 and 12 are accepted; any other value throws before anything is
			// sent.
			if ((type != 6 && type != 12)) {
				throw new SocialNetworkException("SocialNetworkManager: Wrong id type.");
			}
			try {
				registerOnLikeListener(listener);
				if (mISocialNetworkManager != null) {
					mISocialNetworkManager.social00000024(socialNetworkSource, id, type, isLike);
				}
			} catch (RemoteException e) {
				LogUtils.e("SocialNetworkManager", "RemoteException in likeMedia()");
				e.printStackTrace();
			}
		} else {// not bound
			if(!isSocialNetworkServiceExist(mContext)){
				throw new SocialNetworkException("SocialNetworkManager"
						+ ": SocialNetworkService is not installed! or is Disable");
			}
			throw new SocialNetworkException("SocialNetworkManager" + ": SocialNetworkService"
					+ " is not bound!");
		}
	}

	/************************************* OTHER *************************************/

	/** 00000045 */
	public void updateGroupOfMyFriends(int socialNetworkSource, OnUpdateListener listener)
			throws SocialNetworkException {
		if (isBound) {
			SourceCheckManager.CheckResult cr = SourceCheckManager.checkSource(socialNetworkSource, //
					"UPDATE_GROUP_OF_MYFRIENDS");
			if (cr == null || !cr.getIsLegal()) {
				throw new SocialNetworkSourceException("SocialNetworkManager", //
						socialNetworkSource, "UPDATE_GROUP_OF_MYFRIENDS"
								.toLowerCase(), cr);
			}
			try {
				registerOnUpdateListener(listener);
				// Group results return through the shared update listener list.
				mISocialNetworkManager.social00000045(socialNetworkSource);
			} catch (RemoteException e) {
				LogUtils.e("SocialNetworkManager", "RemoteException in updateGroupOfMyFriends()");
				e.printStackTrace();
			}
		} else {// not bound
			if(!isSocialNetworkServiceExist(mContext)){
				throw new SocialNetworkException("SocialNetworkManager"
						+ ": SocialNetworkService is not installed! or is Disable");
			}
			throw new SocialNetworkException("SocialNetworkManager" + ": SocialNetworkService"
					+ " is not bound!");
		}
	}

	/** 00000046 */
	public void updateUserNewestPhotos(int socialNetworkSource, String[] userIdStrArray,
			OnUpdateListener listener) throws SocialNetworkException {
		if (isBound) {
			SourceCheckManager.CheckResult cr = SourceCheckManager.checkSource(socialNetworkSource, //
					"UPDATE_USER_NEWEST_PHOTOS");
			if (cr == null || !cr.getIsLegal()) {
				throw new SocialNetworkSourceException("SocialNetworkManager", //
						socialNetworkSource, "UPDATE_USER_NEWEST_PHOTOS"
								.toLowerCase(), cr);
			}
			// A null or zero-length array is rejected; individual null elements are not checked.
			if (userIdStrArray == null || userIdStrArray.length <= 0) {
				throw new SocialNetworkException(
						"SocialNetworkManager: albumName and message can not be null");
			}
			try {
				registerOnUpdateListener(listener);
				mISocialNetworkManager.social00000046(socialNetworkSource, userIdStrArray);
			} catch (RemoteException e) {
				LogUtils.e("SocialNetworkManager", "RemoteException in updateUserNewestPhotos()");
				e.printStackTrace();
			}
		} else {// not bound
			if(!isSocialNetworkServiceExist(mContext)){
				throw new SocialNetworkException("SocialNetworkManager"
						+ ": SocialNetworkService is not installed! or is Disable");
			}
			throw new SocialNetworkException("SocialNetworkManager" + ": SocialNetworkService"
					+ " is not bound!");
		}
	}

	/** 00000036 */
	public void downloadUserObject(int socialNetworkSource, String thisUserId, String accountName)
			throws SocialNetworkException {
		if (isBound) {
			SourceCheckManager.CheckResult cr = SourceCheckManager.checkSource(socialNetworkSource, //
					"DOWNLOAD_USER_OBJECT");
			if (cr == null || !cr.getIsLegal()) {
				throw new SocialNetworkSourceException("SocialNetworkManager", //
						socialNetworkSource, "DOWNLOAD_USER_OBJECT"
								.toLowerCase(), cr);
			}
			if(MultiAccountManager.isSourceSupportMultiAccount(socialNetworkSource)){
				if(!MultiAccountManager.checkAccountNameAvaiable(this.mContext,
																 socialNetworkSource,
																 accountName)){
					throw new SocialNetworkException("unaviable account name " + accountName);
				}
			}else{
				accountName = "ACCOUNT_SINGLE";
			}
			
			if (thisUserId == null) {
				throw new SocialNetworkException("SocialNetworkManager: userId can not be null");
			}
			try {
				// No listener is registered here; the request sends ADD_TO_STACK with object type
				// 8 and the fixed final argument "NONE".
				if (mISocialNetworkManager != null) {
					mISocialNetworkManager.social00000036(socialNetworkSource, 
														  ADD_TO_STACK,
														  thisUserId, 
														  accountName,
														  8,
														  "NONE");
				}
			} catch (RemoteException e) {
				LogUtils.e("SocialNetworkManager", "RemoteException in downloadUserObject()");
				e.printStackTrace();
			}catch (NullPointerException e) {
				e.printStackTrace();
			}
		} else {// not bound
			if(!isSocialNetworkServiceExist(mContext)){
				throw new SocialNetworkException("SocialNetworkManager"
						+ ": SocialNetworkService is not installed! or is Disable");
			}
			throw new SocialNetworkException("SocialNetworkManager" + ": SocialNetworkService"
					+ " is not bound!");
		}
	}
	
	/** 00000036 */
	public void downloadPhotoObject(int socialNetworkSource, 
			String photoId, String accountName, String albumId) 
			throws SocialNetworkException {
		if (isBound) {
			SourceCheckManager.CheckResult cr = SourceCheckManager.checkSource(socialNetworkSource, //
					"DOWNLOAD_PHOTO_OBJECT");
			if (cr == null || !cr.getIsLegal()) {
				throw new SocialNetworkSourceException("SocialNetworkManager", //
						socialNetworkSource, "DOWNLOAD_PHOTO_OBJECT"
								.toLowerCase(), cr);
			}
			if(MultiAccountManager.isSourceSupportMultiAccount(socialNetworkSource)){
				if(!MultiAccountManager.checkAccountNameAvaiable(this.mContext,
																 socialNetworkSource,
																 accountName)){
					throw new SocialNetworkException("unaviable account name " + accountName);
				}
			}else{
				accountName = "ACCOUNT_SINGLE";
			}
			
			// Only source 2 needs albumId; every other source sends the fixed string "NONE"
			// whatever was passed, so albumId may be null there.
			if(socialNetworkSource == 2){
				if(albumId == null){
					throw new SocialNetworkException("SocialNetworkManager: albumId can not be null" +
							" when source is Flickr");
				}
			}else{
				albumId = new String("NONE");
			}
			
			if (photoId == null) {
				throw new SocialNetworkException("SocialNetworkManager: userId can not be null");
			}
			try {
				if (mISocialNetworkManager != null) {
					// Same remote entry as downloadUserObject, told apart by the type argument 6
					// and carrying photoId and albumId.
					mISocialNetworkManager.social00000036(socialNetworkSource, 
														  ADD_TO_STACK,
														  photoId, 
														  accountName,
														  6,
														  albumId);
				}
			} catch (RemoteException e) {
				LogUtils.e("SocialNetworkManager", "RemoteException in downloadPhotoObject()");
				e.printStackTrace();
			}
		} else {// not bound
			if(!isSocialNetworkServiceExist(mContext)){
				throw new SocialNetworkException("SocialNetworkManager"
						+ ": SocialNetworkService is not installed! or is Disable");
			}
			throw new SocialNetworkException("SocialNetworkManager" + ": SocialNetworkService"
					+ " is not bound!");
		}
	}

	/** 00000059 */
	public void updateUserProfiles(int socialNetworkSource, List<String> userIdList,
			OnUpdateListener listener) throws SocialNetworkException {
		if (isBound) {
			SourceCheckManager.CheckResult cr = SourceCheckManager.checkSource(socialNetworkSource, //
					"UPDATE_USER_PROFILES");
			if (cr == null || !cr.getIsLegal()) {
				throw new SocialNetworkSourceException("SocialNetworkManager", socialNetworkSource,
						"UPDATE_USER_PROFILES".toLowerCase(), cr);
			}
			
			// A null or empty list is rejected before any listener is registered.
			if (userIdList == null || userIdList.isEmpty()) {
				throw new SocialNetworkException("SocialNetworkManager: " + "userIds can not be null or userIds is empry");
			}
			try {
				registerOnUpdateListener(listener);
				if (mISocialNetworkManager != null) {
					mISocialNetworkManager.social00000059(socialNetworkSource, userIdList);
				}
			} catch (RemoteException e) {
				LogUtils.e("SocialNetworkManager", "RemoteException in updateMyAccount()");
				e.printStackTrace();
			}
		} else {
			if(!isSocialNetworkServiceExist(mContext)){
				throw new SocialNetworkException("SocialNetworkManager"
						+ ": SocialNetworkService is not installed! or is Disable");
			}
			throw new SocialNetworkException("SocialNetworkManager" + ": SocialNetworkService"
					+ " is not bound!");
		}
	}

	/**
	 * Checks whether the given source is supported.
	 * 
	 * @return true if the source is supported.
	 */
	public static boolean isSourceSupport(int source){
		// Static check that needs no binding; it only consults SocialNetworkSource.
		return SocialNetworkSource.isSourceSupport(source);
	}
	
}
