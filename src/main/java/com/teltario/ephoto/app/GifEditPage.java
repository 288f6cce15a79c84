/*
 * Runs a GIF editing screen. It turns a list of media path strings into MediaItems, plays them as
 * a looping preview on a timer thread, and encodes them into a .gif in the storage folder when the
 * user confirms. The timer thread sleeps mGifInterval milliseconds and posts CHANGE_PHOTO to
 * mHandler. The handler steps mChangeIndex according to mMode and pushes that item into the model
 * that GifEditView draws. The panel's seek bar, mode and rotate listeners write the fields that
 * both the preview and the encoder read. Encoder callbacks stop or restart the preview thread,
 * drive a progress dialog and post result messages. onSaveState and the restore branch of onCreate
 * must use the same bundle keys.
 */
package com.teltario.ephoto.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.Time;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.teltario.ephoto.R;
import com.teltario.ephoto.data.LocalMediaItem;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.ui.DetailsHelper;
import com.teltario.ephoto.ui.GLCanvas;
import com.teltario.ephoto.ui.GLView;
import com.teltario.ephoto.ui.GifEditPanel;
import com.teltario.ephoto.ui.GifEditSeekBar;
import com.teltario.ephoto.ui.GifEditView;
import com.teltario.ephoto.ui.PhotoView;
import com.teltario.ephoto.ui.PositionRepository;
import com.teltario.ephoto.ui.UserInteractionListener;
import com.teltario.ephoto.util.AsusSystemProperties;
import com.teltario.ephoto.util.Log;
import com.teltario.ephoto.util.ThreadPool;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Implements UserInteractionListener so that touches on the GL view show the action bar and system
 * bars or toggle them.
 */
public class GifEditPage extends ActivityState implements UserInteractionListener {
    private static final String TAG = "GifEditPage";
    private static final int DEFAULT_BUFFER_SIZE = 4096;

    /**
     * Bundle keys read by onCreate. KEY_MEDIA_FILES_PATH must hold a non-null string list and
     * KEY_STORAGE_PATH a non-null string, because onCreate iterates the list and calls length() on
     * the path with no null check.
     */
    public static final String KEY_MEDIA_SET_PATH = "media-set-path";
    public static final String KEY_MEDIA_ITEM_PATH = "media-item-path";
    public static final String KEY_MEDIA_FILES_PATH = "media-files-path";
    public static final String KEY_BURST_FILES_PATH = "burst-files-path";
    public static final String KEY_GIF_MODE = "gif_mode";
    public static final String KEY_GIF_PROGRESS = "gif_progress";
    public static final String KEY_GIF_ROTATION = "gif_rotation";
    public static final String KEY_START_FILE_NAME = "key_start_file_name";
    public static final String KEY_INDEX_HINT = "index-hint";
    public static final String KEY_FROM_BUSRTPAGE = "from_burst";
    public static final String KEY_STORAGE_PATH = "storage_path";
    public static final String KEY_RESULT_IS_NULL = "key_result_is_null";
    public static final String KEY_COUNT_AFTER_SCATTER = "key_count_after_scatter";

    private static final String KEY_NO_BURST_SCATTER_WARNING = "key_brust_scatter_warning";
    private static final String KEY_NO_BURST_SAVE_WARNING = "key_burst_save_warning";

    /**
     * Message codes handled by mHandler. Any code without a case makes handleMessage throw an
     * AssertionError, so each new code needs its own case.
     */
    private static final int CHANGE_PHOTO = 2;
    private static final int PROCESS_DONE = 3;
    private static final int RELAYOUT_SEEKBAR = 4;
    private static final int PATH_NOT_FOUND = 5;
    private static final int MICROSD_IS_FULL = 6;
    private static final int STORAGE_IS_FULL = 7;
    private static final int PHOTO_IS_DAMAGED = 8;
    private static final int END_FIFE_PROCESS = 1;

    private static boolean DEBUG = false;
    public static boolean mFirstSet = true;
    /**
     * These are static, so every instance shares them. The frame thread blocks while either flag
     * is true and sets both to true before each CHANGE_PHOTO post; onPause, onResume and the
     * thread's interrupt handlers reset them to false.
     */
    public static boolean mLocking1 = false;
    public static boolean mLocking2 = false;
    public static Object mMutex1 = new Object();
    public static Object mMutex2 = new Object();

    private static boolean mIsDestroy = false;
    private static boolean mIsPathFromSD = false;
    private static boolean mIsSDMounted = false;
    /**
     * Read from a system property, with a fallback when the property is unset. Any storage path or
     * broadcast path that contains this substring is treated as being on the removable card.
     */
    private static String SDPath = AsusSystemProperties.get(
            "ro.epad.mount_point.microsd", "/Removable/MicroSD");

    private PhotoPage.Model mModel;
    private GifEditView mGifEditView;
    private ActivityState mActivityState;
    private ArrayList<MediaItem> mMediaList = new ArrayList<MediaItem>();
    /**
     * 125 ms per frame is 8 frames per second. The seek bar listener overwrites this value, and it
     * is passed to the encoder as the frame delay.
     */
    private int mGifInterval = 125; // 125ms per frame
    private int mCurrentIndex = 0;
    /**
     * Cached from mMediaList.size() in onCreate. CHANGE_PHOTO wraps indices modulo this value
     * rather than the live list size.
     */
    public int mMediaItemCount = 0;
    private ActionBar mActionBar;
    private boolean mShowBars = true;
    private boolean mIsActive;
    private boolean mIsFromBurst = false;
    private boolean mPreloadImage = true;
    private MediaItem mCurrentPhoto = null;
    private boolean mIsDecoding = false;
    private String mGifSavePath = "";
    private String mStoragePath = "";
    private EPhotoApp mApplication;

    private String setPathString = "";
    private String itemPathString = "";
    private String burstPathString = "";
    private ArrayList<String> pathList = new ArrayList<String>();

    /**
     * Stays null until the first onLoadingFinished. Every restart site requires mThread to be
     * non-null and not alive, so no preview thread is ever started before loading has finished
     * once.
     */
    private Thread mThread = null;
    /**
     * Index of the frame the preview currently shows, advanced only by CHANGE_PHOTO. mCurrentIndex
     * only seeds the adapter and the first title.
     */
    private int mChangeIndex = 0;
    private ProgressDialog mProgressDialog;
    ArcGifEncoder mGifEncoder = null;
    GifEditPanel mGifEditPanel = null;
    /**
     * 0 is forward, 1 is reverse and 2 is yoyo. The same values choose both the preview stepping
     * and the order of frames handed to the encoder.
     */
    private int mMode = 0; // forward, reverse, yoyo
    /**
     * Current direction of yoyo mode. Set back to true on every mode change so that yoyo always
     * starts by moving upward.
     */
    private boolean mIncrease = true;
    private ThreadPool mThreadPool;
    private Menu mMenu;
    /**
     * Computed only when encoding starts, as mCustomRotation plus the first item's rotation, with
     * 360 subtracted once if the sum reaches 360.
     */
    private int mRotation = 0;  //total rotation
    private int mCustomRotation = 0;  //user added rotation
    /**
     * Seek bar position, 1 to 15 when set by the listener. It is saved and then restored into the
     * panel through refreshPanel.
     */
    private int mProgress = 7; // the progress which displays on seekbar

    /**
     * Builds the panel and view and then loads items from either the launch bundle or the saved
     * state. When loading finishes, the adapter's listener starts the preview thread.
     */
    @Override
    public void onCreate(Bundle data, Bundle restoreState) {
        mActionBar = ((Activity) mActivity).getActionBar();
        mActivityState = this;
        mThreadPool = mActivity.getThreadPool();
        mGifEditView = new GifEditView(mActivity);
        mRootPane.addComponent(mGifEditView);
        mApplication = (EPhotoApp) ((Activity) mActivity).getApplication();
        // The panel is created and added to the activity only once per instance. Its listeners
        // write mGifInterval, mMode and mCustomRotation, which the frame thread and the encoder
        // read later.
        if (mGifEditPanel == null) {
            mGifEditPanel = new GifEditPanel((Context) mActivity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mGifEditPanel.setSeekBarChangeListener(new GifEditSeekBar.OnScaleChangeListener() {
                @Override
                public void onProgressChanged(float mScale) {
                    // Maps a scale from 0 to 1 onto 1 to 15 frames per second. For example, scale
                    // 0.5 gives (int)7.0 + 1 = 8, so the interval is 1000/8 = 125 ms; scale 1
                    // gives 15, or 66 ms; scale 0 gives 1, or 1000 ms.
                    mGifInterval = (1000) / ((int) (14 * mScale) + 1);
                    mProgress = (int) (14 * mScale) + 1;
                }
            });
            mGifEditPanel.setModeButtonChangeListener(new GifEditPanel.OnModeChangeListener() {
                @Override
                public void onModeChanged(int mode) {
                    mMode = mode;
                    mIncrease = true;
                }
            });
            mGifEditPanel.setRotateButtonChangeListener(new GifEditPanel.OnRotateChangeListener() {
                @Override
                public void onRotateChanged(int rotation) {
                    // The rotation goes to the adapter for the preview and into mCustomRotation,
                    // which the encoder's total rotation and onSaveState use.
                    GifEditDataAdapter.setRotate(rotation);
                    mCustomRotation = rotation;
                }
            });
            ((Activity) mActivity).addContentView(mGifEditPanel, params);
        }
        Path itemPath;
        // A null restoreState means a fresh launch, so everything comes from the launch bundle.
        // Otherwise the settings come from the bundle that onSaveState wrote.
        if (restoreState == null) {
            setPathString = data.getString(KEY_MEDIA_SET_PATH);
            itemPathString = data.getString(KEY_MEDIA_ITEM_PATH);
            itemPath = Path.fromString(itemPathString);
            // With no set path, none of the list, the adapter, mModel or the listener is created.
            if (setPathString != null) {
                mCurrentIndex = data.getInt(KEY_INDEX_HINT, 0);
                mIsFromBurst = data.getBoolean(KEY_FROM_BUSRTPAGE, false);
                mStoragePath = data.getString(KEY_STORAGE_PATH);
                // An empty or one-character path is replaced with the camera folder on external
                // storage. The default ends in a slash because getGifFileName appends the file
                // name directly to mStoragePath.
                if (mStoragePath.length() < 2) {
                    mStoragePath = Environment.getExternalStorageDirectory()
                            .getAbsolutePath() + "/DCIM/Camera/";
                }
                // mIsPathFromSD decides which dialog or toast appears and whether the done action
                // can be disabled. In both branches, mIsSDMounted simply records whether the
                // folder exists at this moment.
                if (mStoragePath.contains(SDPath)) {
                    mIsPathFromSD = true;
                    File file = new File(mStoragePath);
                    if (file.exists()) {
                        mIsSDMounted = true;
                    } else {
                        mIsSDMounted = false;
                    }
                } else {
                    mIsPathFromSD = false;
                    File file = new File(mStoragePath);
                    if (file.exists()) {
                        mIsSDMounted = true;
                    } else {
                        mIsSDMounted = false;
                    }
                }
                // The order of the list is the frame order. Each string is resolved through the
                // data manager, and the result is cast to MediaItem.
                pathList = data.getStringArrayList(KEY_MEDIA_FILES_PATH);
                burstPathString = data.getString(KEY_BURST_FILES_PATH);
                for (String path : pathList) {
                    MediaItem item = (MediaItem) mActivity.getDataManager().getMediaObject(
                            Path.fromString(path));
                    mMediaList.add(item);
                }
                // A fresh launch resets the adapter rotation to 0. The restore branch below passes
                // mCustomRotation instead, so the preview matches the restored panel.
                GifEditDataAdapter pda = new GifEditDataAdapter(mActivity, mGifEditView, mMediaList, itemPath, mCurrentIndex);
                mModel = pda;
                GifEditDataAdapter.setRotate(0);
                mGifEditView.setModel(mModel);
                mMediaItemCount = mMediaList.size();
                pda.setDataListener(new GifEditDataAdapter.DataListener() {
                    @Override
                    public void onPhotoChanged(int index, Path item) {
                    }

                    @Override
                    public void onLoadingFinished() {
                        // The null check stops a second frame thread from starting if the adapter
                        // reports loading finished more than once.
                        if (mThread == null) {
                            mThread = new Thread(new myThread());
                            setTitle((mCurrentIndex + 1) + " / " + mMediaItemCount);
                            mThread.start();
                        }
                    }

                    @Override
                    public void onLoadingStarted() {
                    }

                    @Override
                    public void onPhotoAvailable(long version, boolean fullImage) {
                    }
                });
            }
        } else {
            // Restore path: the settings come from restoreState, but the file list (below) is read
            // from the launch bundle `data`. mCurrentIndex is not restored and stays 0.
            mIsDestroy = true;
            burstPathString = restoreState.getString(KEY_BURST_FILES_PATH);
            setPathString = restoreState.getString(KEY_MEDIA_SET_PATH);
            itemPathString = restoreState.getString(KEY_MEDIA_ITEM_PATH);
            itemPath = Path.fromString(itemPathString);
            mIsFromBurst = restoreState.getBoolean(KEY_FROM_BUSRTPAGE, false);
            mStoragePath = restoreState.getString(KEY_STORAGE_PATH);
            // "isdecoding" and "interval" are literal keys that must match the ones written in
            // onSaveState.
            mIsDecoding = restoreState.getBoolean("isdecoding", false);
            mGifInterval = restoreState.getInt("interval");
            mMode = restoreState.getInt(KEY_GIF_MODE);
            mProgress = restoreState.getInt(KEY_GIF_PROGRESS);
            mCustomRotation = restoreState.getInt(KEY_GIF_ROTATION);
            if (mStoragePath.length() < 2) {
                mStoragePath = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/DCIM/Camera/";
            }
            if (mStoragePath.contains(SDPath)) {
                mIsPathFromSD = true;
                File file = new File(mStoragePath);
                if (file.exists()) {
                    mIsSDMounted = true;
                } else {
                    mIsSDMounted = false;
                }
            } else {
                mIsPathFromSD = false;
                File file = new File(mStoragePath);
                if (file.exists()) {
                    mIsSDMounted = true;
                } else {
                    mIsSDMounted = false;
                }
            }
            // Pushes the restored speed and mode back into the panel controls, which otherwise
            // would show their defaults.
            mGifEditPanel.refreshPanel(mProgress, mMode); // restore seekbar progress and mode
            pathList = data.getStringArrayList(KEY_MEDIA_FILES_PATH);
            for (String path : pathList) {
                MediaItem item = (MediaItem) mActivity.getDataManager().getMediaObject(
                        Path.fromString(path));
                mMediaList.add(item);
            }
            GifEditDataAdapter pda = new GifEditDataAdapter(mActivity, mGifEditView, mMediaList, itemPath, mCurrentIndex);
            mModel = pda;
            GifEditDataAdapter.setRotate(mCustomRotation);
            mGifEditView.setModel(mModel);
            mMediaItemCount = mMediaList.size();
            pda.setDataListener(new GifEditDataAdapter.DataListener() {
                @Override
                public void onPhotoChanged(int index, Path item) {
                }

                @Override
                public void onLoadingFinished() {
                    if (mThread == null) {
                        mThread = new Thread(new myThread());
                        setTitle((mCurrentIndex + 1) + " / " + mMediaItemCount);
                        mThread.start();
                    }
                }

                @Override
                public void onLoadingStarted() {
                }

                @Override
                public void onPhotoAvailable(long version, boolean fullImage) {
                }
            });
            // If an encode was running when the state was saved, the user is asked whether to
            // encode again. The finished file is not kept across recreation.
            if (mIsDecoding) {
                showOnDestroyDialog();
            }
        }
        // Runs in both branches, so itemPath must have been assigned by whichever branch ran.
        mGifEditView.setOpenedItem(itemPath);
    }

    /**
     * Root GL view: it clears the buffer on each render and gives the whole area to mGifEditView.
     */
    private final GLView mRootPane = new GLView() {
        @Override
        protected void renderBackground(GLCanvas view) {
            view.clearBuffer();
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            mGifEditView.layout(0, 0, right - left, bottom - top);
            PositionRepository.getInstance(mActivity).setOffset(0, 0);
            // The panel relayout is deferred to mHandler's thread instead of being done inside
            // this layout callback.
            mHandler.sendEmptyMessage(RELAYOUT_SEEKBAR);
        }
    };

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            switch (message.what) {
                // Assumes mProgressDialog exists, which is true only after onGIFEncoding has shown
                // it.
                case END_FIFE_PROCESS:
                    mProgressDialog.dismiss();
                    mActivity.getStateManager().finishState(mActivityState);
                    break;
                case CHANGE_PHOTO:
                    // Stepping needs at least two items; with one or zero the preview holds still.
                    if (mCurrentIndex < mMediaItemCount && mMediaItemCount > 1) {
                        switch (mMode) {
                            case 0://FORWARD
                                // With 4 items the sequence is 0, 1, 2, 3, 0.
                                mChangeIndex = (mChangeIndex + 1) % mMediaItemCount;
                                break;
                            case 1://REVERSE
                                // Index 0 is first raised to the count so that subtracting 1 wraps
                                // to the last item. With 4 items this gives 0, 3, 2, 1, 0.
                                if(mChangeIndex == 0) mChangeIndex=mMediaItemCount;
                                mChangeIndex = (mChangeIndex -1) % mMediaItemCount;
                                break;
                            case 2://YOYO
                                // Bounces between the ends without repeating them. With 4 items,
                                // index 3 while increasing flips direction and goes to 2, and
                                // index 0 while decreasing flips back and goes to 1, so the
                                // sequence is 0, 1, 2, 3, 2, 1, 0, 1.
                                if (mIncrease)
                                    if (mChangeIndex + 1 == mMediaItemCount) {
                                        mIncrease = false;
                                        mChangeIndex = (mChangeIndex - 1) % mMediaItemCount;
                                    } else
                                        mChangeIndex = (mChangeIndex +1) % mMediaItemCount;
                                else
                                    if (mChangeIndex == 0) {
                                        mIncrease = true;
                                        mChangeIndex = (mChangeIndex +1) % mMediaItemCount;
                                    } else
                                        mChangeIndex = (mChangeIndex - 1) % mMediaItemCount;
                                break;
                        }
                        try{
                            // Requests thumbnails 3 and 7 steps ahead so that they are decoded
                            // before they are needed. For example, with 5 items at index 4 this
                            // loads (7 % 5) = 2 and (11 % 5) = 1.
                            if (mPreloadImage) {
                                MediaItem preload_one_item = mMediaList
                                        .get((mChangeIndex + 3) % mMediaItemCount);
                                MediaItem preload_two_item = mMediaList
                                        .get((mChangeIndex + 7) % mMediaItemCount);
                                mThreadPool.submit(preload_one_item
                                        .requestImage(MediaItem.TYPE_THUMBNAIL));
                                mThreadPool.submit(preload_two_item
                                        .requestImage(MediaItem.TYPE_THUMBNAIL));
                            }
                            MediaItem item = mMediaList
                                    .get(mChangeIndex);
                            // The model switches the displayed photo, and the title shows a
                            // 1-based position such as "3 / 5".
                            mModel.setCurrentPhoto(item.getPath(), mChangeIndex);
                            setTitle((mChangeIndex + 1) + " / "
                                    + mMediaItemCount);
                            // Preloading turns off permanently once the index reaches the last
                            // item. In reverse mode the first step lands there, so preloading
                            // stops immediately.
                            if (mPreloadImage
                                    && (mChangeIndex + 1) >= mMediaItemCount) {
                                mPreloadImage = false;
                            }
                        }catch(IndexOutOfBoundsException e){
                            Log.d(TAG, "mMediaList IndexOutOfBoundsException   " + e.toString());
                        }catch(NullPointerException e){
                            Log.d(TAG, "mMediaList NullPointerException   " + e.toString());
                        }
                    }
                    break;
                case PROCESS_DONE:
                    // A burst source only finishes this state. Otherwise the source item's files
                    // are deleted and the whole activity returns RESULT_OK.
                    if (mIsFromBurst) {
                        String savemessage = ((Context) mActivity).getString(R.string.gif_save_message, "Camera");
                        Toast toast = Toast.makeText(((Context) mActivity), savemessage, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        mActivity.getStateManager().finishState(mActivityState);
                    } else {
                        deleteFiles(mModel.getCurrentMediaItem());
                        Activity activity = (Activity) mActivity;
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                    break;
                case RELAYOUT_SEEKBAR:
                    // Runs here because onLayout of the root pane posts it.
                    mGifEditPanel.relayout((Context) mActivity);
                    break;
                case PATH_NOT_FOUND:
                    // The progress dialog is closed before the alert so that the two dialogs do
                    // not stack.
                    dismissProgressDialog();
                    showRemoveSDDialog();
                    break;
                case MICROSD_IS_FULL:
                    Toast toast = Toast.makeText(((Context) mActivity),
                            ((Context) mActivity).getString(R.string.sd_full),
                            Toast.LENGTH_SHORT);
                    toast.show();
                    break;
                case STORAGE_IS_FULL:
                    toast = Toast.makeText(((Context) mActivity),
                            ((Context) mActivity).getString(R.string.internal_full),
                            Toast.LENGTH_SHORT);
                    toast.show();
                    break;
                // Same exit paths as PROCESS_DONE, with a damage toast shown first.
                case PHOTO_IS_DAMAGED:
                    if (mIsFromBurst) {
                        toast = Toast.makeText(((Context) mActivity),
                                ((Context) mActivity).getString(R.string.animation_damage),
                                Toast.LENGTH_SHORT);
                        toast.show();
                        mActivity.getStateManager().finishState(mActivityState);
                    } else {
                        toast = Toast.makeText(((Context) mActivity),
                                ((Context) mActivity).getString(R.string.animation_damage),
                                Toast.LENGTH_SHORT);
                        toast.show();
                        deleteFiles(mModel.getCurrentMediaItem());
                        Activity activity = (Activity) mActivity;
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                    break;
                default:
                    throw new AssertionError(message.what);
            }
        }
    };

    private BroadcastReceiver mReviver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered with the "file" scheme, so the data URI is expected to be
            // present; its path is matched against SDPath.
            Uri uri = intent.getData();
            String path = uri.getPath();
            if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                if (DEBUG) Log.v(TAG, "get ACTION_MEDIA_UNMOUNTED");
                // Only events for the card path change mIsSDMounted. For every event the menu is
                // still rebuilt, and onCreateActionBar uses the flag to enable or dim the done
                // action.
                if (path.contains(SDPath)) {
                    mIsSDMounted = false;
                    Toast toast = Toast.makeText(((Context) mActivity),
                            ((Context) mActivity).getString(R.string.sd_unavailable),
                            Toast.LENGTH_SHORT);
                    toast.show();
                }
                ((Activity) mActivity).invalidateOptionsMenu();
            } else if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
                if (DEBUG) Log.v(TAG, "get ACTION_MEDIA_MOUNTED");
                if (path.contains(SDPath)) {
                    mIsSDMounted = true;
                }
                ((Activity) mActivity).invalidateOptionsMenu();
            } else if (intent.getAction().equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {
                if (DEBUG) Log.v(TAG, "get ACTION_MEDIA_BAD_REMOVAL");
                if (path.contains(SDPath)) {
                    mIsSDMounted = false;
                    Toast toast = Toast.makeText(((Context) mActivity),
                            ((Context) mActivity).getString(R.string.sd_unavailable),
                            Toast.LENGTH_SHORT);
                    toast.show();
                }
                ((Activity) mActivity).invalidateOptionsMenu();
            }
        }
    };

    //this thread advances the shown frame every mGifInterval
    class myThread implements Runnable {
        /**
         * Loops until interrupted. After each sleep it waits for both lock flags to clear, claims
         * them and posts CHANGE_PHOTO. An interrupted thread still finishes its current pass,
         * setting both flags and posting one more CHANGE_PHOTO, before the loop test ends it.
         */
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    Thread.sleep(mGifInterval);
                } catch (InterruptedException e) {
                    // Restores the interrupt status that the exception cleared, so that the while
                    // test exits. The flags are cleared so the waits below do not block a thread
                    // that is shutting down.
                    Thread.currentThread().interrupt();
                    mLocking1 = false;
                    mLocking2 = false;
                    mFirstSet = true;
                }
                // wait() releases mMutex1 until a notify arrives. The loop re-checks mLocking1, so
                // a spurious wake-up does not skip the wait.
                synchronized (mMutex1) {
                    while (mLocking1) {
                        try {
                            mMutex1.wait();
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            mLocking1 = false;
                            mLocking2 = false;
                            mFirstSet = true;
                        }
                    }
                }
                // Claimed outside the synchronized block. The next pass then blocks until
                // something clears the flag and notifies mMutex1.
                mLocking1 = true;
                synchronized (mMutex2) {
                    while (mLocking2) {
                        try {
                            mMutex2.wait();
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            mLocking1 = false;
                            mLocking2 = false;
                            mFirstSet = true;
                        }
                    }
                }
                mLocking2 = true;
                // Stepping the frame happens on mHandler's thread, not this one.
                mHandler.sendEmptyMessage(CHANGE_PHOTO);
            }
        }
    }

    /**
     * Stops the preview, then appends a data-manager path for every file in the burst folder and
     * rebuilds MediaItems for every entry in pathList. The thread restarts only if it was created
     * earlier and has died.
     */
    private void reScanMediaList() {
        if (mThread != null) {
            mThread.interrupt();
        }
        // burstPathString must be non-null, because the File constructor throws
        // NullPointerException on a null path. A path that is not a directory adds nothing.
        File file = new File(burstPathString);
        if (file.isDirectory()) {
            String[] files = file.list();
            for (String s : files) {
                // Each file is converted into a "/local/image/item/<id>" path from its media-store
                // id, which is the same form of string onCreate resolves.
                s = ("/local/image/item/" + EPhoto.getMediaStoreContentStringID(
                        ((Context) mActivity), file.getAbsolutePath() + "/" + s.toString()));
                pathList.add(s);
            }
        }
        for (String path : pathList) {
            MediaItem item = (MediaItem) mActivity.getDataManager().getMediaObject(
                    Path.fromString(path));
            if (mMediaList == null)
                mMediaList = new ArrayList<MediaItem>();
            mMediaList.add(item);
        }
        mIsDecoding = false;
        // mThread.interrupt() above does not wait, so the old thread may still be alive here, in
        // which case no new thread starts.
        if (mThread != null && !mThread.isAlive()) {
            mThread = new Thread(new myThread());
            mThread.start();
        }
    }

    /**
     * A null title is ignored, so the action bar keeps its previous text.
     */
    private void setTitle(String title) {
        if (title != null) {
            mActionBar.setTitle(title);
        }
    }

    /**
     * Records the photo only when it differs from the current one; the rest is a no-op.
     */
    private void updateCurrentPhoto(MediaItem photo) {
        if (mCurrentPhoto == photo)
            return;
        mCurrentPhoto = photo;
        if (mCurrentPhoto == null)
            return;
    }

    /**
     * mShowBars makes repeated calls cheap; the window flags are touched only on a real change.
     */
    private void showBars() {
        if (mShowBars)
            return;
        mShowBars = true;
        mActionBar.show();
        WindowManager.LayoutParams params = ((Activity) mActivity).getWindow().getAttributes();
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE;
        ((Activity) mActivity).getWindow().setAttributes(params);
    }

    private void hideBars() {
        if (!mShowBars)
            return;
        mShowBars = false;
        mActionBar.hide();
        WindowManager.LayoutParams params = ((Activity) mActivity).getWindow().getAttributes();
        // LOW_PROFILE dims the system bars rather than removing them.
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        ((Activity) mActivity).getWindow().setAttributes(params);
    }

    public void onUserInteraction() {
        showBars();
    }

    /**
     * A tap toggles the bars; other interactions only show them.
     */
    public void onUserInteractionTap() {
        if (mShowBars) {
            hideBars();
        } else {
            showBars();
        }
    }

    public void onUserInteractionBegin() {
        showBars();
    }

    public void onUserInteractionEnd() {
    }

    /**
     * Called whenever the menu is rebuilt. The done action is disabled and dimmed only when the
     * storage path is on the card and the card is not mounted.
     */
    @Override
    protected boolean onCreateActionBar(Menu menu) {
        ((Activity) mActivity).getMenuInflater().inflate(R.menu.asus_gifedit, menu);
        mMenu = menu;
        mShowBars = true;
        menu.findItem(R.id.action_done).setTitle(android.R.string.ok);
        menu.findItem(R.id.action_cancel).setTitle(android.R.string.cancel);
        if (mIsPathFromSD) {
            if (mIsSDMounted) {
                menu.findItem(R.id.action_done).setEnabled(true);
                menu.findItem(R.id.action_done).setIcon(R.drawable.asus_sys_done);
            } else {
                menu.findItem(R.id.action_done).setEnabled(false);
                Drawable contentSelected = ((Activity) mActivity).getResources().getDrawable(
                        R.drawable.asus_sys_done);
                // Alpha 76 of 255 is about 30% opacity. mutate() gives this drawable its own
                // state, so other users of the same resource are not dimmed.
                contentSelected.mutate().setAlpha(76);
                menu.findItem(R.id.action_done).setIcon(contentSelected);
            }
        }
        return true;
    }

    @Override
    protected boolean onItemSelected(MenuItem item) {
        // Returning true with no action means a press before the adapter has a current item is
        // swallowed.
        MediaItem current = mModel.getCurrentMediaItem();
        if (current == null) {
            // item is not ready, ignore
            return true;
        }
        int action = item.getItemId();
        switch (action) {
            case R.id.action_cancel:
                showCancelDialog();
                return true;
            case R.id.action_done:
                // Set before the frame list is built, so onSaveState sees an encode in progress.
                // Every failure path below resets it to false.
                mIsDecoding = true;
                mGifEncoder = new ArcGifEncoder();
                ArrayList<String> files = new ArrayList<String>();
                try {
                    // Orders file paths by mode. With 4 items: normal gives 0, 1, 2, 3; reverse
                    // gives 3, 2, 1, 0; yoyo gives 0, 1, 2, 3, 2, 1, 0, which is 2n-1 frames
                    // because the end is not repeated.
                    switch (mMode) {
                        case 0://normal
                            for (int i = 0; i < mMediaItemCount; i++) {
                                files.add(((LocalMediaItem) mMediaList.get(i)).getFilePath());
                            }
                            break;
                        case 1://reverse
                            for (int i = mMediaItemCount - 1; i >= 0; i--) {
                                files.add(((LocalMediaItem) mMediaList.get(i)).getFilePath());
                            }
                            break;
                        case 2://yoyo
                            for (int i = 0; i < mMediaItemCount; i++) {
                                files.add(((LocalMediaItem) mMediaList.get(i)).getFilePath());
                            }
                            for (int i = mMediaItemCount - 2; i >= 0; i--) {
                                files.add(((LocalMediaItem) mMediaList.get(i)).getFilePath());
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    Log.d(TAG, "build frame list Exception = " + e.toString());
                    mIsDecoding = false;
                    return true;
                }
                // These callbacks may run off the main thread, which is why UI results go through
                // mHandler. The dialog methods are, however, called directly.
                GifOnDoneCallback callback = new GifOnDoneCallback() {
                    @Override
                    public void onDone() {
                        // The file is written. PROCESS_DONE deletes the sources or finishes the
                        // state, and the progress dialog is then closed.
                        mIsDecoding = false;
                        mHandler.sendEmptyMessage(PROCESS_DONE);
                        dismissProgressDialog();
                    }

                    @Override
                    public void onCancel() {
                        // The preview is restarted if needed, and the partly written file at
                        // mGifSavePath is deleted so that no truncated GIF is left behind.
                        mIsDecoding = false;
                        if (mThread != null && !mThread.isAlive()) {
                            mThread = new Thread(new myThread());
                            mThread.start();
                        }
                        File file = new File(mGifSavePath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }

                    @Override
                    public void onException() {
                        mIsDecoding = false;
                        if (mThread != null && !mThread.isAlive()) {
                            mThread = new Thread(new myThread());
                            mThread.start();
                        }
                        // Shows the not-found alert after restarting the preview, so the user can
                        // try again.
                        mHandler.sendEmptyMessage(PATH_NOT_FOUND);
                    }

                    @Override
                    public void onGIFEncoding(int Length) {
                        // Stops the preview while encoding so the two do not compete; Length
                        // becomes the progress maximum.
                        if (mThread != null) mThread.interrupt();
                        showProgressDialog((Context) mActivity, Length);
                    }

                    @Override
                    public void onGIFEncodingProgress(int progress) {
                        // The value is added as a delta, so the encoder must report increments
                        // rather than totals.
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.incrementProgressBy(progress);
                        }
                    }

                    @Override
                    public void onFileDamaged() {
                        mIsDecoding = false;
                        dismissProgressDialog();
                        mHandler.sendEmptyMessage(PHOTO_IS_DAMAGED);
                    }
                };
                try {
                    // Advances the preview one step before encoding begins.
                    mHandler.sendEmptyMessage(CHANGE_PHOTO);
                    int customRotation = mCustomRotation;
                    // For example, a custom rotation of 270 plus an item rotation of 180 gives
                    // 450, which becomes 90. Only one subtraction is done.
                    mRotation = customRotation + mMediaList.get(0).getRotation();
                    if (mRotation >= 360) mRotation -= 360;
                    // Chosen before encoding so that onCancel can find and delete the same file.
                    mGifSavePath = getGifFileName();
                    if (files.size() > 0) {
                        File file = new File(mStoragePath);
                        // 1024*1024*50 is 52,428,800 bytes (50 MiB). A folder that does not exist
                        // reports 0 usable space, so it lands in the storage-full branch.
                        if (file.getUsableSpace() > 1024 * 1024 * 50) {
                            mGifEncoder.doEncode((Context) mActivity, files,
                                    10, mGifInterval, mGifSavePath,
                                    mRotation, System.currentTimeMillis(), callback);
                        } else {
                            if (mIsPathFromSD)
                                mHandler.sendEmptyMessage(MICROSD_IS_FULL);
                            else
                                mHandler.sendEmptyMessage(STORAGE_IS_FULL);
                        }
                    } else {
                        // nothing to encode, finish
                        mHandler.sendEmptyMessage(PROCESS_DONE);
                    }
                } catch (NullPointerException e) {
                    // Treated like an encoder exception, so the user sees the not-found dialog and
                    // the preview restarts.
                    Log.d(TAG, "encode NullPointerException = " + e.toString());
                    callback.onException();
                }
                break;
            default:
                return false;
        }
        // The done action ends here and returns false even though it was handled.
        return false;
    }

    /**
     * Builds mStoragePath + "P_" + yyyyMMdd + "_" + HHmmss + ".gif". Time.month is zero-based,
     * hence the + 1, and every part is zero-padded to a fixed width. Two saves in the same second
     * produce the same name.
     */
    private String getGifFileName() {
        Time t = new Time();
        t.setToNow();
        String year = new DecimalFormat("0000").format(t.year);
        String month = new DecimalFormat("00").format(t.month + 1);
        String date = new DecimalFormat("00").format(t.monthDay);
        String hour = new DecimalFormat("00").format(t.hour);
        String minute = new DecimalFormat("00").format(t.minute);
        String second = new DecimalFormat("00").format(t.second);
        return mStoragePath + "P_" + year + month + date + "_"
                + hour + minute + second + ".gif";
    }

    /**
     * Shown after a restore that interrupted an encode. OK runs the same encode flow as the done
     * action, without the try/catch around it; Cancel restarts the preview.
     */
    private void showOnDestroyDialog() {
        final Activity activity = (Activity) mActivity;
        // Looks up a named dialog theme. getIdentifier returns 0 when no such resource exists, and
        // the code then falls back to the device default dark theme.
        int sThemeAsusDialogAlertId = activity.getResources().getIdentifier("android:style/Theme.Asus.Dialog.Alert", null, null);
        Context mContext = mActivity.getAndroidContext();
        if (sThemeAsusDialogAlertId == 0) {
            sThemeAsusDialogAlertId =  AlertDialog.THEME_DEVICE_DEFAULT_DARK;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext,
                sThemeAsusDialogAlertId);
        builder.setTitle(R.string.dialog_premission_denied_title)
                .setMessage(R.string.gif_encode_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mIsDecoding = true;
                        mGifEncoder = new ArcGifEncoder();
                        ArrayList<String> files = new ArrayList<String>();
                        switch (mMode) {
                            case 0://normal
                                for (int i = 0; i < mMediaItemCount; i++) {
                                    files.add(((LocalMediaItem) mMediaList.get(i)).getFilePath());
                                }
                                break;
                            case 1://reverse
                                for (int i = mMediaItemCount - 1; i >= 0; i--) {
                                    files.add(((LocalMediaItem) mMediaList.get(i)).getFilePath());
                                }
                                break;
                            case 2://yoyo
                                for (int i = 0; i < mMediaItemCount; i++) {
                                    files.add(((LocalMediaItem) mMediaList.get(i)).getFilePath());
                                }
                                for (int i = mMediaItemCount - 2; i >= 0; i--) {
                                    files.add(((LocalMediaItem) mMediaList.get(i)).getFilePath());
                                }
                                break;
                            default:
                                break;
                        }
                        GifOnDoneCallback callback = new GifOnDoneCallback() {
                            @Override
                            public void onDone() {
                                mIsDecoding = false;
                                mHandler.sendEmptyMessage(PROCESS_DONE);
                                dismissProgressDialog();
                            }

                            @Override
                            public void onCancel() {
                                mIsDecoding = false;
                                if (mThread != null && !mThread.isAlive()) {
                                    mThread = new Thread(new myThread());
                                    mThread.start();
                                }
                                File file = new File(mGifSavePath);
                                if (file.exists()) {
                                    file.delete();
                                }
                            }

                            @Override
                            public void onException() {
                                mIsDecoding = false;
                                if (mThread != null && !mThread.isAlive()) {
                                    mThread = new Thread(new myThread());
                                    mThread.start();
                                }
                                mHandler.sendEmptyMessage(PATH_NOT_FOUND);
                            }

                            @Override
                            public void onGIFEncoding(int Length) {
                                if (mThread != null) mThread.interrupt();
                                showProgressDialog((Context) mActivity, Length);
                            }

                            @Override
                            public void onGIFEncodingProgress(int progress) {
                                if (mProgressDialog.isShowing()) {
                                    mProgressDialog.incrementProgressBy(progress);
                                }
                            }

                            @Override
                            public void onFileDamaged() {
                                mIsDecoding = false;
                                dismissProgressDialog();
                                mHandler.sendEmptyMessage(PHOTO_IS_DAMAGED);
                            }
                        };
                        mHandler.sendEmptyMessage(CHANGE_PHOTO);
                        int customRotation = mCustomRotation;
                        mRotation = customRotation + mMediaList.get(0).getRotation();
                        if (mRotation >= 360)
                            mRotation = mRotation - 360;
                        mGifSavePath = getGifFileName();
                        if (files.size() > 0) {
                            File file = new File(mStoragePath);
                            if (file.getUsableSpace() > 1024 * 1024 * 50) {
                                // Same call and arguments as the done action, using the restored
                                // interval, mode and rotation.
                                mGifEncoder.doEncode((Context) mActivity, files, 10, mGifInterval, mGifSavePath, mRotation, System.currentTimeMillis(), callback);
                            } else {
                                if (mIsPathFromSD)
                                    mHandler.sendEmptyMessage(MICROSD_IS_FULL);
                                else
                                    mHandler.sendEmptyMessage(STORAGE_IS_FULL);
                            }
                        } else {
                            // nothing to encode, finish
                            mHandler.sendEmptyMessage(PROCESS_DONE);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Encoding is declined, so the preview thread is started again if it had
                        // stopped.
                        dialog.dismiss();
                        mIsDecoding = false;
                        if (mThread != null && !mThread.isAlive()) {
                            mThread = new Thread(new myThread());
                            mThread.start();
                        }
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Informational only. It has no side effects beyond being dismissed, and setCancelable(false)
     * forces an explicit OK.
     */
    private void showRemoveSDDialog() {
        final Activity activity = (Activity) mActivity;
        int sThemeAsusDialogAlertId = activity.getResources().getIdentifier("android:style/Theme.Asus.Dialog.Alert", null, null);
        Context mContext = mActivity.getAndroidContext();
        if (sThemeAsusDialogAlertId == 0) {
            sThemeAsusDialogAlertId =  AlertDialog.THEME_DEVICE_DEFAULT_DARK;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext,
                sThemeAsusDialogAlertId);
        builder.setTitle(R.string.dialog_premission_denied_title)
                .setMessage(R.string.gif_file_not_exist)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Confirms leaving without saving. The message differs for burst and camera sources.
     */
    private void showCancelDialog() {
        final Activity activity = (Activity) mActivity;
        int sThemeAsusDialogAlertId = activity.getResources().getIdentifier("android:style/Theme.Asus.Dialog.Alert", null, null);
        Context mContext = mActivity.getAndroidContext();
        if (sThemeAsusDialogAlertId == 0) {
            sThemeAsusDialogAlertId =  AlertDialog.THEME_DEVICE_DEFAULT_DARK;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, sThemeAsusDialogAlertId);
        builder.setTitle(R.string.gif_cancel_title)
                .setMessage(mIsFromBurst ? R.string.gif_cancel_mesaage : R.string.gif_cancel_message_camera)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // A burst source only pops this state. Otherwise the current item's files
                        // are deleted and the activity ends with RESULT_CANCELED.
                        if (mIsFromBurst) {
                            mActivity.getStateManager().finishState(mActivityState);
                        } else {
                            deleteFiles(mModel.getCurrentMediaItem());
                            activity.setResult(Activity.RESULT_CANCELED);
                            activity.finish();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Contract for the adapter that backs the preview. This page itself holds the adapter as
     * PhotoPage.Model, and uses setCurrentPhoto for stepping and getCurrentMediaItem for deletion.
     */
    public interface Model extends PhotoView.Model {
        public boolean isEmpty();

        public int getCurrentIndex();

        public void setCurrentPhoto(Path path, int indexHint);

        public void pause();

        public void resume();

        public void updateCurrentIndexBySwitchButton();

        public MediaItem getCurrentMediaItem();
    }

    /**
     * Stops the preview and the media-broadcast receiver while the page is hidden.
     */
    @Override
    public void onPause() {
        super.onPause();
        mIsActive = false;
        ((Activity) mActivity).unregisterReceiver(mReviver);
        if (mThread != null)
            mThread.interrupt();
        // reset the frame thread's lock flags
        mLocking1 = false;
        mLocking2 = false;
        mFirstSet = true;
        DetailsHelper.pause();
        mGifEditView.pause();
        mModel.pause();
        if (mGifEditPanel != null) mGifEditPanel.setVisibility(View.GONE);
    }

    /**
     * Restarts the preview only if a thread already exists, it has died and no encode is in
     * progress. The first thread always comes from onLoadingFinished.
     */
    protected void onResume() {
        super.onResume();
        // reset the frame thread's lock flags
        mLocking1 = false;
        mLocking2 = false;
        mFirstSet = true;
        mIsActive = true;
        setContentPane(mRootPane);
        mModel.resume();
        mGifEditView.resume();
        if (mThread != null && !mThread.isAlive() && !mIsDecoding) {
            mThread = new Thread(new myThread());
            mThread.start();
        }
        onUserInteraction();
        if (mGifEditPanel != null) mGifEditPanel.setVisibility(View.VISIBLE);
        ((Activity) mActivity).invalidateOptionsMenu();
        // Media mount intents carry a file: URI, so the filter needs the "file" data scheme to
        // match them.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        intentFilter.addDataScheme("file");
        ((Activity) mActivity).registerReceiver(mReviver, intentFilter);
    }

    /**
     * Flags the encoder to stop and closes any progress dialog so that it does not outlive the
     * page.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mGifEncoder != null)
            mGifEncoder.setCancel(true);
        dismissProgressDialog();
    }

    /**
     * Every key written here is read back in the restore branch of onCreate. The file list is also
     * written, although onCreate reads the list from the launch bundle instead.
     */
    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        outState.putInt("interval", mGifInterval);
        outState.putInt(KEY_GIF_MODE, mMode);
        outState.putInt(KEY_GIF_PROGRESS, mProgress);
        outState.putInt(KEY_GIF_ROTATION, mCustomRotation);
        outState.putString(KEY_MEDIA_SET_PATH, setPathString);
        outState.putString(KEY_MEDIA_ITEM_PATH, itemPathString);
        outState.putString(KEY_BURST_FILES_PATH, burstPathString);
        outState.putBoolean(KEY_FROM_BUSRTPAGE, mIsFromBurst);
        outState.putString(KEY_STORAGE_PATH, mStoragePath);
        outState.putBoolean("isdecoding", mIsDecoding);
        outState.putStringArrayList(KEY_MEDIA_FILES_PATH, pathList);
    }

    void initialize(AbstractEPhotoActivity activity, Bundle data) {
        super.initialize(activity, data);
    }

    /**
     * Created fresh for each encode. Length is the number of progress steps the encoder will
     * report through onGIFEncodingProgress.
     */
    public void showProgressDialog(Context mContext, int Length) {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setTitle(R.string.gif_making_animation);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // The only button, labelled cancel, calls cancel() so that it follows the same path as a
        // back press: the cancel listener.
        mProgressDialog.setButton(Dialog.BUTTON_POSITIVE,
                mContext.getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Asks the encoder to stop; the file cleanup is done in the callback's onCancel.
                mGifEncoder.setCancel(true);
            }
        });
        mProgressDialog.setProgress(0);
        mProgressDialog.setMax(Length);
        mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        // mProgressDialog is null until the first encode shows it, hence the null check.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Casts every item, so a list containing anything other than a LocalMediaItem throws
     * ClassCastException.
     */
    private void setAllItemSelecState(boolean state) {
        for (MediaItem item : mMediaList) {
            ((LocalMediaItem) item).setSelected(state);
        }
    }

    /**
     * Deletes the whole folder that contains fileName. For example, "/a/b/c.jpg" removes "/a/b"
     * and everything in it. A name with no slash makes substring(0, -1) throw.
     */
    private void deleteOldItem(String fileName) {
        int lastslashpos = fileName.lastIndexOf('/');
        String folderPath = fileName.substring(0, lastslashpos);
        File folder = new File(folderPath);
        deleteRecursive(folder);
    }

    /**
     * Depth-first, because File.delete only removes a directory once it is empty.
     */
    private void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Back follows the same confirmation as the cancel action.
     */
    @Override
    protected void onBackPressed() {
        showCancelDialog();
    }

    /**
     * Removes the source photo. A burst item has its media-store rows and its folder removed; a
     * single item goes through the data manager. The stamp record is dropped in both cases, and a
     * NullPointerException anywhere is only logged.
     */
    private void deleteFiles(MediaItem mediaItem) {
        try {
            Path itemPath = mediaItem.getPath();
            LocalMediaItem lMI = (LocalMediaItem) itemPath.getObject();

            // The burst check uses getBurstBucketId, but the rows to delete are then selected by
            // the item's bucketId field.
            if (lMI.getBurstBucketId() != -1) {
                // delete directory
                int bucketId = ((LocalMediaItem) itemPath.getObject()).bucketId;
                String fileDir = lMI.filePath;
                fileDir = fileDir.substring(0, fileDir.lastIndexOf("/"));
                Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                // Removes every image row in the bucket, then the Files row whose data column
                // equals the folder path.
                mActivity.getContentResolver().delete(contentUri,
                        "bucket_id = ?", new String[]
                            {
                                String.valueOf(bucketId)
                            });

                Uri mediaUri = MediaStore.Files.getContentUri("external");
                mActivity.getContentResolver().delete(mediaUri,
                        MediaStore.Files.FileColumns.DATA + " = ?", new String[]
                            {
                                String.valueOf(fileDir)
                            });

                // File.delete only succeeds on an empty directory, so any file still on disk keeps
                // the folder.
                File directory = new File(fileDir);
                if (directory.exists()) {
                    directory.delete();
                }
            } else
                mActivity.getDataManager().delete(itemPath);
            // Runs for both kinds of item, after the media itself has been deleted.
            mActivity.getEPhotoApplication().getEPhotoStampManager()
                    .deleteImage(itemPath);
        } catch (NullPointerException e) {
            Log.d(TAG, "deleteFiles NullPointerException = " + e.toString());
        }
    }
}
