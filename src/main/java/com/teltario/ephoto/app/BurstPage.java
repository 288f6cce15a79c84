/*
 * Shows a burst of photos from one media set as a full-screen GL view with a film strip and a
 * four-button bar, where the user can select frames, switch to a sharpness-ordered best-shot view,
 * build an animation, save or move the selection, or delete the burst. onCreate builds a data
 * adapter. Its listener creates the film strip on the first available photo and, when loading
 * finishes, computes sharpness values and rebuilds the selection. Touch listeners on the bar call
 * the _on*Click methods, which do file work on background threads and report back through mHandler
 * messages that dismiss the progress dialog and refresh the UI. Several public static fields
 * (best-shot mode, the path set, the sorted index lists and the item count) hold state shared
 * across instances, and onDestroy resets them.
 */
package com.teltario.ephoto.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ephoto.R;
import com.teltario.ephoto.arcsoft.PicbestActivity;
import com.teltario.ephoto.arcsoft.PiclearActivity;
import com.teltario.ephoto.data.LocalMediaItem;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.data.StampAlbum;
import com.teltario.ephoto.ui.BurstView;
import com.teltario.ephoto.ui.DetailsHelper;
import com.teltario.ephoto.ui.FilmStripView;
import com.teltario.ephoto.ui.GLCanvas;
import com.teltario.ephoto.ui.GLRootView;
import com.teltario.ephoto.ui.GLView;
import com.teltario.ephoto.ui.PositionRepository;
import com.teltario.ephoto.ui.UserInteractionListener;
import com.teltario.ephoto.util.AsusThemeUtility;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.util.EPhotoUtils;
import com.teltario.ephoto.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Page state for a burst: it receives taps from BurstView, slot choices from the film strip, and
 * user-interaction events that show or hide the bars.
 */
public class BurstPage extends ActivityState implements
        BurstView.PhotoTapListener, FilmStripView.Listener,
        UserInteractionListener {
    private static final String TAG = "BurstPage";

    /**
     * Size of the byte buffer moveSelectItem uses when a rename fails and a file has to be copied.
     */
    private static final int DEFAULT_BUFFER_SIZE = 4096;
    /**
     * Set by moveSelectItem when any copy fails. The scatter thread reads it to decide whether to
     * delete the old folder and whether to wait for the media set to empty.
     */
    private boolean mMoveFailed = false;

    /**
     * Bundle and result-intent keys. onCreate reads them, and the result intent and the
     * GifEditPage bundle are filled with them.
     */
    public static final String KEY_MEDIA_SET_PATH = "media-set-path";
    public static final String KEY_MEDIA_ITEM_PATH = "media-item-path";
    public static final String KEY_INDEX_HINT = "index-hint";

    private EPhotoApp mApplication;
    private boolean mIsBurstButtonBarAdded = false;
    private BurstView mBurstView;
    private MediaSet mMediaSet;
    /**
     * EXIF attribute name whose integer value addSharpness records as a frame's sharpness on most
     * devices.
     */
    private final String mBestShotTag = "FocalPlaneYResolution";
    /**
     * Single result intent updated on every photo change and by scatter/saveSelect, and handed to
     * setStateResult each time.
     */
    private final Intent mResultIntent = new Intent();
    private int mCurrentIndex = 0;
    /**
     * Static and public: true shows the normal order with the best-shot label, false shows the
     * other order with the timeline label. _onBestClick flips it, and onPause and onDestroy set it
     * back to true.
     */
    public static boolean mShowBestShot = true;
    /**
     * Static and public: set true in onCreate when Build.DEVICE matches an entry below. It is
     * cleared when the set has five or fewer items and in onDestroy, and it gates the best-shot
     * button.
     */
    public static boolean mShowBestShotFlag = false;
    /**
     * Exact, case-sensitive device codes compared against Build.DEVICE. Any match enables
     * best-shot support.
     */
    private static final String[] BEST_SUPPORTED_DEV_LIST = {
        "A80",
        "ASUS-A80",
        "A86",
        "ASUS-A86",
        "ME173X",
        "K00B",
        "TX201LA",
        "ME560CG",
        "K00G",
        "ME372CG",
        "K00E",
        "TF501T",
        "K00C",
        "ME102A",
        "K00F",
        "ME180A",
        "K00L",
        "ME175KG",
        "K00S",
        "A11",
        "ASUS-T00C",
        "A91",
        "ASUS-T00D",
        "A68M",
        "ASUS-T008",
        "P1802-T",
        "PF400CG",
        "ASUS_T00E",
        "ME175CG",
        "K00Z",
        "ME372CL",
        "K00Y",
    };

    /**
     * Item count at or below which no sharpness is computed and best-shot is turned off. It is
     * also how many top-ranked indices go into mBestShotDrawindex.
     */
    private int mBestShotLimit = 5;
    /**
     * Path of the last item handled by the sharpness loops, kept in a static field.
     */
    public static Path mFilePath;
    /**
     * Paths of all items in set order, rebuilt by setSharpnessInfo or the sharpness task.
     */
    public static ArrayList<Path> mFilePathSet = new ArrayList<Path>();
    /**
     * Every item index sorted from highest to lowest sharpness value.
     */
    public static ArrayList<Integer> mBestShotFileIndex = new ArrayList<Integer>();
    /**
     * The first mBestShotLimit entries of mBestShotFileIndex, so at most five indices.
     */
    public static ArrayList<Integer> mBestShotDrawindex = new ArrayList<Integer>();
    /**
     * Item count cached from the media set and refreshed in several places. The selection code
     * compares the selection size against it and uses it as the range of items to read.
     */
    public static int mMediaItemCount = 0;
    private boolean mBestButtonEnable = false;
    /**
     * Sharpness values in the same order as mFilePathSet. Index i belongs to item i, and
     * sortListBySharpness depends on that.
     */
    private ArrayList<Integer> mSharpnessValue = new ArrayList<Integer>();
    protected Thread mGetsharpnessThread;
    /**
     * Reads every item, records its path and a sharpness value, then sorts. Both lists are cleared
     * first, so running it again never leaves stale entries.
     */
    protected Runnable mGetsharpnessTask = new Runnable() {
        public void run() {
            mMediaItemCount = mMediaSet.getMediaItemCount();
            Log.d(TAG, "mGetsharpnessTask mMediaItemCount=" + mMediaItemCount);
            final ArrayList<MediaItem> mediaItemList = mMediaSet
                    .getMediaItem(0, mMediaItemCount, 20);
            mFilePathSet.clear();
            mSharpnessValue.clear();
            for (MediaItem item : mediaItemList) {
                // The detail stored under 200 is cast to String and used as the file path for both
                // the Path and the EXIF read.
                String filepath = (String) item.getDetails().getDetail(200);
                mFilePath = Path.fromString(filepath);
                mFilePathSet.add(mFilePath);
                addSharpness(mFilePath.toString());
            }
            sortListBySharpness();
        }
    };

    public static final String KEY_SCATTER_COUNT = "key_scatter_count";
    public static final String KEY_START_FILE_NAME = "key_start_file_name";
    public static final String KEY_RESULT_IS_NULL = "key_result_is_null";

    /**
     * Adapter contract the page needs on top of BurstView.Model: lifecycle, current item and
     * index, jumping to a path, re-indexing after the best-shot toggle, and an emptiness test that
     * decides whether to finish.
     */
    public interface Model extends BurstView.Model {
        public void resume();
        public void pause();
        public MediaItem getCurrentMediaItem();
        public int getCurrentIndex();
        public void setCurrentPhoto(Path path, int indexHint);
        public void updateCurrentIndexBySwitchButton();
        public boolean isEmpty();
    }

    /**
     * Layout constants: four buttons separated by three dividers, used to split the window width.
     */
    private final int BURST_DIVIDER_NUM = 3;
    private final int BURST_BUTTON_NUM = 4;
    /**
     * Set when the save dialog's OK button is pressed.
     */
    private boolean mSaveClickFlag = false;
    private Menu mMenu;
    private MediaItem mCurrentPhoto = null;
    private FilmStripView mFilmStripView;
    private boolean mIsActive;
    /**
     * Items currently selected. It is rebuilt from each LocalMediaItem's isSelected flag by
     * updateSelectItem and filled or cleared directly by the select-all, scatter and save paths.
     */
    private ArrayList<MediaItem> mSelectItem = new ArrayList<MediaItem>();
    private ActionBar mActionBar;
    private ProgressDialog mProgressDialog;
    /**
     * Bundle reused each time an animation is started. _onAnimationClick fills it and
     * MSG_START_GIFPAGE passes it to GifEditPage.
     */
    private Bundle data = new Bundle();
    /**
     * Whether the action bar, film strip and button bar are showing. showBars and hideBars act
     * only when it changes.
     */
    private boolean mShowBars = true;

    /**
     * Static so a BurstPage created while a scatter is running shows its own progress dialog in
     * onCreate. Every end message sets it back to false.
     */
    private static boolean mNeedProgressDialog = false;

    private HorizontalScrollView mBurstButtonBar;

    private LinearLayout mBestLinearLayout;
    private LinearLayout mSelectAllLinearLayout;
    private LinearLayout mAnimationLinearLayout;
    private LinearLayout mSaveLinearLayout;
    private TextView mAnimationText;
    private TextView mBestText;
    private TextView mSelectAllText;
    private TextView mSaveText;

    private AutoBestClickThread mAutoBestClickthread;
    private AutoInvalidateThread mAutoInvalidateThread;

    /**
     * Bundle keys used to pass layout bounds from onLayout to the MSG_RELAYOUT_BURST_BUTTON_BAR
     * handler.
     */
    private static final String MEASURE_LEFT = "measure_left";
    private static final String MEASURE_RIGHT = "measure_right";
    private static final String MEASURE_TOP = "measure_top";
    private static final String MEASURE_BOTTOM = "measure_bottom";
    private static final String MEASURE_FILM_STRIP_HEIGHT = "measure_film_strip_height";

    /**
     * Preference keys for the dialogs' do-not-ask-again checkboxes. When a key is true, the action
     * runs without a dialog.
     */
    private static final String KEY_NO_BURST_SCATTER_WARNING = "key_brust_scatter_warning";
    private static final String KEY_NO_BURST_DELETE_WARNING = "key_brust_delete_warning";
    private static final String KEY_NO_BURST_SAVE_WARNING = "key_burst_save_warning";

    /**
     * Holds this page so the dialog listener in onBackPressed can pass it to finishState.
     */
    private ActivityState mActivityState;
    /**
     * Root GL view: it clears the canvas, lays BurstView over the whole area and puts the film
     * strip just above the button bar.
     */
    private final GLView mRootPane = new GLView() {
        @Override
        protected void renderBackground(GLCanvas view) {
            view.clearBuffer();
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right,
                int bottom) {
            // BurstView takes the full pane. Its size does not depend on the film strip or the
            // bar.
            mBurstView.layout(0, 0, right - left, bottom - top);
            PositionRepository.getInstance(mActivity).setOffset(0, 0);

            int filmStripHeight = 0;
            if (mFilmStripView != null) {
                mFilmStripView.measure(
                        View.MeasureSpec.makeMeasureSpec(right - left,
                                View.MeasureSpec.EXACTLY), 0);
                filmStripHeight = mFilmStripView.getMeasuredHeight();
                // The strip's bottom edge sits on top of the bar. With height 1920, strip 200 and
                // bar 144, the strip spans y 1576 to 1776.
                int burstButtonBarHeight = getBurstButtonHeight();

                mFilmStripView.layout(0, bottom - top - filmStripHeight
                        - burstButtonBarHeight, right - left, bottom - top
                        - burstButtonBarHeight);
            }

            // The button bar is an Android view, not a GLView. It is positioned from a handler
            // message that carries the bounds in a Bundle; the handler reads only top and bottom.
            Message message = new Message();
            message = mHandler.obtainMessage(MSG_RELAYOUT_BURST_BUTTON_BAR);
            Bundle bundle = new Bundle();
            bundle.putInt(MEASURE_LEFT, left);
            bundle.putInt(MEASURE_RIGHT, right);
            bundle.putInt(MEASURE_TOP, top);
            bundle.putInt(MEASURE_BOTTOM, bottom);
            bundle.putInt(MEASURE_FILM_STRIP_HEIGHT, filmStripHeight);
            message.setData(bundle);
            mHandler.sendMessage(message);
        }
    };

    private static final int MSG_RELAYOUT_BURST_BUTTON_BAR = 0;

    private static final int MSG_END_FIFE_PROCESS = 1;
    private static final int MSG_START_GIFPAGE = 2;
    private static final int MSG_AUTO_BEST_CLICK = 3;
    private static final int MSG_AUTO_INVALIDATE = 4;
    private static final int MSG_END_FILE_PROCESS_BACK = 5;
    public static final int MSG_ENABLE_BESTSHOT = 6;
    /**
     * Runs page work posted by layout, the background save/scatter threads, the auto-best thread
     * and outside callers. Any unknown message code throws AssertionError.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            switch (message.what) {
            case MSG_RELAYOUT_BURST_BUTTON_BAR:
                Bundle bundle = message.getData();
                int measureTop = bundle.getInt(MEASURE_TOP);
                int measureBottom = bundle.getInt(MEASURE_BOTTOM);

                if (mBurstButtonBar != null) {
                    int burstButtonBarHeight = getBurstButtonHeight();
                    mBurstButtonBar.setX(0);
                    // Puts the bar at the bottom of the pane. With top 0, bottom 1920 and a 144 px
                    // bar, y is 1776.
                    mBurstButtonBar.setY(measureBottom - measureTop
                            - burstButtonBarHeight);
                    updateBurstButtonBarLayout();
                }
                break;

            // End of a save or scatter: jump to the first frame, scroll the strip to it, refresh
            // the bar, reset the GL canvas size and close the progress dialog.
            case MSG_END_FIFE_PROCESS:
                onSlotSelected(0);
                if (mFilmStripView != null) {
                    mFilmStripView.makeSlotViewVisible(0);
                }
                updateBurstButtonBar();
                final GLRootView rootView = (GLRootView) mActivity.getGLRoot();
                rootView.reSetCanvasSize();
                mNeedProgressDialog = false;
                mProgressDialog.dismiss();
                break;

            // End of a save that must also leave the page. The dialog is closed before the delayed
            // back press.
            case MSG_END_FILE_PROCESS_BACK:
                mNeedProgressDialog = false;
                mProgressDialog.dismiss();
                backAfterSave();
                break;

            // Opens the animation editor with the bundle built by _onAnimationClick and hides the
            // button bar, which would otherwise stay over the new state.
            case MSG_START_GIFPAGE:
                mNeedProgressDialog = false;
                mActivity.getStateManager().startState(GifEditPage.class, data);
                if (mBurstButtonBar != null) {
                    mBurstButtonBar.setVisibility(View.GONE);
                }
                break;

            // Posted about one second after the strip exists when the page is launched in best
            // mode. It toggles the view, then starts a thread that repaints the strip several
            // times.
            case MSG_AUTO_BEST_CLICK:
                _onBestClick();
                sendEmptyMessage(MSG_AUTO_INVALIDATE);
                break;

            case MSG_AUTO_INVALIDATE:
                mAutoInvalidateThread = new AutoInvalidateThread();
                mAutoInvalidateThread.start();
                break;

            // Lets code outside the page enable the best-shot button after onResume disabled it;
            // getHandler returns the handler for that.
            case MSG_ENABLE_BESTSHOT:
                setBestShotButtonEnabled(true);
                Log.d(TAG, "BurstPage::MSG_ENABLE_BESTSHOT");
                break;

            default:
                throw new AssertionError(message.what);
            }
        }
    };
    public Handler getHandler() {
        return this.mHandler;
    }
    /**
     * Reacts only when the device supports best-shot. It still returns true when unsupported, so
     * the touch is consumed and nothing happens.
     */
    private View.OnTouchListener mBestOnTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            if (mShowBestShotFlag) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mBestLinearLayout
                            .setBackgroundResource(R.drawable.asus_burst_bg_click);
                    break;
                // The click fires on finger-up. Any other action, such as a move or cancel, only
                // resets the pressed background.
                case MotionEvent.ACTION_UP:
                    mBestLinearLayout
                            .setBackgroundResource(R.color.default_burst_color);
                    _onBestClick();
                    break;
                default:
                    mBestLinearLayout
                            .setBackgroundResource(R.color.default_burst_color);
                    break;
                }
                return true;
            }
            return true;
        }
    };

    private View.OnTouchListener mSelectAllOnTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mSelectAllLinearLayout
                        .setBackgroundResource(R.drawable.asus_burst_bg_click);
                break;
            case MotionEvent.ACTION_UP:
                mSelectAllLinearLayout
                        .setBackgroundResource(R.color.default_burst_color);
                _onSelectAllClick();
                break;
            default:
                mSelectAllLinearLayout
                        .setBackgroundResource(R.color.default_burst_color);
                break;
            }
            return true;
        }
    };

    /**
     * Works only while 1 to 100 frames are selected. Outside that range the touch is consumed with
     * no visual feedback.
     */
    private View.OnTouchListener mAnimationOnTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            if (mSelectItem.size() >= 1 && mSelectItem.size() <= 100) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mAnimationLinearLayout
                            .setBackgroundResource(R.drawable.asus_burst_bg_click);
                    break;
                case MotionEvent.ACTION_UP:
                    mAnimationLinearLayout
                            .setBackgroundResource(R.color.default_burst_color);
                    _onAnimationClick();
                    break;
                default:
                    mAnimationLinearLayout
                            .setBackgroundResource(R.color.default_burst_color);
                    break;
                }
            }
            return true;
        }
    };
    private View.OnTouchListener mSaveOnTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mSaveLinearLayout
                        .setBackgroundResource(R.drawable.asus_burst_bg_click);
                break;
            case MotionEvent.ACTION_UP:
                mSaveLinearLayout
                        .setBackgroundResource(R.color.default_burst_color);
                _onSaveClick();
                break;
            default:
                mSaveLinearLayout
                        .setBackgroundResource(R.color.default_burst_color);
                break;
            }
            return true;
        }
    };

    /**
     * Built lazily from onPhotoAvailable, so it can run after onResume. It resumes only when the
     * page is active and stays invisible when the bars are hidden, matching the rest of the page.
     */
    private void initFilmStripView() {
        Config.BurstPage config = Config.BurstPage.get((Context) mActivity);
        mFilmStripView = new FilmStripView(mActivity,
                mMediaSet,
                config.filmstripTopMargin,
                config.filmstripMidMargin,
                config.filmstripBottomMargin,
                config.filmstripContentSize,
                config.filmstripThumbSize,
                config.filmstripBarSize,
                config.filmstripGripSize,
                config.filmstripGripWidth);

        mRootPane.addComponent(mFilmStripView);
        mFilmStripView.setListener(this);
        mFilmStripView.setUserInteractionListener(this);
        // Focus and scroll start both use the index the page opened at, so the strip shows the
        // current frame at once.
        mFilmStripView.setFocusIndex(mCurrentIndex);
        mFilmStripView.setStartIndex(mCurrentIndex);
        mRootPane.requestLayout();
        if (mIsActive)
            mFilmStripView.resume();
        if (!mShowBars) {
            mFilmStripView.setVisibility(GLView.INVISIBLE);
        }
    }

    /**
     * Inflates the bar without a parent; onResume attaches it to the activity once. Each button's
     * touch listener is wired here, and the save label starts at a count of zero.
     */
    private void initBurstButtonBar() {
        mBurstButtonBar = (HorizontalScrollView) ((LayoutInflater) mActivity
                .getAndroidContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.asus_burst_button_bar, null, false);
        // Reset so the next onResume adds this newly inflated bar.
        mIsBurstButtonBarAdded = false;
        mBestLinearLayout = (LinearLayout) mBurstButtonBar
                .findViewById(R.id.best_linear_layout);
        mBestLinearLayout.setOnTouchListener(mBestOnTouchListener);
        mSelectAllLinearLayout = (LinearLayout) mBurstButtonBar
                .findViewById(R.id.selectall_linear_layout);
        mSelectAllLinearLayout.setOnTouchListener(mSelectAllOnTouchListener);
        mAnimationLinearLayout = (LinearLayout) mBurstButtonBar
                .findViewById(R.id.animation_linear_layout);
        mAnimationLinearLayout.setOnTouchListener(mAnimationOnTouchListener);
        mAnimationText = (TextView) mBurstButtonBar
                .findViewById(R.id.animation_text);
        mSaveLinearLayout = (LinearLayout) mBurstButtonBar
                .findViewById(R.id.save_linear_layout);
        mSaveLinearLayout.setOnTouchListener(mSaveOnTouchListener);
        mBestText = (TextView) mBurstButtonBar.findViewById(R.id.best_text);
        mSelectAllText = (TextView) mBurstButtonBar
                .findViewById(R.id.selectall_text);

        mSaveText = (TextView) mBurstButtonBar.findViewById(R.id.save_text);
        String saveText = mActivity.getAndroidContext().getString(
                R.string.photoeditor_dialog_title_save);
        mSaveText.setText(saveText + "(0)");
        updateBurstButtonBarLayout();
    }

    /**
     * Gives the four buttons equal width. Whichever branch runs, the width is (window − 3
     * dividers) / 4 because burstColumnNum equals BURST_BUTTON_NUM. With a 1080 px window and 2 px
     * dividers that is (1080 − 6) / 4 = 268. Then it refreshes the labels.
     */
    private void updateBurstButtonBarLayout() {
        Display display = ((Activity) mActivity).getWindowManager()
                .getDefaultDisplay();
        int windowWidth = display.getWidth();
        int windowHeight = display.getHeight();
        int burstColumnWidth = windowWidth;
        int burstColumnNum = BURST_BUTTON_NUM;
        int burstButtonWidth = 0;
        int burstDividerWidth = mActivity.getAndroidContext().getResources()
                .getDimensionPixelSize(R.dimen.burst_button_divider_width);
        int burstButtonDefaultWidth = mActivity.getAndroidContext()
                .getResources()
                .getDimensionPixelSize(R.dimen.burst_button_width);
        int burstButtonHeight = getBurstButtonHeight();
        if ((BURST_BUTTON_NUM * burstButtonDefaultWidth + BURST_DIVIDER_NUM * burstDividerWidth) > windowWidth) {
            burstButtonWidth = (windowWidth - BURST_DIVIDER_NUM
                    * burstDividerWidth)
                    / BURST_BUTTON_NUM;
        } else {
            burstButtonWidth = (windowWidth - BURST_DIVIDER_NUM
                    * burstDividerWidth)
                    / burstColumnNum;
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                (burstButtonWidth), (burstButtonHeight));
        mBestLinearLayout.setLayoutParams(layoutParams);
        mSelectAllLinearLayout.setLayoutParams(layoutParams);
        mAnimationLinearLayout.setLayoutParams(layoutParams);
        mSaveLinearLayout.setLayoutParams(layoutParams);

        updateBurstButtonBar();
    }

    /**
     * Refreshes labels and colours from current state: best-shot enabled only when the device
     * supports it and the button was enabled, select-all versus deselect-all, the animation
     * colour, and the save count.
     */
    private void updateBurstButtonBar() {
        if (mShowBestShotFlag && mBestButtonEnable) {
            mBestText.setTextColor(Color.WHITE);
            mBestLinearLayout.setEnabled(true);
            if (mShowBestShot) {
                mBestText.setText(R.string.bestshot);
            } else {
                mBestText.setText(R.string.timeline);
            }
        } else {
            mBestText.setTextColor(Color.GRAY);
            mBestLinearLayout.setEnabled(false);
        }
        // When the selection size equals mMediaItemCount the button offers deselect. This includes
        // an empty set with nothing selected, where both are zero.
        if (mSelectItem.size() == mMediaItemCount) {
            mSelectAllText.setText(R.string.deselect_all);
        } else {
            mSelectAllText.setText(R.string.select_all);
        }
        if (mSelectItem.size() != 0) {
            mAnimationText.setTextColor(Color.WHITE);
        } else {
            mAnimationText.setTextColor(Color.GRAY);
        }
        String saveText = mActivity.getAndroidContext().getString(
                R.string.photoeditor_dialog_title_save);
        // The save label shows the selection size, for example the save title followed by "(3)"
        // with three frames selected.
        mSaveText.setText(saveText + "(" + mSelectItem.size() + ")");
    }

    /**
     * Stores the enable state and redraws the bar; onResume disables the button and
     * MSG_ENABLE_BESTSHOT enables it again.
     */
    private void setBestShotButtonEnabled(boolean enable) {
        mBestButtonEnable = enable;
        updateBurstButtonBar();
    }

    @Override
    public void onCreate(Bundle data, Bundle restoreState) {
        mActionBar = ((Activity) mActivity).getActionBar();
        mActivityState = this;
        mActivity.getMainPage().setVisibility(View.INVISIBLE);
        mBurstView = new BurstView(mActivity);
        mBurstView.setPhotoTapListener(this);
        mRootPane.addComponent(mBurstView);
        mApplication = (EPhotoApp) ((Activity) mActivity).getApplication();
        // When true, onResume starts the thread that triggers the best-shot toggle automatically
        // once.
        mLaunchBurstPageBestMode = data.getBoolean("launch-bestmode", false);
        String setPathString = data.getString(KEY_MEDIA_SET_PATH);
        Path itemPath = Path.fromString(data.getString(KEY_MEDIA_ITEM_PATH));
        // A match sets the static flag; no match leaves it as it was, and onDestroy sets it back
        // to false.
        for (int i = 0; i < BEST_SUPPORTED_DEV_LIST.length; i++) {
            if (Build.DEVICE.equals(BEST_SUPPORTED_DEV_LIST[i])) {
                mShowBestShotFlag = true;
                break;
            }
        }
        initBurstButtonBar();

        if (setPathString != null) {
            mMediaSet = mActivity.getDataManager()
                    .getMediaSet(setPathString);
            // Index hint for the frame to open, defaulting to the first frame.
            mCurrentIndex = data.getInt(KEY_INDEX_HINT, 0);
            mMediaSet = (MediaSet) mActivity.getDataManager().getMediaObject(setPathString);
            if (mMediaSet == null) {
                Log.w(TAG, "failed to restore " + setPathString);
                // Without mModel the page finishes itself on resume.
                Toast.makeText(mActivity.getAndroidContext(), R.string.no_such_item,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            BurstDataAdapter pda = new BurstDataAdapter(mActivity, mBurstView, mMediaSet,
                    itemPath, mCurrentIndex);
            mModel = pda;
            mBurstView.setModel(mModel);

            // The result carries the opening index from the start, so backing out before any photo
            // change still reports it.
            mResultIntent.putExtra(KEY_INDEX_HINT, mCurrentIndex);
            setStateResult(Activity.RESULT_OK, mResultIntent);
            // Item count cached before loading so the bar and selection code have a count to
            // compare against.
            mMediaItemCount = mMediaSet.getMediaItemCount();

            pda.setDataListener(new BurstDataAdapter.DataListener() {
                @Override
                public void onLoadingStarted() {
                    EPhotoUtils.setSpinnerVisibility((Activity) mActivity, true);
                }

                @Override
                public void onLoadingFinished() {
                    EPhotoUtils.setSpinnerVisibility((Activity) mActivity, false);
                    if (!mModel.isEmpty()) {
                        MediaItem photo = mModel.getCurrentMediaItem();
                        if (photo != null) {
                            updateCurrentPhoto(photo);
                        }
                        setSharpnessInfo();
                        updateSelectItem();
                    } else if (mIsActive) {
                        mActivity.getStateManager().finishState(BurstPage.this);
                    }
                }

                @Override
                public void onPhotoChanged(int index, Path item) {
                    if (mFilmStripView != null) {
                        mFilmStripView.setFocusIndex(index);
                    }

                    mCurrentIndex = index;

                    mResultIntent.putExtra(KEY_INDEX_HINT, mCurrentIndex);
                    if (item != null) {
                        mResultIntent
                                .putExtra(KEY_MEDIA_ITEM_PATH, item.toString());
                        MediaItem photo = mModel.getCurrentMediaItem();
                        if (photo != null) {
                            updateCurrentPhoto(photo);
                        }
                    } else {
                        mResultIntent.removeExtra(KEY_MEDIA_ITEM_PATH);
                    }
                    setStateResult(Activity.RESULT_OK, mResultIntent);
                }

                @Override
                public void onPhotoAvailable(long version, boolean fullImage) {
                    if (mFilmStripView == null) {
                        initFilmStripView();
                    }

                }
            });
        } else {
            MediaItem mediaItem = (MediaItem) mActivity.getDataManager()
                    .getMediaObject(itemPath);
            // Single-item mode: the model wraps one item and the title is set at once, since no
            // loading callbacks follow.
            mModel = new BurstSinglePhotoDataAdapter(mActivity, mBurstView, mediaItem);
            mBurstView.setModel(mModel);
            updateCurrentPhoto(mediaItem);
        }
        mBurstView.setOpenedItem(itemPath);
        mProgressDialog = new ProgressDialog((Context) mActivity);
        // True only when a scatter has set the static flag. The dialog is shown here and the flag
        // cleared, and the top state, cast to PhotoPage, is asked to keep its bars.
        if (mNeedProgressDialog) {
            mProgressDialog.setTitle(R.string.dialog_please_wait);
            mProgressDialog.setMessage(mActivity.getAndroidContext().getString(
                    R.string.dialog_processing));
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
            mNeedProgressDialog = false;
            ((PhotoPage) mActivity.getStateManager().getTopState()).keepBarsShown();
        }
    }

    /**
     * Fills the static path set and, for more than five items, the sharpness ranking. The thread
     * is joined right away, so the caller waits and every list is complete when this returns. With
     * five or fewer items best-shot is turned off and only paths are collected.
     */
    private void setSharpnessInfo() {
        mMediaItemCount = mMediaSet.getMediaItemCount();
        Log.d(TAG, "setSharpnessInfo mMediaItemCount=" + mMediaItemCount);
        final ArrayList<MediaItem> mediaItemList = mMediaSet.getMediaItem(0,
                mMediaItemCount, 20);
        if (mMediaItemCount <= mBestShotLimit) {
            mShowBestShotFlag = false;
            mFilePathSet.clear();
            for (MediaItem item : mediaItemList) {
                String filepath = (String) item.getDetails().getDetail(200);
                mFilePath = Path.fromString(filepath);
                mFilePathSet.add(mFilePath);
            }
        } else {
            mGetsharpnessThread = new Thread(mGetsharpnessTask);
            mGetsharpnessThread.start();
            try {
                mGetsharpnessThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends one sharpness value per file, always exactly one so indexes stay aligned with
     * mFilePathSet. On two device codes the value is the size in KB: a 2,560,000-byte file gives
     * 2500. Elsewhere it is the EXIF attribute parsed as an int.
     */
    private void addSharpness(String filepath) {
        try {
            // On these devices the file size in KB is used as the sharpness value
            if (Build.DEVICE.equals("K00F") || Build.DEVICE.equals("K00C")) {
                File filenew = new File(filepath);
                int ifileSize = Integer.parseInt(String.valueOf(filenew
                        .length() / 1024));
                mSharpnessValue.add(ifileSize);
            } else {
                ExifInterface exifInterface = new ExifInterface(filepath);
                String FocalPlaneYResolution = exifInterface
                        .getAttribute(mBestShotTag);
                mSharpnessValue.add(Integer.parseInt(FocalPlaneYResolution));
                Log.d(TAG, "BurstPage::get FocalPlaneYResolution tag value=" + FocalPlaneYResolution);
            }
        } catch (Throwable t) {
            Log.w(TAG, "fail to get exif info", t);
            File filenew = new File(filepath);
            int ifileSize = Integer.parseInt(String.valueOf(filenew.length() / 1024));
            mSharpnessValue.add(ifileSize);
        }
    }

    /**
     * Ranks item indices by sharpness, highest first. Values [30, 50, 10, 40, 20, 60] give [5, 1,
     * 3, 0, 4, 2], and the first five, [5, 1, 3, 0, 4], become the draw list. mSharpnessValue must
     * hold at least mMediaItemCount values, or get throws.
     */
    private void sortListBySharpness() {
        Map<Integer, Integer> map = new HashMap<Integer, Integer>();
        for (int i = 0; i < mMediaItemCount; i++) {
            map.put(i, mSharpnessValue.get(i));
        }
        List<Map.Entry<Integer, Integer>> sortedlist = new ArrayList<Map.Entry<Integer, Integer>>(
                map.entrySet());
        Collections.sort(sortedlist,
                new Comparator<Map.Entry<Integer, Integer>>() {
                    @Override
                    public int compare(Map.Entry<Integer, Integer> o1,
                            Map.Entry<Integer, Integer> o2) {
                        return (o2.getValue() - o1.getValue());
                    }

                });

        mBestShotFileIndex.clear();
        mBestShotDrawindex.clear();
        for (int i = 0; i < sortedlist.size(); i++) {
            Map.Entry<Integer, Integer> entry = sortedlist.get(i);
            mBestShotFileIndex.add(entry.getKey());
            if (i < mBestShotLimit) {
                mBestShotDrawindex.add(entry.getKey());
            }
        }
    }

    /**
     * Data model built in onCreate. It stays null when the media set cannot be restored, and
     * onResume then finishes the page.
     */
    private Model mModel;

    /**
     * Null titles are ignored. A resource flag decides whether the text is shown or replaced by an
     * empty title.
     */
    private void setTitle(String title) {
        if (title != null) {
            boolean showTitle = mActivity
                    .getAndroidContext()
                    .getResources()
                    .getBoolean(R.bool.show_action_bar_title);
            if (showTitle) {
                mActionBar.setTitle(title);
            } else {
                mActionBar.setTitle("");
            }
        }
    }

    /**
     * Skips work when the same object is passed again, compared by reference. The title reads "3 /
     * 12" for index 2 in a 12-item set.
     */
    private void updateCurrentPhoto(MediaItem photo) {
        if (mCurrentPhoto == photo)
            return;
        mCurrentPhoto = photo;
        if (mCurrentPhoto != null) {
            mMediaItemCount = mMediaSet.getMediaItemCount();
            setTitle((mCurrentIndex + 1) + " / " + mMediaItemCount);
        }
    }

    /**
     * The button bar is made visible on every call, even when the bars are already shown. The
     * action bar, system UI and film strip change only when moving from hidden to shown.
     */
    private void showBars() {
        if (mBurstButtonBar != null) {
            mBurstButtonBar.setVisibility(View.VISIBLE);
        }

        if (mShowBars) return;
        mShowBars = true;
        mActionBar.show();
        WindowManager.LayoutParams params = ((Activity) mActivity).getWindow().getAttributes();
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE;
        ((Activity) mActivity).getWindow().setAttributes(params);
        if (mFilmStripView != null) {
            mFilmStripView.show();
        }
    }

    /**
     * Does nothing when already hidden. Otherwise it hides the action bar, dims the system UI, and
     * hides the strip and the button bar.
     */
    private void hideBars() {
        if (!mShowBars) {
            return;
        } else {
            mShowBars = false;
            mActionBar.hide();
            WindowManager.LayoutParams params = ((Activity) mActivity).getWindow().getAttributes();
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
            ((Activity) mActivity).getWindow().setAttributes(params);
            if (mFilmStripView != null) {
                mFilmStripView.hide();
            }
            if (mBurstButtonBar != null) {
                mBurstButtonBar.setVisibility(View.GONE);
            }
        }
    }

    public void onUserInteraction() {
        showBars();
    }

    /**
     * A plain tap toggles the bars. Any other interaction start only shows them.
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
     * With nothing selected, the center of the pane is stored under the identity hash of the
     * current item's path, with z −1000, and the default back runs. With a selection, the user
     * must confirm; confirming clears every item's selected flag before finishing.
     */
    protected void onBackPressed() {
        if (mSelectItem.size() == 0) {
            final PositionRepository repository = PositionRepository
                    .getInstance(mActivity);
            repository.clear();
            if (mCurrentPhoto != null) {
                final PositionRepository.Position position = new PositionRepository.Position();
                position.x = mRootPane.getWidth() / 2;
                position.y = mRootPane.getHeight() / 2;
                position.z = -1000f;
                repository.putPosition(System.identityHashCode(mCurrentPhoto
                        .getPath()), position);
            }

            super.onBackPressed();
        } else {
            AlertDialog.Builder exitDialog = new AlertDialog.Builder(
                    mActivity.getAndroidContext(),
                    AsusThemeUtility.AlertDialogTheme)
                    .setTitle(
                            mActivity.getAndroidContext().getString(
                                    R.string.cancel_selection_title))
                    .setMessage(
                            mActivity.getAndroidContext().getString(
                                    R.string.cancel_selection_message))
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                // Clears the selection flags first, then stores the same center
                                // position as the no-selection path and finishes this state.
                                public void onClick(
                                        DialogInterface dialoginterface, int i) {
                                    setAllItemSelecState(false);
                                    final PositionRepository repository = PositionRepository
                                            .getInstance(mActivity);
                                    repository.clear();
                                    if (mCurrentPhoto != null) {
                                        final PositionRepository.Position position = new PositionRepository.Position();
                                        position.x = mRootPane.getWidth() / 2;
                                        position.y = mRootPane.getHeight() / 2;
                                        position.z = -1000f;
                                        repository.putPosition(System
                                                .identityHashCode(mCurrentPhoto
                                                        .getPath()), position);
                                    }
                                    dialoginterface.dismiss();
                                    mActivity.getStateManager().finishState(
                                            mActivityState);
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialoginterface, int i) {
                                    dialoginterface.dismiss();
                                }
                            });
            // The dialog cannot be dismissed by back or an outside touch; only its buttons close
            // it.
            AlertDialog exitDialogalert = exitDialog.create();
            exitDialogalert.setCancelable(false);
            exitDialogalert.setCanceledOnTouchOutside(false);
            exitDialogalert.show();
        }
    }

    /**
     * Short pause on the handler's thread before the default back press, run after a save.
     */
    private void backAfterSave() {
        SystemClock.sleep(50);
        super.onBackPressed();
    }

    /**
     * Jumps the burst view to the slot index and returns BurstView's result.
     */
    public boolean onSlotSelected(int slotIndex) {
        return mBurstView.jumpTo(slotIndex);
    }

    @Override
    protected boolean onCreateActionBar(Menu menu) {
        MenuInflater inflater = ((Activity) mActivity).getMenuInflater();
        inflater.inflate(R.menu.asus_burst, menu);
        mMenu = menu;

        mShowBars = true;
        updateMenu();

        EPhotoUtils.checkIfShowTutorial((Context) mActivity, "PREF_TUTORIAL_BURST");
        return true;
    }

    /**
     * Both actions send the content URIs of 1 to 5 selected items to another activity under the
     * "UriArray" extra; other counts only show a toast. With no current item the event is consumed
     * and nothing happens.
     */
    protected boolean onItemSelected(MenuItem item) {
        MediaItem current = mModel.getCurrentMediaItem();
        if (current == null) {
            return true;
        }
        int action = item.getItemId();
        switch (action) {
        case R.id.bestshot:
            if (mSelectItem.size() >= 1 && mSelectItem.size() <= 5) {
                Intent intent = new Intent(mActivity.getAndroidContext(),
                        PicbestActivity.class);
                String[] uriArray = new String[mSelectItem.size()];
                for (int i = 0; i < mSelectItem.size(); i++) {
                    uriArray[i] = mSelectItem.get(i).getContentUri().toString();
                }
                intent.putExtra("UriArray", uriArray);
                mActivity.getAndroidContext().startActivity(intent);
            } else {
                Toast.makeText(mActivity.getAndroidContext(),
                        "please choose at least 1 image and at most 5 images",
                        Toast.LENGTH_SHORT).show();
            }
            return true;
        case R.id.action_save:
            if (mSelectItem.size() >= 1 && mSelectItem.size() <= 5) {
                Intent intent = new Intent(mActivity.getAndroidContext(),
                        PiclearActivity.class);
                String[] uriArray = new String[mSelectItem.size()];
                for (int i = 0; i < mSelectItem.size(); i++) {
                    uriArray[i] = mSelectItem.get(i).getContentUri().toString();
                }
                intent.putExtra("UriArray", uriArray);
                mActivity.getAndroidContext().startActivity(intent);
            } else {
                Toast.makeText(mActivity.getAndroidContext(),
                        "please choose at least 1 image and at most 5 images",
                        Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return false;
    }

    /**
     * Asks before moving every frame. The checkbox stores whether to skip this warning, and
     * confirming calls scatter with all set to true.
     */
    private void showScatterDialog() {
        final SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mActivity.getAndroidContext());
        View checkBoxView = View.inflate(mActivity.getAndroidContext(),
                R.layout.asus_burst_save, null);
        CheckBox checkBox = (CheckBox) checkBoxView
                .findViewById(R.id.burst_save_checkbox);
        // Each checkbox change is committed at once, so the choice is kept even if the dialog is
        // cancelled.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean(KEY_NO_BURST_SCATTER_WARNING, isChecked);
                editor.commit();
            }
        });
        AlertDialog.Builder exitDialog = new AlertDialog.Builder(
                mActivity.getAndroidContext(),
                AsusThemeUtility.AlertDialogTheme);
        exitDialog.setTitle(R.string.scatter)
                .setMessage(R.string.scatter_request_msg)
                .setView(checkBoxView)
                .setPositiveButton(R.string.scatter,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                scatter(true);
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialoginterface,
                                    int i) {
                                dialoginterface.dismiss();
                            }
                        }).setCancelable(false).show();
    }

    /**
     * Asks before saving the selection. Its OK branch repeats _onSaveClick's no-dialog branch and
     * also sets mSaveClickFlag.
     */
    private void showSaveDialog() {
        final SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mActivity.getAndroidContext());
        View checkBoxView = View.inflate(mActivity.getAndroidContext(),
                R.layout.asus_burst_save, null);
        CheckBox checkBox = (CheckBox) checkBoxView
                .findViewById(R.id.burst_save_checkbox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean(KEY_NO_BURST_SAVE_WARNING, isChecked);
                editor.commit();
            }
        });
        new AlertDialog.Builder(mActivity.getAndroidContext(),
                AsusThemeUtility.AlertDialogTheme)
                .setTitle(R.string.save)
                .setMessage(R.string.selected_files_will_be_saved)
                .setView(checkBoxView)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialoginterface,
                                    int i) {
                                mSaveClickFlag = true;
                                // One selected frame is moved out with scatter. More frames keep
                                // the selection and delete the rest, leaving the page afterwards
                                // only in timeline mode.
                                if (mSelectItem.size() == 1) {
                                    scatter(false);
                                } else {
                                    if (!mShowBestShot) {
                                        saveSelect(true);

                                        setStateResult(8, null);
                                    } else {
                                        saveSelect(false);
                                    }
                                }
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialoginterface,
                                    int i) {
                                dialoginterface.dismiss();
                            }
                        }).setCancelable(false).show();
    }

    @Override
    public void onSingleTapUp(int x, int y) {
        MediaItem item = mModel.getCurrentMediaItem();
        if (item == null)
            return;

        int supported = item.getSupportedOperations();
        boolean playVideo = ((supported & 0x80) != 0);

        if (playVideo) {
            // determine if the point is at center (1/6) of the photo view.
            int w = mBurstView.getWidth();
            int h = mBurstView.getHeight();
            // Center test: with w 1200, |x − 600| × 12 ≤ 1200 means |x − 600| ≤ 100, a 200 px
            // band.
            playVideo =  (Math.abs(x - w/2)*12 <= w) && (Math.abs(y - h/2)*12 <= h);
        }

        if (playVideo) {
            playVideo((Activity) mActivity, item.getPlayUri(), item.getName());
        } else {
            onUserInteractionTap();
        }
    }

    public static void playVideo(Activity activity, Uri uri, String title) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(uri, "video/*");
            intent.putExtra(Intent.EXTRA_TITLE, title);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getString(R.string.video_err),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * mIsActive is cleared before the null check, so the empty-set finish in onLoadingFinished
     * cannot fire while paused. Best-shot mode is set back to true here.
     */
    public void onPause() {
        super.onPause();
        mIsActive = false;
        if (mModel == null) return;
        if (mFilmStripView != null) {
            mFilmStripView.pause();
        }
        DetailsHelper.pause();
        mBurstView.pause();
        mModel.pause();

        mShowBestShot = true;
    }

    /**
     * A null model means onCreate failed to restore the set, so the page finishes. Otherwise views
     * resume, bars show, the button bar is attached once, and best-shot stays disabled until
     * MSG_ENABLE_BESTSHOT.
     */
    protected void onResume() {
        super.onResume();
        if (mModel == null) {
            mActivity.getStateManager().finishState(this);
            return;
        }
        mIsActive = true;
        setContentPane(mRootPane);

        mModel.resume();
        mBurstView.resume();
        if (mFilmStripView != null) {
            mFilmStripView.resume();
        }

        onUserInteraction();

        if (!mIsBurstButtonBarAdded) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            ((Activity) mActivity).addContentView(mBurstButtonBar, lp);
            mIsBurstButtonBarAdded = true;
        }

        setBestShotButtonEnabled(false);
        // Cleared before starting, so auto best mode runs only once per page, not on every resume.
        if (mLaunchBurstPageBestMode) {
            mLaunchBurstPageBestMode = false;
            mAutoBestClickthread = new AutoBestClickThread();
            mAutoBestClickthread.start();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Config.BurstPage.clearBurstPage();
        if (mProgressDialog != null) mProgressDialog.dismiss();
        mShowBestShot = true;
        mShowBestShotFlag = false;
        mFilmStripView = null;
        mFilePathSet.clear();
        mBestShotFileIndex.clear();
        mBestShotDrawindex.clear();
        if (mBurstButtonBar != null) {
            mBurstButtonBar.setVisibility(View.GONE);
        }
    }

    /**
     * Repaints the film strip ten times, 300 ms apart, about three seconds in all, then clears its
     * own reference.
     */
    class AutoInvalidateThread extends Thread {
        @Override
        public void run() {
            for (int i = 0; i < 10; i++) {
                if (mFilmStripView != null) {
                    mFilmStripView.invalidate();
                }
                SystemClock.sleep(300);
            }
            interrupt();
            mAutoInvalidateThread = null;
        }
    }

    /**
     * Loops without sleeping until onPhotoAvailable has created the film strip, because
     * _onBestClick uses it. It then posts the click for one second later.
     */
    class AutoBestClickThread extends Thread {
        @Override
        public void run() {
            while (mFilmStripView == null) {
            }
            mHandler.sendEmptyMessageDelayed(MSG_AUTO_BEST_CLICK, 1000);
            interrupt();
            mAutoBestClickthread = null;
        }
    }

    @Override
    public void updateSelectItem() {
        mSelectItem.clear();
        for (MediaItem item : mMediaSet.getMediaItem(0, mMediaItemCount, 20)) {
            LocalMediaItem localItem = (LocalMediaItem) item;
            if (localItem.isSelected == true) {
                mSelectItem.add(item);
            }
        }
        updateMenu();
        updateBurstButtonBar();
    }

    /**
     * Sets the selected flag on each item and repaints the strip. mSelectItem is not touched, so
     * callers clear or refill it themselves.
     */
    private void setAllItemSelecState(boolean select) {
        for (MediaItem item : mMediaSet.getMediaItem(0, mMediaItemCount, 20)) {
            LocalMediaItem localItem = (LocalMediaItem) item;
            localItem.setSelected(select);
        }
        if (mFilmStripView != null) {
            mFilmStripView.invalidate();
        }
    }

    private void updateMenu() {
        // the frames may load before the action bar menu is made; onCreateActionBar calls this again
        if (mMenu == null) return;
        // Both menu items are renamed and hidden.
        final MenuItem save = mMenu.findItem(R.id.action_save);
        save.setTitle("Piclear");
        save.setVisible(false);
        final MenuItem bestshot = mMenu.findItem(R.id.bestshot);
        bestshot.setTitle("Picbest");
        bestshot.setVisible(false);
    }

    /**
     * Shows the progress dialog, then on a worker thread deletes every item in the set that is not
     * selected. It marks the result as null, clears the selection and posts the end message, which
     * also presses back when needPressBack is true.
     */
    private void saveSelect(final boolean needPressBack) {
        mProgressDialog.setTitle(R.string.dialog_please_wait);
        mProgressDialog.setMessage(mActivity.getAndroidContext().getString(
                R.string.dialog_processing));
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
        Thread th = new Thread() {
            public void run() {
                mResultIntent.putExtra(KEY_RESULT_IS_NULL, true);
                // Uses the total count rather than the cached count, so every item in the set is
                // checked.
                final ArrayList<MediaItem> mediaItemList = mMediaSet
                        .getMediaItem(0,
                                mMediaSet.getTotalMediaItemCount(), 20);
                for (int ii = 0; ii < mediaItemList.size(); ii++) {
                    MediaItem temp = mediaItemList.get(ii);
                    if (!mSelectItem.contains(temp)) {
                        temp.delete();
                    }
                }
                setAllItemSelecState(false);
                mSelectItem.clear();
                mHandler.sendEmptyMessage(needPressBack ? MSG_END_FILE_PROCESS_BACK
                        : MSG_END_FIFE_PROCESS);
            }
        };
        th.start();
    }

    /**
     * Moves the selected files, or all files when all is true, into the camera folder on a worker
     * thread. mSelectItem must not be empty, because its first and last entries are read. The
     * result reports how many were moved and the last one's name.
     */
    private void scatter(final boolean all) {
        if (all == true) {
            mSelectItem.clear();
            mSelectItem.addAll(mMediaSet.getMediaItem(0, mMediaItemCount, 20));
        }
        // Kept true while the move runs so a page created meanwhile shows the progress dialog too.
        mNeedProgressDialog = true;
        mProgressDialog.setTitle(R.string.dialog_please_wait);
        mProgressDialog.setMessage(mActivity.getAndroidContext().getString(
                R.string.dialog_processing));
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
        Thread th = new Thread() {
            public void run() {
                mResultIntent.putExtra(KEY_RESULT_IS_NULL, false);
                mResultIntent.putExtra(KEY_SCATTER_COUNT, mSelectItem.size());
                mResultIntent
                        .putExtra(
                                KEY_START_FILE_NAME,
                                mSelectItem.get(mSelectItem.size() - 1)
                                        .getName());
                setStateResult(Activity.RESULT_OK, mResultIntent);
                // The first selected item's folder is read before the files are moved. If every
                // file was moved, deleteOldItem then removes that whole folder, including any items
                // that were not selected.
                String path = ((LocalMediaItem) mSelectItem.get(0)).getFilePath();
                moveSelectItem();
                if (!mMoveFailed) {
                    deleteOldItem(path);
                }
                mSelectItem.clear();

                IntentFilter iFilter = new IntentFilter(
                        Intent.ACTION_MEDIA_SCANNER_STARTED);
                iFilter.addDataScheme("file");
                ((Context) mActivity).sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
                                + Environment.getExternalStorageDirectory()
                                + "/DCIM/Camera")));
                // MSG_END_FIFE_PROCESS is sent once the media set reports zero items, or at once
                // if a file could not be moved. The
                // loop polls every 100 ms after asking for a rescan of the camera folder.
                while (!mMoveFailed && mMediaSet.getTotalMediaItemCount() != 0) {
                    synchronized (this) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                mHandler.sendEmptyMessage(MSG_END_FIFE_PROCESS);
            }
        };
        th.start();
    }

    /**
     * Moves each selected file into the external camera folder under its file name, and resets
     * mMoveFailed before starting. When a copy is needed, a 10,000-byte file is read in chunks of
     * 4096, 4096 and 1808 bytes before read returns −1.
     */
    private void moveSelectItem() {
        int byteCount = 0;
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        String cameraPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/DCIM/Camera/";
        int count = mSelectItem.size();
        mMoveFailed = false;
        for (int i = 0; i < count; i++) {
            String src = ((LocalMediaItem) mSelectItem.get(i)).getFilePath();
            // the file's own name: getName() is the title, which lacks the extension
            String dst = cameraPath + new File(src).getName();
            File srcFile = new File(src);
            File dstFile = new File(dst);
            // A rename moves the file without copying. When the rename fails, the bytes are copied
            // instead and the source is left in place; deleteOldItem removes it later with its
            // folder. A failed copy is logged and marks the move as failed, so the folder is kept.
            if (srcFile.renameTo(dstFile)) {
                Log.d(TAG, "File is moved successful!");
            } else {
                FileInputStream fsrc = null;
                FileOutputStream fdst = null;
                try {
                    fsrc = new FileInputStream(src);
                    fdst = new FileOutputStream(dst);
                    while ((byteCount = fsrc.read(buffer, 0, buffer.length)) != -1) {
                        fdst.write(buffer, 0, byteCount);
                    }
                    fsrc.close();
                    fdst.close();
                } catch (FileNotFoundException e) {
                    mMoveFailed = true;
                    Log.e(TAG,
                            "Burst shot photo paste to camera folder fail !");
                } catch (IOException e) {
                    mMoveFailed = true;
                    Log.e(TAG,
                            "Burst shot photo paste to camera folder fail !");
                } finally {
                    Utils.closeSilently(fsrc);
                    Utils.closeSilently(fdst);
                }
            }
        }
    }

    /**
     * Cuts the path at its last slash and deletes that folder: "/a/b/c.jpg" removes "/a/b" and
     * everything in it.
     */
    private void deleteOldItem(String path) {
        String folderPath = path.substring(0, path.lastIndexOf('/'));
        File folder = new File(folderPath);
        deleteRecursive(folder);
    }

    /**
     * Deletes children before their parent because File.delete cannot remove a directory that is
     * not empty.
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
     * Switches between best-shot and timeline order when the device supports it. It rebuilds the
     * strip, re-indexes the model, refreshes the title and bar, jumps to the first slot and resets
     * the canvas. The film strip must exist by then.
     */
    public void _onBestClick() {
        Log.d(TAG, "_onBestClick");
        if (mShowBestShotFlag) {
            if (mShowBestShot) {
                mShowBestShot = false;
            } else {
                mShowBestShot = true;
            }

            mFilmStripView.onSlotViewChanged();
            mFilmStripView.makeSlotViewVisible(0);
            mModel.updateCurrentIndexBySwitchButton();
            mMediaItemCount = mMediaSet.getMediaItemCount();
            setTitle((mCurrentIndex + 1) + " / " + mMediaItemCount);
            updateBurstButtonBar();
            onSlotSelected(0);
            final GLRootView rootView = (GLRootView) mActivity.getGLRoot();
            rootView.reSetCanvasSize();
        }
    }

    /**
     * If everything is selected, it deselects all; otherwise it selects the first mMediaItemCount
     * items and mirrors them in mSelectItem. The label is then refreshed.
     */
    public void _onSelectAllClick() {
        Log.d(TAG, "_onSelectAllClick");
        if (mSelectItem.size() == mMediaItemCount) {
            setAllItemSelecState(false);
            mSelectItem.clear();
        } else {
            setAllItemSelecState(true);
            mSelectItem.clear();
            mSelectItem.addAll(mMediaSet
                    .getMediaItem(0, mMediaItemCount, 20));
        }
        updateBurstButtonBar();
    }

    private boolean mLaunchBurstPageBestMode;

    /**
     * Fills the shared bundle for the animation editor from 1 to 100 selected frames, then starts
     * it through the handler.
     */
    public void _onAnimationClick() {
        Log.d(TAG, "_onAnimationClick");
        if (mSelectItem.size() >= 1 && mSelectItem.size() <= 100) {
            data.putInt(KEY_INDEX_HINT, 0);
            data.putString(KEY_MEDIA_SET_PATH, "Path");
            Path item_path = mSelectItem.get(0).getPath();
            String savePathString = "/";
            String[] paths = ((String) mSelectItem.get(0).getDetails().getDetail(
                    200)).split("/");
            // Keeps the path minus its last two segments. "/a/b/c/d.jpg" splits into ["", "a",
            // "b", "c", "d.jpg"], and the loop runs for i = 1 and 2, giving "/a/b/".
            for (int i = 1; i < (paths.length - 2); i++) {
                savePathString += paths[i] + "/";
            }
            data.putString(KEY_MEDIA_ITEM_PATH, item_path.toString());
            ArrayList<String> pathArray = new ArrayList<String>();
            for (int i = 0; i < mSelectItem.size(); i++) {
                pathArray.add(mSelectItem.get(i).getPath().toString());
            }
            data.putStringArrayList("media-files-path", pathArray);
            data.putBoolean("from_burst", true);
            data.putString("storage_path", savePathString);
            mHandler.sendEmptyMessage(MSG_START_GIFPAGE);
        }
    }

    /**
     * With a selection, it saves, directly when the warning was turned off and through the dialog
     * otherwise. With no selection the button instead deletes the whole burst.
     */
    public void _onSaveClick() {
        Log.d(TAG, "_onSaveClick");
        if (mSelectItem.size() > 0) {
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(mActivity.getAndroidContext());
            if (sp.getBoolean(KEY_NO_BURST_SAVE_WARNING, false)) {
                if (mSelectItem.size() == 1) {
                    scatter(false);
                } else {
                    if (!mShowBestShot) {
                        saveSelect(true);
                        setStateResult(8,
                                null);
                    } else {
                        saveSelect(false);
                    }
                }
            } else {
                showSaveDialog();
            }
        } else {
            _onDeleteAllClick();
        }
    }

    /**
     * Deletes at once when the delete warning was turned off; otherwise it asks first.
     */
    public void _onDeleteAllClick() {
        SharedPreferences sp = PreferenceManager
        .getDefaultSharedPreferences(mActivity.getAndroidContext());
        if (sp.getBoolean(KEY_NO_BURST_DELETE_WARNING, false)) {
            deleteAll();
        } else {
            showDeleteDialog();
        }
    }

    /**
     * Asks before deleting the whole burst. The checkbox stores whether to skip this warning, and
     * the message changes when the set is a StampAlbum.
     */
    private void showDeleteDialog() {
        Log.d(TAG, "_onDeleteAllClick");
        final SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mActivity.getAndroidContext());
        View checkBoxView = View.inflate(mActivity.getAndroidContext(),
                R.layout.asus_burst_save, null);
        CheckBox checkBox = (CheckBox) checkBoxView
                .findViewById(R.id.burst_save_checkbox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean(KEY_NO_BURST_DELETE_WARNING, isChecked);
                editor.commit();
            }
        });
        String dialogMessage = mActivity.getResources().getString(R.string.delete_burst_items);
        if (StampAlbum.class.isInstance(mMediaSet)) {
            dialogMessage = mActivity.getResources().getString(R.string.delete_photo_in_tag);
        }
        AlertDialog.Builder exitDialog = new AlertDialog.Builder((Context) mActivity,
                AsusThemeUtility.AlertDialogTheme);
        exitDialog.setTitle(R.string.delete)
        .setMessage(dialogMessage).setView(checkBoxView)
        .setPositiveButton(R.string.tag_delete_dialog_delet_btn,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialoginterface, int i) {
                        deleteAll();
                    }
                })
        .setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialoginterface, int i) {
                    }
                }).show();
    }

    /**
     * Deletes by the current item's bucket: its MediaStore image rows, then the Files row for the
     * folder, then the folder itself. File.delete removes the folder only once it is empty.
     * Finally the item is removed through the stamp manager. A current item must exist.
     */
    private void deleteAll() {
        MediaItem current = mModel.getCurrentMediaItem();
        Path path = current.getPath();
        LocalMediaItem lMI = (LocalMediaItem) path.getObject();
        int bucketId = ((LocalMediaItem) path
                .getObject()).bucketId;
        String fileDir = lMI.filePath.substring(0, lMI.filePath.lastIndexOf("/"));
        Uri itemUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        mActivity.getContentResolver().delete(itemUri, "bucket_id = ?",
                new String[] {String.valueOf(bucketId)});
        Uri dirUri = MediaStore.Files.getContentUri("external");
        mActivity.getContentResolver().delete(dirUri, MediaStore.Files.FileColumns.DATA + " = ?",
                new String[] {String.valueOf(fileDir)});
        File dir = new File(fileDir);
        if (dir.exists()) dir.delete();
        mActivity.getEPhotoApplication().getEPhotoStampManager()
            .deleteImage(path);
    }

    /**
     * Returns the dimension height on the default display and two thirds of it elsewhere: 144 px
     * becomes 96 on a secondary display.
     */
    private int getBurstButtonHeight() {
        int burstButtonHeight = 0;
        int mdpiHeight = 0;
        Display display = ((Activity) mActivity).getWindowManager()
                .getDefaultDisplay();
        int displayId = display.getDisplayId();

        // Secondary displays use a smaller button bar
        int layoutFactor = (displayId != Display.DEFAULT_DISPLAY) ? 3 : 2;

        mdpiHeight = mActivity
                .getAndroidContext()
                .getResources()
                .getDimensionPixelSize(R.dimen.burst_button_height);

        burstButtonHeight = (layoutFactor == 2) ? mdpiHeight
                : (int) (mdpiHeight / 1.5);
        return burstButtonHeight;
    }
}
