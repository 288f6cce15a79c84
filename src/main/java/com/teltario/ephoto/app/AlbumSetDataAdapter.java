/*
 * Adapts an album-set MediaSet into a fixed-size ring-buffer cache that AlbumSetView reads through
 * the AlbumSetView.Model methods, and drives the empty-page text and the sign-in or sync-on panel
 * for web-service pages. A background ReloadTask thread reloads the source under DataManager.LOCK.
 * It hands work to the GL-bound main handler through executeAndWait: GetUpdateInfo finds the first
 * stale slot, and UpdateContent stores one album per loop pass. setActiveWindow picks which
 * indices are cached, and setContentWindow clears slots that leave that range and wakes the
 * thread. resume() must run before pause() and before setActiveWindow, because all three use
 * mReloadTask.
 */
package com.teltario.ephoto.app;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.cloud.CloudUtils;
import com.teltario.ephoto.cloud.LogFunction;
import com.teltario.ephoto.cloud.WebServiceStub;
import com.teltario.ephoto.cloud.asus.AsusLogFunction;
import com.teltario.ephoto.cloud.dropbox.DropBoxLogFunction;
import com.teltario.ephoto.cloud.facebook.FacebookAlbum;
import com.teltario.ephoto.cloud.facebook.FacebookLogFunction;
import com.teltario.ephoto.cloud.picasa.PicasaLocalFunction;
import com.teltario.ephoto.cloud.picasa.PicasaLogFunction;
import com.teltario.ephoto.cloud.skydrive.SkyDriveLogFunction;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.data.ContentListener;
import com.teltario.ephoto.data.DataManager;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.StampAlbum;
import com.teltario.ephoto.face.FaceUtils;
import com.teltario.ephoto.friends.album.FriendsAlbum;
import com.teltario.ephoto.ui.AlbumSetView;
import com.teltario.ephoto.ui.SynchronizedHandler;
import com.teltario.ephoto.util.EPhotoUtils;
import com.teltario.ephoto.util.Log;
import com.teltario.ephoto.util.MediaSetUtils;
import com.teltario.ephoto.viewpagersettings.ViewPagerSettingActivity;
import com.teltario.gallerynet.app.INetWorkService;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class AlbumSetDataAdapter implements AlbumSetView.Model {
    private static final String TAG = "AlbumSetDataAdapter";

    /**
     * Marker meaning no cached slot is stale; it is also used when a stale index falls past a
     * shrunken size.
     */
    private static final int INDEX_NONE = -1;

    /**
     * Message code that mNoPhotoStrinVisibilitygHandler turns into a showNoPhotoString call;
     * UpdateContent posts it after each applied update.
     */
    private static final int DETECT_NOPHOTO_STRING = 0;

    /**
     * Only one cover item is fetched per album, so every cached cover array has length 0 or 1.
     */
    private static final int MAX_COVER_COUNT = 1;

    /**
     * Codes for mShowLoginHandler, which the login check posts from its connect callback.
     */
    private static final int MSG_LOGINED = 0;
    private static final int MSG_UNLOGINED = 1;

    /**
     * setActiveWindow re-centres the content window only if the new centre moves more than this
     * many indices, unless the active range has already escaped the content window.
     */
    private static final int MIN_LOAD_COUNT = 4;

    /**
     * Codes for mMainHandler; MSG_RUN_OBJECT carries a Runnable (a FutureTask from executeAndWait)
     * to run on that handler.
     */
    private static final int MSG_LOAD_START = 1;
    private static final int MSG_LOAD_FINISH = 2;
    private static final int MSG_RUN_OBJECT = 3;

    /**
     * Shared zero-length result, so getCoverItems never returns null.
     */
    private static final MediaItem[] EMPTY_MEDIA_ITEMS = new MediaItem[0];
    /**
     * Static, so these values are shared by every adapter instance; the reload thread reads them
     * when it goes idle.
     */
    private static boolean mPicasaNeedSync;
    private static Account mPicasaSyncAccount = null;
    /**
     * Static as well, so the most recent setRefreshListener call wins for all instances.
     */
    private static WebAlbumSetPage.RefreshListener
        mRefreshListener = null;
    /**
     * Indices the view currently shows, with end exclusive; always inside the content window when
     * it is non-empty.
     */
    private int mActiveStart = 0;
    private int mActiveEnd = 0;
    /**
     * Indices held in the cache, with end exclusive; index i lives in slot i % cacheSize, so the
     * window is never wider than cacheSize.
     */
    private int mContentStart = 0;
    private int mContentEnd = 0;
    /**
     * Version returned by the last applied mSource.reload(); the -1 start makes the first
     * comparison differ from any real version.
     */
    private long mSourceVersion = -1L;
    private final MySourceListener mSourceListener = new MySourceListener();
    /**
     * These four arrays share one slot layout; a -1 entry in mSetVersion marks the slot as stale
     * for getInvalidIndex.
     */
    private final MediaItem[][] mCoverData;
    private final MediaSet[] mData;
    private final long[] mItemVersion;
    private final long[] mSetVersion;
    private AbstractEPhotoActivity mActivity;
    /**
     * Set by setSyncDone; it decides whether an empty friends page says "loading" or "no photos
     * yet".
     */
    private boolean mIsSyncDone = false;

    private final MediaSet mSource;
    private ReloadTask mReloadTask;
    private int mSize;
    /**
     * Stays null until showNoPhotoString first looks it up, which is why every other use checks it
     * for null.
     */
    private TextView mNoPhotoString;
    private LinearLayout mNeedLoginLayout;
    private TextView mNeedLoginTxt;
    private Button mSignInButton;

    private AlbumSetView.ModelListener mModelListener;
    private LoadingListener mLoadingListener;
    private final Handler mMainHandler;

    /**
     * Receives the result of the connect callback that showNoPhotoString registers; the
     * no-argument Handler binds it to the looper of the thread that constructs the adapter.
     */
    private Handler mShowLoginHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == MSG_LOGINED) {
                // When signed in but sync is off for this page's service, the panel switches to a
                // sync-on prompt and the button is rebound from loginListener to syncOnListener.
                if (isSyncable()) {
                    // signed in
                    mNeedLoginLayout.setVisibility(View.GONE);
                    if (mNoPhotoString != null && size() == 0) {
                        mNoPhotoString.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Both strings are format templates that are filled with the current action
                    // bar cluster title.
                    Context context = mActivity.getAndroidContext();
                    String need_sync = String.format(
                            context.getString(R.string.need_sync),
                            context.getString(mActivity.getEPhotoActionBar().getClusterTitle()));

                    String sync_on = String.format(
                            context.getString(R.string.sync_on),
                            context.getString(mActivity.getEPhotoActionBar().getClusterTitle()));

                    mNeedLoginTxt.setText(need_sync);

                    mSignInButton.setText(sync_on);
                    mSignInButton.setOnClickListener(syncOnListener);

                    // For type 12, the panel stays hidden if any Picasa account is already
                    // syncable, even though isSyncable returned false.
                    if (mActivity.getEPhotoActionBar().getActionType() == 12
                            && PicasaLocalFunction.isAnySyncable(context)) {
                        mNeedLoginLayout.setVisibility(View.GONE);
                    } else {
                        // sync is off
                        if (mNoPhotoString != null) {
                            mNoPhotoString.setVisibility(View.GONE);
                        }
                        mNeedLoginLayout.setVisibility(View.VISIBLE);
                    }
                }
            } else if (msg.what == MSG_UNLOGINED) {
                // not signed in
                if (mNoPhotoString != null) {
                    mNoPhotoString.setVisibility(View.GONE);
                }
                mNeedLoginLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Runs showNoPhotoString on the thread this handler is bound to, after UpdateContent has
     * applied a change.
     */
    private Handler mNoPhotoStrinVisibilitygHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DETECT_NOPHOTO_STRING:
                    showNoPhotoString();
                    break;
            }
        }
    };

    /**
     * Shows the loading text and notifies the refresh listener before the service type is known,
     * so an unknown type leaves them in that state and only logs the error.
     */
    private View.OnClickListener loginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mNoPhotoString != null) {
                mNoPhotoString.setText(R.string.loading);
            }
            if (mRefreshListener != null) {
                mRefreshListener.onRefreshStart();
            }

            // Action types 11 to 15 each map to one LogFunction implementation; the same mapping
            // is repeated in resume, showNoPhotoString and isSyncable.
            LogFunction logFunc;
            switch (mActivity.getEPhotoActionBar().getActionType()) {
            case 11:
                logFunc = new FacebookLogFunction();
                break;
            case 12:
                logFunc = new PicasaLogFunction(mActivity.getAndroidContext());
                break;
            case 13:
                logFunc = new DropBoxLogFunction(mActivity.getAndroidContext());
                break;
            case 14:
                logFunc = new AsusLogFunction();
                break;
            case 15:
                logFunc = new SkyDriveLogFunction();
                break;
            default:
                Log.e(TAG, "Login web is unknown!!");
                return;
            }

            logFunc.login(mActivity.getAndroidContext());
        }
    };

    /**
     * Hides the panel, shows the loading text, then turns on sync for the page's service and
     * starts a full sync that reports to mSyncHandler; each type passes its own fixed id to
     * WebServiceStub.
     */
    private View.OnClickListener syncOnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mNeedLoginLayout.setVisibility(View.GONE);
            if (mNoPhotoString != null) {
                mNoPhotoString.setText(R.string.loading);
                mNoPhotoString.setVisibility(View.VISIBLE);
            }
            if (mRefreshListener != null) {
                mRefreshListener.onRefreshStart();
            }

            // Settings tab to open when the user must choose an account for sync.
            final int ACCOUNT_TAB_INDEX = 3;
            switch (mActivity.getEPhotoActionBar().getActionType()) {
            case 11:
                WebServiceStub.turnOnSync(1,
                        mActivity.getAndroidContext());
                WebServiceStub.startSyncAll(1,
                        mActivity.getAndroidContext(), mSyncHandler);
                break;
            case 12:
                // With more than one account not yet syncing, the user is sent to the account
                // settings tab; otherwise the first Picasa account is enabled here.
                int can_sync_mum = PicasaLocalFunction.getDontSyncAccountNum(mActivity.getAndroidContext());
                if (can_sync_mum > 1) {
                    // the settings have one tab less without face support
                    int page_index = ACCOUNT_TAB_INDEX;
                    // Without the face library the settings have one tab fewer, so the account tab
                    // index drops from 3 to 2.
                    if (!FaceUtils.IsSoFileExist()) {
                        page_index--;
                    }

                    if (EPhotoUtils.isTablet()) {
                        Intent intent = new Intent(mActivity.getAndroidContext(),
                                SettingActivity.class);
                        intent.putExtra("start-page", page_index);
                        intent.putExtra("has-face", FaceUtils.IsSoFileExist());
                        mActivity.getAndroidContext().startActivity(intent);
                    } else {
                        Intent intent = new Intent(mActivity.getAndroidContext(),
                                ViewPagerSettingActivity.class);
                        intent.putExtra("start-page", page_index);
                        intent.putExtra("has-face", FaceUtils.IsSoFileExist());
                        mActivity.getAndroidContext().startActivity(intent);
                    }
                    // Sets the static flag so that the reload thread, when it next goes idle,
                    // calls checkAuthAndSync for the account given by setPicasaAccount.
                    onPicasaAuthPageCall();
                } else {
                    // turn on sync for the first Picasa account, if any
                    Account[] picasa_accounts = PicasaLocalFunction
                            .getPicasaAccounts(mActivity.getAndroidContext());

                    // With no Picasa accounts at all, nothing happens beyond the loading text
                    // shown above.
                    if (picasa_accounts.length > 0) {
                        Account sync_acc = picasa_accounts[0];
                        // Marks the account syncable and set to sync automatically for the Picasa
                        // content provider authority; the sync itself starts only once a valid
                        // token is present.
                        ContentResolver.setIsSyncable(sync_acc,
                                "com.teltario.ephoto.cloud.picasa.contentprovider", 1);
                        ContentResolver.setSyncAutomatically(sync_acc,
                                "com.teltario.ephoto.cloud.picasa.contentprovider", true);

                        PicasaLocalFunction.waitForTokenValid(sync_acc,
                                mActivity.getAndroidContext(), new PicasaLocalFunction.HadTokenCallback() {
                            @Override
                            public void tokenExist() {
                                WebServiceStub.startSyncAll(2,
                                        mActivity.getAndroidContext(), mSyncHandler);
                                mMainHandler.sendEmptyMessage(MSG_UNLOGINED);
                            }
                        });
                    }
                }
                break;
            case 13:
                WebServiceStub.turnOnSync(3,
                        mActivity.getAndroidContext());
                WebServiceStub.startSyncAll(3,
                        mActivity.getAndroidContext(), mSyncHandler);
                break;
            case 14:
                WebServiceStub.turnOnSync(0,
                        mActivity.getAndroidContext());
                WebServiceStub.startSyncAll(0,
                        mActivity.getAndroidContext(), mSyncHandler);
                break;
            case 15:
                WebServiceStub.turnOnSync(4,
                        mActivity.getAndroidContext());
                WebServiceStub.startSyncAll(4,
                        mActivity.getAndroidContext(), mSyncHandler);
                break;
            default:
                Log.e(TAG, "Login web is unknown!!");
                return;
            }

        }
    };
    /**
     * Bound to the looper of the constructing thread; it is passed to the sync calls to receive
     * their callbacks.
     */
    Handler mSyncHandler = new Handler();

    /**
     * cacheSize fixes the width of the ring buffer; setActiveWindow asserts that the visible range
     * never exceeds it.
     */
    public AlbumSetDataAdapter(AbstractEPhotoActivity activity, MediaSet albumSet, int cacheSize) {
        mSource = Utils.checkNotNull(albumSet);
        mCoverData = new MediaItem[cacheSize][];
        mData = new MediaSet[cacheSize];
        mItemVersion = new long[cacheSize];
        mSetVersion = new long[cacheSize];
        // -1 marks every slot stale and never equal to a real version, so the first reload fills
        // the whole content window.
        Arrays.fill(mItemVersion, -1L);
        Arrays.fill(mSetVersion, -1L);

        // Work that touches the cache and the listeners runs through this handler, which is tied
        // to the GL root, so the reload thread never changes the cache directly.
        mMainHandler = new SynchronizedHandler(activity.getGLRoot()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_RUN_OBJECT:
                        ((Runnable) message.obj).run();
                        return;
                    case MSG_LOAD_START:
                        if (mLoadingListener != null)
                            mLoadingListener.onLoadingStarted();
                        return;
                    case MSG_LOAD_FINISH:
                        if (mLoadingListener != null) {
                            mLoadingListener.onLoadingFinished();
                        }
                        return;
                }
            }
        };

        mActivity = activity;
        // Clears any pending sync request left by an earlier instance, because the flag is static.
        mPicasaNeedSync = false;
        // The login panel must already exist in the activity layout; these lookups run once here,
        // unlike the no-photo text view.
        mNeedLoginLayout = (LinearLayout) ((Activity) mActivity)
                .findViewById(R.id.need_login_layout);
        mNeedLoginTxt = (TextView) mNeedLoginLayout
                .findViewById(R.id.need_login_string);
        mSignInButton = (Button) mNeedLoginLayout.findViewById(R.id.login_button);
        mSignInButton.setOnClickListener(loginListener);
    }

    /**
     * Stops the reload thread and detaches from the source; it must be paired with an earlier
     * resume, since mReloadTask is dereferenced.
     */
    public void pause() {
        mReloadTask.terminate();
        mReloadTask = null;
        mSource.removeContentListener(mSourceListener);
    }

    /**
     * Sets the initial panel state from what is known now, then attaches the content listener and
     * starts a fresh ReloadTask that will fill the cache.
     */
    public void resume() {
        // With albums already counted, the sign-in panel is never needed.
        if (mSize != 0) {
            mNeedLoginLayout.setVisibility(View.GONE);
        } else if (MediaSetUtils.isFriendsSource(mSource.getPath())) {
            // A friends source never needs sign-in; an empty one shows "no photos yet" straight
            // away if the text view has already been found.
            mNeedLoginLayout.setVisibility(View.GONE);
            if (mNoPhotoString != null && size() == 0) {
                mNoPhotoString.setText(
                        mActivity.getAndroidContext().getResources().getString(R.string.no_photos_yet));
                mNoPhotoString.setVisibility(View.VISIBLE);
            }
        } else if (MediaSetUtils.isWebSource(mSource.getPath())) {
            ((EPhotoAppImpl) mActivity.getEPhotoApplication())
                .setConnectCallback(new WebServiceStub.ConnectServiceCallback() {
                @Override
                public void onConnected(INetWorkService service) {
                    // Runs when the network service connects; the panel shows only when the page's
                    // service is not syncable, and unknown types count as signed in.
                    boolean login;
                    int type = mActivity.getEPhotoActionBar().getActionType();
                    switch (type) {
                        case 11:
                            login = LogFunction.isSyncable(CloudUtils.STR_FACEBOOK,
                                    mActivity.getAndroidContext());
                            break;
                        case 12:
                            login = PicasaLocalFunction.isAnySyncable(
                                    mActivity.getAndroidContext());
                            break;
                        case 13:
                            login = LogFunction.isSyncable(CloudUtils.STR_DROPBOX,
                                    mActivity.getAndroidContext());
                            break;
                        case 14:
                            login = LogFunction.isSyncable(CloudUtils.STR_ASUS_WEB,
                                    mActivity.getAndroidContext());
                            break;
                        case 15:
                            login = LogFunction.isSyncable(CloudUtils.STR_SKYDRIVE,
                                    mActivity.getAndroidContext());
                            break;
                        default:
                            login = true;
                            break;
                    }
                    if (!login) {
                        // not signed in
                        if (mRefreshListener != null) {
                            mRefreshListener.onRefreshEnd();
                        }
                        if (mNoPhotoString != null) {
                            mNoPhotoString.setVisibility(View.GONE);
                        }
                        mNeedLoginLayout.setVisibility(View.VISIBLE);
                    } else {
                        mNeedLoginLayout.setVisibility(View.GONE);
                        if (mNoPhotoString != null && size() == 0) {
                            mNoPhotoString.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
        // The listener only calls mReloadTask.notifyDirty, so source changes wake the thread for
        // another reload.
        mSource.addContentListener(mSourceListener);
        mReloadTask = new ReloadTask();
        mReloadTask.start();
    }

    /**
     * Also updates a visible empty-page message at once, instead of waiting for the next
     * showNoPhotoString call.
     */
    public void setSyncDone() {
        mIsSyncDone = true;
        if (mNoPhotoString != null && size() == 0
                && mNoPhotoString.getVisibility() == View.VISIBLE) {
            mNoPhotoString.setText(
                    mActivity.getAndroidContext().getResources().getString(R.string.no_photos_yet));
        }
    }

    @Override
    public MediaSet getMediaSet(int index) {
        if (index < mActiveStart && index >= mActiveEnd) {
            throw new IllegalArgumentException(String.format(
                    "%s not in (%s, %s)", index, mActiveStart, mActiveEnd));
        }

        return mData[index % mData.length];
    }

    /**
     * Albums of the StampAlbum, FacebookAlbum and FriendsAlbum classes supply their own covers;
     * other albums use the covers the reload thread cached.
     */
    @Override
    public MediaItem[] getCoverItems(int index) {
        if (index < mActiveStart && index >= mActiveEnd) {
            throw new IllegalArgumentException(String.format(
                    "%s not in (%s, %s)", index, mActiveStart, mActiveEnd));
        }
        MediaItem[] result;
        if (StampAlbum.class.isInstance(getMediaSet(index))) {
            result = ((StampAlbum) getMediaSet(index)).getCoverItems();
        } else if (FacebookAlbum.class.isInstance(getMediaSet(index))) {
            result = ((FacebookAlbum) getMediaSet(index)).getCoverItems();
        } else if (FriendsAlbum.class.isInstance(getMediaSet(index))) {
            result = ((FriendsAlbum) getMediaSet(index)).getCoverItems();
        } else {
            result = mCoverData[index % mCoverData.length];
        }
        // If any cover entry is null, the whole array is dropped and an empty one is returned
        // instead.
        if (result != null) {
            for (MediaItem item : result) {
                if (item == null) {
                    result = null;
                    break;
                }
            }
        }
        if (result == null) {
            result = EMPTY_MEDIA_ITEMS;
        }
        return result;
    }

    public int getActiveStart() {
        return mActiveStart;
    }

    public int getActiveEnd() {
        return mActiveEnd;
    }

    /**
     * End is exclusive, matching the range given to setActiveWindow.
     */
    public boolean isActive(int index) {
        return index >= mActiveStart && index < mActiveEnd;
    }

    @Override
    public int size() {
        return mSize;
    }

    /**
     * Setting the versions to -1 makes getInvalidIndex report this slot as stale again, so the
     * reload thread refills it.
     */
    private void clearSlot(int slotIndex) {
        mData[slotIndex] = null;
        mCoverData[slotIndex] = null;
        mItemVersion[slotIndex] = -1L;
        mSetVersion[slotIndex] = -1L;
    }

    /**
     * Clears only the slots whose indices leave the window; overlapping slots keep their data. For
     * example, with 8 slots, moving from [8,16) to [10,18) clears indices 8 and 9 (slots 0 and 1),
     * which then hold the new indices 16 and 17.
     */
    private void setContentWindow(int contentStart, int contentEnd) {
        if (contentStart == mContentStart && contentEnd == mContentEnd)
            return;

        final MediaItem[][] coverData = this.mCoverData;
        final int length = coverData.length;

        final int oldStart = mContentStart;
        final int oldEnd = mContentEnd;

        mContentStart = contentStart;
        mContentEnd = contentEnd;

        // With no overlap, every old index is cleared.
        if (contentStart >= oldEnd || oldStart >= contentEnd) {
            for (int i = oldStart; i < oldEnd; ++i) {
                clearSlot(i % length);
            }
        } else {
            // Clears the old indices below the new start.
            for (int i = oldStart; i < contentStart; ++i) {
                clearSlot(i % length);
            }
            // Clears the old indices above the new end; this loop is empty when the window moves
            // forward.
            for (int i = contentEnd, n = oldEnd; i < n; ++i) {
                clearSlot(i % length);
            }
        }
        // Wakes the reload thread so it fills the cleared slots; this requires a running
        // ReloadTask.
        mReloadTask.notifyDirty();
    }

    /**
     * Records the visible range and, when needed, centres the content window on it. Example with 8
     * slots and size 20: active [10,14) has centre 12, so the start is 12 - 4 = 8, clamped to
     * [0,12], giving the content window [8,16).
     */
    @Override
    public void setActiveWindow(int start, int end) {
        if (start == mActiveStart && end == mActiveEnd)
            return;

        // The visible range must be ordered, no wider than the cache and within the current size.
        Utils.assertTrue(start <= end
                && end - start <= mCoverData.length && end <= mSize);

        mActiveStart = start;
        mActiveEnd = end;

        final int length = mCoverData.length;

        // If no data, just return. Since there is no data, there is no need to
        // fill the cache either.
        if (start == end)
            return;

        // Centres the cache on the visible range, clamped so the window neither starts below 0 nor
        // runs past the end when size exceeds the cache width.
        int contentStart = Utils.clamp((start + end) / 2 - length / 2,
                0, Math.max(0, mSize - length));
        int contentEnd = Math.min(contentStart + length, mSize);

        // Example: moving from active [10,14) to [11,15) gives a new start of 9, which differs by
        // 1 from 8 while [11,15) is still covered, so nothing is reloaded.
        if (mContentStart > start || mContentEnd < end
                || Math.abs(contentStart - mContentStart) > MIN_LOAD_COUNT) {
            setContentWindow(contentStart, contentEnd);
        }
    }

    @Override
    public void setModelListener(AlbumSetView.ModelListener listener) {
        mModelListener = listener;
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    /**
     * Runs the callable on mMainHandler and blocks the calling (reload) thread until it finishes,
     * so the cache is read and written only on that handler's thread.
     */
    private <T> T executeAndWait(Callable<T> callable) {
        FutureTask<T> task = new FutureTask<T>(callable);
        mMainHandler.sendMessage(
                mMainHandler.obtainMessage(MSG_RUN_OBJECT, task));
        T ret = null;
        try {
            // If interrupted, the method returns null, which the reload loop treats as no change;
            // a failure inside the callable is rethrown unchecked.
            ret = task.get();
        } catch (InterruptedException e) {
            // ignore.
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }
        return ret;

    }

    /**
     * Ends any refresh indicator, then sets the empty-page text for the current page type, then
     * decides whether a web-service page needs the sign-in panel.
     */
    private void showNoPhotoString() {
        if (mRefreshListener != null) {
            mRefreshListener.onRefreshEnd();
        }
        // Looked up again on every call and kept in the field for the other methods.
        mNoPhotoString = (TextView) ((Activity) mActivity)
                .findViewById(R.id.no_photo_string);
        // A stored preference switches the page into video mode, where an empty page gets the
        // no-videos text but stays invisible.
        boolean v = mActivity.getAndroidContext()
                .getSharedPreferences("video-page-settings", Context.MODE_PRIVATE)
                .getBoolean("video-page", false);
        if (v) {
            if (size() == 0) {
                mNoPhotoString.setText(mActivity.getAndroidContext().getResources()
                        .getString(R.string.videos_no_videos_txt));
                    mNoPhotoString.setVisibility(View.INVISIBLE);
            } else {
                    mNoPhotoString.setVisibility(View.GONE);
            }
        } else {
            // An empty friends page returns early with "loading" until setSyncDone has run, so it
            // never reaches the sign-in logic.
            if (size() == 0 && MediaSetUtils.isFriendsSource(mSource.getPath())) {
                if (mIsSyncDone) {
                    mNoPhotoString.setText(
                            mActivity.getAndroidContext().getResources().getString(R.string.no_photos_yet));
                } else {
                    mNoPhotoString.setText(
                            mActivity.getAndroidContext().getResources().getString(R.string.loading));
                }
                mNoPhotoString.setVisibility(View.VISIBLE);
                return;
            } else if (size() == 0
                    && mActivity.getEPhotoActionBar().getActionType() == 0) {
                mNoPhotoString.setText(R.string.no_photos_yet);
                mNoPhotoString.setVisibility(View.VISIBLE);

            } else if (size() == 0
                    && mActivity.getEPhotoActionBar().getActionType() == 21) {
                mNoPhotoString.setText(
                        mActivity.getAndroidContext().getResources().getString(R.string.no_items));
                mNoPhotoString.setVisibility(View.VISIBLE);
            } else if (size() == 0 && MediaSetUtils.isWebSource(mSource.getPath())) {
                // For an empty web page only the text changes; its visibility is left to the login
                // handlers.
                mNoPhotoString.setText(R.string.no_photos_yet);

            } else {
                mNoPhotoString.setVisibility(View.GONE);
            }
        }

        // show "sign in" button if needed
        String service_name;
        // Action types without a web service hide the panel and stop here.
        int type = mActivity.getEPhotoActionBar().getActionType();
        switch (type) {
            case 11:
                service_name = CloudUtils.STR_FACEBOOK;
                break;
            case 12:
                service_name = CloudUtils.STR_PICASA;
                break;
            case 13:
                service_name = CloudUtils.STR_DROPBOX;
                break;
            case 14:
                service_name = CloudUtils.STR_ASUS_WEB;
                break;
            case 15:
                service_name = CloudUtils.STR_SKYDRIVE;
                break;
            default:
                // not a web service page
                mNeedLoginLayout.setVisibility(View.GONE);
                return;
        }
        // The panel logic runs only when CloudUtils reports cloud use as workable; otherwise the
        // panel is left as it is.
        if (CloudUtils.isCloudWorkable(mActivity.getAndroidContext())) {
            if (size() == 0) {
                mNeedLoginTxt.setText(R.string.need_login_string);

                String sign_in = String.format(
                        mActivity.getAndroidContext().getString(R.string.sign_in),
                        mActivity.getAndroidContext().getString(mActivity.getEPhotoActionBar().getClusterTitle()));
                mSignInButton.setText(sign_in);

                // Hidden first, then shown or kept hidden by mShowLoginHandler once the service
                // connects and the login state is known.
                mNeedLoginLayout.setVisibility(View.GONE);
                ((EPhotoAppImpl) mActivity.getEPhotoApplication())
                        .setConnectCallback(new WebServiceStub.ConnectServiceCallback() {
                    @Override
                    public void onConnected(INetWorkService service) {
                        // The answer is sent to mShowLoginHandler, so the view changes happen on
                        // that handler's thread, not in the callback.
                        if (LogFunction.isLogined(service_name, mActivity.getAndroidContext())) {
                            mShowLoginHandler.sendEmptyMessage(MSG_LOGINED);
                        } else {
                            mShowLoginHandler.sendEmptyMessage(MSG_UNLOGINED);
                        }
                    }
                });
            } else {
                mNeedLoginLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same type-to-service mapping as resume; pages that are not web-service pages count as
     * syncable.
     */
    private boolean isSyncable() {
        boolean syncable;
        int type = mActivity.getEPhotoActionBar().getActionType();
        switch (type) {
            case 11:
                syncable = LogFunction.isSyncable(CloudUtils.STR_FACEBOOK,
                        mActivity.getAndroidContext());
                break;
            case 12:
                syncable = PicasaLocalFunction.isAnySyncable(mActivity.getAndroidContext());
                break;
            case 13:
                syncable = LogFunction.isSyncable(CloudUtils.STR_DROPBOX,
                        mActivity.getAndroidContext());
                break;
            case 14:
                syncable = LogFunction.isSyncable(CloudUtils.STR_ASUS_WEB,
                        mActivity.getAndroidContext());
                break;
            case 15:
                syncable = LogFunction.isSyncable(CloudUtils.STR_SKYDRIVE,
                        mActivity.getAndroidContext());
                break;
            default:
                syncable = true;
                break;
        }

        return syncable;
    }

    /**
     * Called when the account settings are opened; the reload thread clears the flag when it acts
     * on it.
     */
    public static void onPicasaAuthPageCall() {
        mPicasaNeedSync = true;
    }

    public static void setPicasaAccount(Account account) {
        mPicasaSyncAccount = account;
    }

    /**
     * Carries one step of the reload from the reload thread to the main handler: source version,
     * size, the stale index or INDEX_NONE, and that album with its covers.
     */
    private static class UpdateInfo {
        public long version;
        public int index;
        public MediaSet item;
        public MediaItem[] covers;
        public int size;
    }

    /**
     * Runs on the main handler and reports what the reload thread must fetch, given the version it
     * just got from mSource.reload().
     */
    private class GetUpdateInfo implements Callable<UpdateInfo> {
        private final long mVersion;

        public GetUpdateInfo(long version) {
            mVersion = version;
        }

        // Find the first dirty index
        // return INDEX_NONE if all are not dirty
        private int getInvalidIndex(long version) {
            // Scans the content window in index order, so the lowest stale index is refilled first
            // and one slot is handled per loop pass.
            long[] setVersion = mSetVersion;
            int length = setVersion.length;
            for (int i = mContentStart, n = mContentEnd; i < n; ++i) {
                if (setVersion[i % length] != version)
                    return i;
            }
            return INDEX_NONE;
        }

        @Override
        public UpdateInfo call() throws Exception {
            // The return value
            // 1. return null if there is no change
            // 2. return UpdateInfo if there is any change
            //    (index = INDEX_NONE if there is no change on content)
            int index = getInvalidIndex(mVersion);
            // Returning null means every cached slot matches and the source version has not moved,
            // which lets the reload thread go idle.
            if (index == INDEX_NONE && mSourceVersion == mVersion)
                return null;

            UpdateInfo info = new UpdateInfo();
            // This carries the version last applied, not the new one; the reload thread compares
            // them to decide whether to recount the size.
            info.version = mSourceVersion;
            info.index = index;
            info.size = mSize;
            return info;
        }
    }

    private class UpdateContent implements Callable<Void> {
        private final UpdateInfo mUpdateInfo;

        public UpdateContent(UpdateInfo info) {
            mUpdateInfo = info;
        }

        /**
         * Applies one UpdateInfo on the main handler: the new size first, then the one slot, then
         * a request to refresh the empty-page text.
         */
        @Override
        public Void call() {
            // A null task means pause() has run, so a late update is dropped.
            if (mReloadTask == null) {
                return null;
            }

            UpdateInfo info = mUpdateInfo;
            mSourceVersion = info.version;
            // A shrinking size also trims both windows, so no index at or past the new size stays
            // active or cached.
            if (mSize != info.size) {
                mSize = info.size;
                if (mModelListener != null) {
                    mModelListener.onSizeChanged(mSize);
                }

                // Trim the content window so it never runs past the new size.
                if (mContentEnd > mSize) {
                    mContentEnd = mSize;
                }
                if (mActiveEnd > mSize) {
                    mActiveEnd = mSize;
                }
            }

            // The index is checked again because the windows may have moved while the reload
            // thread was fetching.
            if (info.index >= mContentStart && info.index < mContentEnd) {
                int pos = info.index % mCoverData.length;
                mSetVersion[pos] = info.version;

                // The slot is marked current even when the album's data version is unchanged; in
                // that case nothing is replaced and no message is posted.
                long itemVersion = info.item.getDataVersion();
                if (mItemVersion[pos] == itemVersion)
                    return null;

                mItemVersion[pos] = itemVersion;
                mData[pos] = info.item;
                mCoverData[pos] = info.covers;

                // Only visible indices are reported to the view; cached but hidden slots update
                // silently.
                if (mModelListener != null && info.index >= mActiveStart && info.index < mActiveEnd) {
                    mModelListener.onWindowContentChanged(info.index);
                }
            }

            // Triggers showNoPhotoString, which rereads size() and sets the empty-page text and
            // the panel.
            mNoPhotoStrinVisibilitygHandler
                    .obtainMessage(DETECT_NOPHOTO_STRING).sendToTarget();
            return null;
        }
    }

    /**
     * Worker thread that loops: reload the source, ask the main handler what is stale, fetch one
     * album and its cover, and apply them; it sleeps when nothing is dirty and the last check
     * found no change.
     */
    private class ReloadTask extends Thread {
        private volatile boolean mActive = true;
        private volatile boolean mDirty = true;
        private volatile boolean mIsLoading = false;

        private Looper mLooper;

        /**
         * Sends a start or finish message only when the state actually flips, so listeners see
         * alternating calls.
         */
        private void updateLoading(boolean loading) {
            if (mIsLoading == loading)
                return;
            mIsLoading = loading;
            mMainHandler.sendEmptyMessage(loading ? MSG_LOAD_START : MSG_LOAD_FINISH);
        }

        @Override
        public void run() {
            // A Looper is prepared so that terminate can quit it; if terminate ran before mLooper
            // was set, it is quit here instead.
            Looper.prepare();
            synchronized (this) {
                mLooper = Looper.myLooper();
                if (!mActive)
                    mLooper.quit();
            }
            boolean updateComplete = false;
            // mDirty starts true, so the first pass always reloads even before any notifyDirty.
            while (mActive) {
                synchronized (this) {
                    // Sleeps only after a check returned no change and no notifyDirty arrived
                    // since; otherwise the loop continues at once.
                    if (mActive && mDirty == false && updateComplete) {
                        // A pending sync request is served only here, when the thread is idle, and
                        // is skipped if no account has been set.
                        if (mPicasaNeedSync) {
                            mPicasaNeedSync = false;
                            if (mPicasaSyncAccount != null)
                                PicasaLocalFunction.checkAuthAndSync(mPicasaSyncAccount,
                                        mActivity.getAndroidContext(), mSyncHandler);
                        }
                        updateLoading(false);
                        // notifyDirty and terminate both call notifyAll on this object to end the
                        // wait.
                        Utils.waitWithoutInterrupt(this);
                        continue;
                    }
                }
                // Cleared before reloading, so a notifyDirty that arrives during this pass causes
                // one more pass.
                mDirty = false;
                updateLoading(true);

                long version;
                // Reload and the sub-set reads below happen under the shared data lock.
                synchronized (DataManager.LOCK) {
                    version = mSource.reload();
                }
                // Blocks until the main handler has compared versions.
                UpdateInfo info = executeAndWait(new GetUpdateInfo(version));
                updateComplete = info == null;
                if (updateComplete)
                    continue;
                synchronized (DataManager.LOCK) {
                    // The source has changed since the last applied update, so the size is read
                    // again, and a stale index beyond it is dropped. Example: index 12 with a new
                    // size of 10 becomes INDEX_NONE, and only the size is applied.
                    if (info.version != version) {
                        info.version = version;
                        info.size = mSource.getSubMediaSetCount();

                        // When the size is change, we should check the data
                        // again.
                        if (info.index >= info.size) {
                            info.index = INDEX_NONE;
                        }
                    }
                    // Fetches the album and its single cover; with no cover the array is empty,
                    // which getCoverItems returns as it is.
                    if (info.index != INDEX_NONE) {
                        info.item = mSource.getSubMediaSet(info.index);
                        // A missing album skips the update; updateComplete is still false, so the
                        // next pass reloads and retries.
                        if (info.item == null) {
                            continue;
                        }

                        MediaItem item = info.item.getCoverMediaItem();
                        if (item == null) {
                            info.covers = new MediaItem[0];
                        }
                        else {
                            info.covers = new MediaItem[MAX_COVER_COUNT];
                            info.covers[0] = item;
                        }
                    }
                }
                // Blocks until the main handler has applied this step, then loops to find the next
                // stale slot.
                executeAndWait(new UpdateContent(info));
            }
            // After termination the Looper is entered, but it was already quit, so loop() returns
            // and the thread ends.
            updateLoading(false);
            Looper.loop();
        }

        /**
         * Synchronized so the flag change and the wake-up cannot slip between the idle check and
         * the wait in run().
         */
        public synchronized void notifyDirty() {
            mDirty = true;
            this.notifyAll();
        }

        /**
         * Stops the loop, wakes a waiting thread and quits its Looper if it exists yet.
         */
        public synchronized void terminate() {
            mActive = false;
            this.notifyAll();
            if (mLooper != null)
                mLooper.quit();
        }
    }

    /**
     * Any change in the source only marks the cache dirty; the reload thread works out what
     * changed by comparing versions.
     */
    private class MySourceListener implements ContentListener {
        @Override
        public void onContentDirty() {
            mReloadTask.notifyDirty();
        }
    }

    /**
     * Stored in a static field, so it replaces the listener for every adapter instance.
     */
    public void setRefreshListener(
            WebAlbumSetPage.RefreshListener listener) {
        mRefreshListener = listener;
    }
}
