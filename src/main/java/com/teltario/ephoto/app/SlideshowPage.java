// Slideshow of a set's photos with SlideshowView's transitions (pan and zoom, default, landscape,
// cube, drop, fountain, double), optional random order and repeat, and music from the chosen track.
package com.teltario.ephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.teltario.ephoto.R;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaObject;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.ui.GLCanvas;
import com.teltario.ephoto.ui.GLView;
import com.teltario.ephoto.ui.SlideshowView;
import com.teltario.ephoto.ui.SynchronizedHandler;
import com.teltario.ephoto.util.Future;
import com.teltario.ephoto.util.FutureListener;
import com.teltario.ephoto.util.Log;
import com.teltario.ephoto.util.ThreadPool.Job;
import com.teltario.ephoto.util.ThreadPool.JobContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * Runs a slideshow of a set's photos. Items are loaded once on the thread pool, then a loop
 * decodes the pictures for each step off the UI thread and hands them to SlideshowView. It waits a
 * delay for the transition and then loads the next step. A touch or back ends the show. The result
 * intent tells the caller which item was shown last.
 */
public class SlideshowPage extends ActivityState {
    private static final String TAG = "SlideshowPage";

    /**
     * Keys of the start bundle. KEY_PHOTO_INDEX, KEY_ITEM_PATH and KEY_SORT_TYPE are also returned
     * in the result intent, and KEY_PHOTO_INDEX is the saved state.
     */
    public static final String KEY_SET_PATH = "media-set-path";
    public static final String KEY_ITEM_PATH = "media-item-path";
    public static final String KEY_PHOTO_INDEX = "photo-index";
    public static final String KEY_RANDOM_ORDER = "random-order";
    public static final String KEY_REPEAT = "repeat";
    public static final String KEY_DREAM = "dream";
    public static final String KEY_SLIDE_SHOW_TYPE = "slide-show-type";
    public static final String KEY_MUSIC_STRING = "key_music_string";
    public static final String KEY_SORT_TYPE = "key_sort_type";

    // The transitions, in the order of AlbumPage's slideshow dialog.
    public static final int TYPE_PAN_AND_ZOOM = 0;
    public static final int TYPE_DEFAULT = 1;
    public static final int TYPE_LANDSCAPE = 2;
    public static final int TYPE_CUBE = 3;
    public static final int TYPE_DROP = 4;
    public static final int TYPE_FOUNTAIN = 5;
    public static final int TYPE_DOUBLE = 6;

    /**
     * MSG_ITEMS_LOADED arrives once. After that, the show alternates between MSG_LOAD_NEXT (start
     * decoding a step) and MSG_SHOW_NEXT (show the decoded step).
     */
    private static final int MSG_LOAD_NEXT = 1;
    private static final int MSG_SHOW_NEXT = 2;
    private static final int MSG_ITEMS_LOADED = 3;

    private SlideshowView mSlideshowView;
    private Handler mHandler;
    private MediaSet mMediaSet;
    private int mType = TYPE_DEFAULT;
    private int mSortType = MediaSet.SORT_BY_TIME_DESC;
    private boolean mRepeat;
    private boolean mRandomOrder;
    private String mMusic;
    private MediaPlayer mMediaPlayer;

    /**
     * Stays null until the items are loaded. loadNext and onResume both check it, so the loop
     * cannot start before then.
     */
    private ArrayList<MediaItem> mItems;
    // Position in mItems of the next picture to show, and the item shown last.
    private int mNextIndex;
    /**
     * Comes from the start bundle or the saved state, then from the matching item path. In random
     * order it is reset to 0.
     */
    private int mStartIndex;
    private MediaItem mCurrentItem;
    /**
     * Counts pictures, not steps, so one drop step adds five.
     */
    private int mShownCount;
    private boolean mIsActive;
    /**
     * Set by back, finish or a missing set. Once set, onResume ends the state and no further step
     * is loaded or shown.
     */
    private boolean mFinished;
    /**
     * The step decode in flight, if any. onPause cancels it.
     */
    private Future<?> mTask;
    private final Random mRandom = new Random();

    private final GLView mRootPane = new GLView() {
        @Override
        protected void renderBackground(GLCanvas canvas) {
            canvas.clearBuffer();
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            mSlideshowView.layout(0, 0, right - left, bottom - top);
        }

        @Override
        protected boolean onTouch(MotionEvent event) {
            // Every touch is consumed. Lifting the finger ends the show the same way the back key
            // does.
            if (event.getAction() == MotionEvent.ACTION_UP) onBackPressed();
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle data, Bundle restoreState) {
        mType = data.getInt(KEY_SLIDE_SHOW_TYPE, TYPE_DEFAULT);
        // An out-of-range type falls back to TYPE_DEFAULT, so getStepDelay and showNext only see
        // the listed types.
        if (mType < TYPE_PAN_AND_ZOOM || mType > TYPE_DOUBLE) mType = TYPE_DEFAULT;
        mSortType = data.getInt(KEY_SORT_TYPE, MediaSet.SORT_BY_TIME_DESC);
        mRepeat = data.getBoolean(KEY_REPEAT, false);
        mRandomOrder = data.getBoolean(KEY_RANDOM_ORDER, false);
        mMusic = data.getString(KEY_MUSIC_STRING);
        mStartIndex = Math.max(0, data.getInt(KEY_PHOTO_INDEX, 0));
        if (restoreState != null) mStartIndex = restoreState.getInt(KEY_PHOTO_INDEX, mStartIndex);

        mSlideshowView = new SlideshowView(mType);
        mRootPane.addComponent(mSlideshowView);
        mHandler = new SynchronizedHandler(mActivity.getGLRoot()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_ITEMS_LOADED:
                        onItemsLoaded(message.obj);
                        break;
                    case MSG_LOAD_NEXT:
                        loadNext();
                        break;
                    case MSG_SHOW_NEXT:
                        showNext((Object[]) message.obj);
                        break;
                }
            }
        };

        String setPath = data.getString(KEY_SET_PATH);
        mMediaSet = setPath == null ? null : mActivity.getDataManager().getMediaSet(setPath);
        if (mMediaSet == null) {
            Toast.makeText(mActivity.getAndroidContext(), R.string.no_such_item,
                    Toast.LENGTH_SHORT).show();
            // The state cannot finish from inside onCreate, so the flag makes onResume finish it.
            mFinished = true;
            return;
        }
        // Dream mode keeps the screen on. onDestroy clears the flag.
        if (data.getBoolean(KEY_DREAM, false)) {
            ((Activity) mActivity).getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // The item path is ignored when restoring, so the saved index decides the start position.
        final String itemPath = restoreState == null ? data.getString(KEY_ITEM_PATH) : null;
        mActivity.getThreadPool().submit(new Job<ArrayList<MediaItem>>() {
            @Override
            public ArrayList<MediaItem> run(JobContext jc) {
                return loadItems(mMediaSet, mSortType);
            }
        }, new FutureListener<ArrayList<MediaItem>>() {
            @Override
            public void onFutureDone(Future<ArrayList<MediaItem>> future) {
                mHandler.obtainMessage(MSG_ITEMS_LOADED,
                        new Object[] {future.get(), itemPath}).sendToTarget();
            }
        });
    }

    /** The set's photos in the given order; videos are left out. */
    static ArrayList<MediaItem> loadItems(MediaSet set, int sortType) {
        ArrayList<MediaItem> items = new ArrayList<MediaItem>();
        // A set that reports no items and no subsets is reloaded once, because it may not have
        // been read yet.
        if (set.getMediaItemCount() == 0 && set.getSubMediaSetCount() == 0) set.reload();
        int total = set.getMediaItemCount();
        for (int start = 0; start < total; start += MediaSet.MEDIAITEM_BATCH_FETCH_COUNT) {
            ArrayList<MediaItem> batch = set.getMediaItem(start,
                    MediaSet.MEDIAITEM_BATCH_FETCH_COUNT, sortType);
            for (MediaItem item : batch) {
                // Null entries and anything that is not an image are skipped, so videos never
                // reach the decoder.
                if (item != null && item.getMediaType() == MediaObject.MEDIA_TYPE_IMAGE) {
                    items.add(item);
                }
            }
            if (batch.size() < MediaSet.MEDIAITEM_BATCH_FETCH_COUNT) break;
        }
        // A set of sets (e.g. all albums) plays the photos of its albums.
        if (items.isEmpty()) {
            // Subsets are read only when the set has no photos of its own. Each subset is handled
            // the same way, recursively.
            for (int i = 0, n = set.getSubMediaSetCount(); i < n; i++) {
                MediaSet sub = set.getSubMediaSet(i);
                if (sub != null) items.addAll(loadItems(sub, sortType));
            }
        }
        return items;
    }

    @SuppressWarnings("unchecked")
    private void onItemsLoaded(Object result) {
        Object[] values = (Object[]) result;
        ArrayList<MediaItem> items = (ArrayList<MediaItem>) values[0];
        String itemPath = (String) values[1];
        // No photos means there is nothing to show: a toast appears and the state ends.
        if (items == null || items.isEmpty()) {
            Toast.makeText(mActivity.getAndroidContext(), R.string.no_such_item,
                    Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mItems = items;
        if (itemPath != null) {
            Path path = Path.fromString(itemPath);
            for (int i = 0; i < items.size(); i++) {
                // Paths are compared by identity. If the path matches more than once, the last
                // match sets the start.
                if (items.get(i).getPath() == path) mStartIndex = i;
            }
        }
        if (mRandomOrder) {
            // After shuffling, the start index no longer refers to the chosen item, so the show
            // begins at the front of the shuffled list.
            Collections.shuffle(mItems, mRandom);
            mStartIndex = 0;
        }
        // Clamps a saved index that is now past the end. Example: a start of 12 with 8 photos
        // begins at 7.
        mNextIndex = Math.min(mStartIndex, mItems.size() - 1);
        // If the page is paused, onResume starts the loop instead.
        if (mIsActive) loadNext();
    }

    /** How many pictures each step of the transition shows. */
    private int getPicturesPerStep() {
        // A drop step passes five pictures to SlideshowView, two to nextTwo and three to
        // nextThree. Every other type passes one.
        switch (mType) {
            case TYPE_DROP:
                return 5;
            default:
                return 1;
        }
    }

    /** The time from one step to the next, in milliseconds. */
    static int getStepDelay(int type) {
        // This is the time from showing one step to starting to decode the next, in milliseconds.
        // Several types subtract 1000 ms from the view's duration, and the double type waits half
        // of its duration.
        switch (type) {
            case TYPE_PAN_AND_ZOOM:
                return SlideshowView.SLIDESHOW_PAN_AND_ZOOM_DURATION - 1000;
            case TYPE_LANDSCAPE:
                return SlideshowView.SLIDESHOW_LANDSCAPE_DURATION - 1000;
            case TYPE_CUBE:
                return SlideshowView.SLIDESHOW_CUBE_DURATION;
            case TYPE_DROP:
                return SlideshowView.SLIDESHOW_DROP_DURATION
                        - SlideshowView.SLIDESHOW_DROP_DURATION_TWO_EARLY;
            case TYPE_FOUNTAIN:
                return (int) (SlideshowView.SLIDESHOW_FOUNTAIN_DURATION
                        * SlideshowView.SLIDESHOW_FOUNTAIN_DISPLAY_TIME);
            case TYPE_DOUBLE:
                return SlideshowView.SLIDESHOW_DOUBLE_DURATION / 2;
            default:
                return SlideshowView.SLIDESHOW_DURATION - 1000;
        }
    }

    // Decodes the pictures of the next step off the UI thread.
    private void loadNext() {
        if (!mIsActive || mItems == null || mFinished) return;
        // At the end of the list, the show ends unless repeat is on. With repeat on, it wraps to
        // the first photo.
        if (mNextIndex >= mItems.size()) {
            if (!mRepeat) {
                finish();
                return;
            }
            mNextIndex = 0;
        }
        final ArrayList<MediaItem> step = new ArrayList<MediaItem>();
        int count = getPicturesPerStep();
        for (int i = 0; i < count; i++) {
            // The index wraps within a step. Example: with 7 photos and mNextIndex at 5, a drop
            // step shows 5, 6, 0, 1, 2, and mNextIndex becomes 10. Because 10 is past the end, the
            // next call ends the show or wraps to 0.
            step.add(mItems.get((mNextIndex + i) % mItems.size()));
        }
        mNextIndex += count;
        mTask = mActivity.getThreadPool().submit(new Job<Bitmap[]>() {
            @Override
            public Bitmap[] run(JobContext jc) {
                Bitmap[] bitmaps = new Bitmap[step.size()];
                for (int i = 0; i < bitmaps.length; i++) {
                    // The job checks for cancellation between pictures, so onPause stops it after
                    // at most one more decode.
                    if (jc.isCancelled()) return null;
                    MediaItem item = step.get(i);
                    // Each picture is decoded at about screen size, with the item's thumbnail as
                    // the fallback.
                    bitmaps[i] = PhotoDataAdapter.decodeScreenSize(item);
                    if (bitmaps[i] == null) {
                        bitmaps[i] = item.requestImage(MediaItem.TYPE_THUMBNAIL).run(jc);
                    }
                }
                return bitmaps;
            }
        }, new FutureListener<Bitmap[]>() {
            @Override
            public void onFutureDone(Future<Bitmap[]> future) {
                // A cancelled decode posts nothing, so an old step cannot be shown after a pause.
                if (future.isCancelled()) return;
                mHandler.obtainMessage(MSG_SHOW_NEXT,
                        new Object[] {step, future.get()}).sendToTarget();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void showNext(Object[] result) {
        mTask = null;
        // A result that arrives after pause or finish is discarded. onPause has already moved
        // mNextIndex back so that this step decodes again.
        if (!mIsActive || mFinished) return;
        ArrayList<MediaItem> step = (ArrayList<MediaItem>) result[0];
        Bitmap[] bitmaps = (Bitmap[]) result[1];
        // The step is shown only if every picture in it decoded. A drop step with one bad picture
        // is skipped as a whole.
        boolean shown = bitmaps != null;
        if (shown) {
            for (Bitmap bitmap : bitmaps) shown &= bitmap != null;
        }
        if (shown) {
            int[] rotations = new int[step.size()];
            for (int i = 0; i < rotations.length; i++) rotations[i] = step.get(i).getRotation();
            switch (mType) {
                case TYPE_DROP:
                    mSlideshowView.nextTwo(bitmaps[0], bitmaps[1], rotations[0], rotations[1]);
                    mSlideshowView.nextThree(bitmaps[2], bitmaps[3], bitmaps[4], rotations[2],
                            rotations[3], rotations[4]);
                    break;
                case TYPE_FOUNTAIN:
                    mSlideshowView.nextFountain(bitmaps[0], rotations[0]);
                    break;
                case TYPE_DOUBLE:
                    mSlideshowView.nextDouble(bitmaps[0], rotations[0]);
                    break;
                default:
                    mSlideshowView.next(bitmaps[0], rotations[0]);
                    break;
            }
            // The last picture of the step counts as current. This item goes into the result and
            // the saved state.
            mCurrentItem = step.get(step.size() - 1);
            mShownCount += step.size();
            updateResult();
        } else {
            Log.w(TAG, "cannot decode a picture of " + step.get(0).getPath());
        }
        // A skipped step moves on at once, while a shown step waits for its transition. If every
        // photo fails, the show runs to the end of the list, or keeps looping when repeat is on.
        mHandler.sendEmptyMessageDelayed(MSG_LOAD_NEXT, shown ? getStepDelay(mType) : 0);
    }

    /** Number of pictures shown so far. */
    public int getShownCount() {
        return mShownCount;
    }

    public MediaItem getCurrentItem() {
        return mCurrentItem;
    }

    private void updateResult() {
        if (mCurrentItem == null) return;
        Intent result = new Intent();
        result.putExtra(KEY_PHOTO_INDEX, getIndexInSet(mCurrentItem));
        result.putExtra(KEY_ITEM_PATH, mCurrentItem.getPath().toString());
        result.putExtra(KEY_SORT_TYPE, mSortType);
        setStateResult(Activity.RESULT_OK, result);
    }

    // The index in the set's own order, which the calling grid centres on.
    private int getIndexInSet(MediaItem item) {
        // In random order, mItems is shuffled, so the position comes from the set itself. An item
        // the set doesn't find gives 0.
        if (!mRandomOrder) return mItems.indexOf(item);
        int index = mMediaSet.getIndexOfItem(item.getPath(), 0);
        return Math.max(index, 0);
    }

    private void finish() {
        // Guards against ending the state twice, for example when the list ends after back has
        // already been pressed.
        if (mFinished) return;
        mFinished = true;
        mActivity.getStateManager().finishState(this);
    }

    @Override
    protected void onBackPressed() {
        // Marks the show finished before leaving, so any pending result or step is ignored.
        mFinished = true;
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A state marked finished during onCreate ends here, as soon as it is first resumed.
        if (mFinished) {
            mActivity.getStateManager().finishState(this);
            return;
        }
        mIsActive = true;
        setContentPane(mRootPane);
        if (((Activity) mActivity).getActionBar() != null) {
            ((Activity) mActivity).getActionBar().hide();
        }
        startMusic();
        // Resumes the loop from mNextIndex. If the items are still loading, onItemsLoaded starts
        // the loop instead.
        if (mItems != null) loadNext();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsActive = false;
        // Removing both messages stops the loop. Only a decode that is still running needs
        // cancelling after that.
        mHandler.removeMessages(MSG_LOAD_NEXT);
        mHandler.removeMessages(MSG_SHOW_NEXT);
        // A non-null mTask means a step was taken from the list but never shown, because showNext
        // clears it.
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
            // The next resume decodes the step it was about to show again.
            mNextIndex = Math.max(0, mNextIndex - getPicturesPerStep());
        }
        // The music is paused, not released, so the next onResume continues the track.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) mMediaPlayer.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMediaPlayer != null) {
            // The player lives until the state is destroyed, because onPause only pauses it.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mSlideshowView.release();
        if (((Activity) mActivity).getActionBar() != null) {
            ((Activity) mActivity).getActionBar().show();
        }
        ((Activity) mActivity).getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onSaveState(Bundle outState) {
        // Saves the position of the last shown item. Before anything has been shown, it saves the
        // start index.
        outState.putInt(KEY_PHOTO_INDEX, mCurrentItem == null ? mStartIndex
                : Math.max(0, mItems.indexOf(mCurrentItem)));
    }

    // The chosen track plays in a loop while the show runs; a track that can't be opened is
    // skipped and the show goes on silent.
    private void startMusic() {
        if (mMusic == null) return;
        // The player is created once. Later resumes only call start on the player that is already
        // prepared.
        if (mMediaPlayer == null) {
            MediaPlayer player = new MediaPlayer();
            try {
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setDataSource(mActivity.getAndroidContext(), Uri.parse(mMusic));
                player.setLooping(true);
                player.prepare();
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "cannot play " + mMusic, e);
                player.release();
                // Clearing the track stops later resumes from trying the same track again.
                mMusic = null;
                return;
            }
            mMediaPlayer = player;
        }
        mMediaPlayer.start();
    }

    /**
     * Returns null when no track was chosen or the chosen one could not be opened.
     */
    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }
}
