// The film strip under a photo or burst page: a scrollable row of the set's thumbnails with the
// focused one framed; a tap on a thumbnail selects its item.
package com.teltario.ephoto.ui;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.teltario.ephoto.anim.AlphaAnimation;
import com.teltario.ephoto.app.AbstractEPhotoActivity;
import com.teltario.ephoto.app.ScreenNailDataAdapter;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.util.Future;
import com.teltario.ephoto.util.FutureListener;
import com.teltario.ephoto.util.ThreadPool.Job;
import com.teltario.ephoto.util.ThreadPool.JobContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Lays out the set's items as a row of square slots one pitch (thumb size plus middle margin)
 * apart, scrolled by a pixel offset kept between zero and the row's end. Items and thumbnails load
 * on the thread pool between resume and pause. Each result is posted to the main looper, where it
 * is dropped if its task was replaced, cancelled or the strip has paused. Only the thumbnails of
 * slots on screen are decoded and kept, keyed by item path.
 */
public class FilmStripView extends GLView {
    private static final int HIDE_ANIMATION_DURATION = 300;
    private static final int BACKGROUND_COLOR = 0xCC000000;
    private static final int FOCUS_COLOR = 0xFF33B5E5;

    /**
     * If onSlotSelected returns false, the tap handler leaves the focus where it was.
     */
    public interface Listener {
        // Returns false when the item could not be shown.
        public boolean onSlotSelected(int slotIndex);
    }

    private final AbstractEPhotoActivity mActivity;
    private final MediaSet mMediaSet;
    private final int mTopMargin;
    private final int mMidMargin;
    private final int mBottomMargin;
    private final int mContentSize;
    private final int mThumbSize;
    private final int mBarSize;
    private final int mGripSize;
    private final int mGripWidth;

    private Listener mListener;
    private UserInteractionListener mUIListener;
    private final GestureDetector mGestureDetector;
    /**
     * Future listeners run off the main looper; they post their results here, so the posted work
     * changes the items and maps on the main looper.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private ArrayList<MediaItem> mItems = new ArrayList<MediaItem>();
    /**
     * Decoded textures and in-flight decodes, keyed by path. A decode starts only for a path that
     * is in neither map, and a finished decode leaves mTasks before it enters mThumbs.
     */
    private final HashMap<Path, BitmapTexture> mThumbs = new HashMap<Path, BitmapTexture>();
    private final HashMap<Path, Future<Bitmap>> mTasks = new HashMap<Path, Future<Bitmap>>();
    /**
     * The latest item load. reloadItems cancels the previous one, and a result is applied only
     * while its future is still held here.
     */
    private Future<ArrayList<MediaItem>> mLoadTask;
    /**
     * Not checked against the item count; an index past the last item frames no slot.
     */
    private int mFocusIndex;
    private int mScrollXPixels;
    /**
     * True between resume and pause. While it is false, loadThumbnails does nothing and posted
     * thumbnails are discarded.
     */
    private boolean mActive;

    public FilmStripView(AbstractEPhotoActivity activity, MediaSet mediaSet, int topMargin,
            int midMargin, int bottomMargin, int contentSize, int thumbSize, int barSize,
            int gripSize, int gripWidth) {
        mActivity = activity;
        mMediaSet = mediaSet;
        mTopMargin = topMargin;
        mMidMargin = midMargin;
        mBottomMargin = bottomMargin;
        mContentSize = contentSize;
        mThumbSize = thumbSize;
        mBarSize = barSize;
        mGripSize = gripSize;
        mGripWidth = gripWidth;
        mGestureDetector = new GestureDetector(activity.getAndroidContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        // Claiming the down lets the detector go on to report scrolls and taps for
                        // this gesture.
                        return true;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                        // dx is the distance moved since the last scroll event, positive when the
                        // finger moves left, and adding it shifts the row left.
                        scrollBy(Math.round(dx));
                        return true;
                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        // A tap in a margin or past the last slot gives -1 and selects nothing.
                        int index = getSlotIndexByPosition((int) e.getX());
                        if (index >= 0 && mListener != null && mListener.onSlotSelected(index)) {
                            setFocusIndex(index);
                        }
                        return true;
                    }
                }, null, true);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setUserInteractionListener(UserInteractionListener listener) {
        mUIListener = listener;
    }

    public void setFocusIndex(int slotIndex) {
        mFocusIndex = slotIndex;
        makeSlotViewVisible(slotIndex);
        invalidate();
    }

    /** The slot shown in the middle when the strip first lays out. */
    public void setStartIndex(int slotIndex) {
        mFocusIndex = slotIndex;
        makeSlotViewVisible(slotIndex);
    }

    private int getSlotPitch() {
        return mThumbSize + mMidMargin;
    }

    /** Scrolls so that the slot is centred (as far as the ends allow). */
    public void makeSlotViewVisible(int slotIndex) {
        // Example: thumb 100 and middle margin 10 give a pitch of 110, so slot 5 is centred at 550
        // + 50 = 600 and a 400 px wide strip scrolls to 400 before clamping. Before the first
        // layout the width is 0, and onLayout repeats this.
        int center = slotIndex * getSlotPitch() + mThumbSize / 2;
        mScrollXPixels = center - getWidth() / 2;
        clampScroll();
        loadThumbnails();
        invalidate();
    }

    /** The set changed: its items are read again. */
    public void onSlotViewChanged() {
        reloadItems();
    }

    private void scrollBy(int dx) {
        mScrollXPixels += dx;
        clampScroll();
        loadThumbnails();
        invalidate();
    }

    private void clampScroll() {
        // The row is size × pitch wide, less the margin after the last slot. Example: 3 items,
        // pitch 110, margin 10 and width 400 give 330 - 10 - 400 = -80; the zero test comes
        // second, so a row narrower than the strip stays at 0.
        int max = mItems.size() * getSlotPitch() - mMidMargin - getWidth();
        if (mScrollXPixels > max) mScrollXPixels = max;
        if (mScrollXPixels < 0) mScrollXPixels = 0;
    }

    private int getSlotIndexByPosition(int x) {
        // Example: pitch 110, thumb 100, offset 400. x = 75 gives 475, which is 35 px into slot 4;
        // x = 145 gives 545, which is 105 px into slot 4 and so in the margin, giving -1.
        int pos = x + mScrollXPixels;
        int index = pos / getSlotPitch();
        if (pos % getSlotPitch() >= mThumbSize) return -1;
        return index < mItems.size() ? index : -1;
    }

    public void show() {
        if (getVisibility() == GLView.VISIBLE) return;
        // startAnimation(null) drops a running fade so the strip shows at once; startAnimation
        // throws without a root, hence the check.
        if (getGLRoot() != null) startAnimation(null);
        setVisibility(GLView.VISIBLE);
    }

    public void hide() {
        if (getVisibility() == GLView.INVISIBLE) return;
        // renderChild keeps drawing an invisible view while it has an animation, so the strip
        // fades out over the duration even though it becomes invisible at once.
        if (getGLRoot() != null) {
            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(HIDE_ANIMATION_DURATION);
            startAnimation(animation);
        }
        setVisibility(GLView.INVISIBLE);
    }

    public void resume() {
        mActive = true;
        reloadItems();
    }

    public void pause() {
        mActive = false;
        // Every future is cancelled and every texture recycled. Pending results then find their
        // future gone or mActive false and are dropped, and mItems stays until the next reload.
        if (mLoadTask != null) {
            mLoadTask.cancel();
            mLoadTask = null;
        }
        for (Future<Bitmap> task : mTasks.values()) task.cancel();
        mTasks.clear();
        for (BitmapTexture texture : mThumbs.values()) texture.recycle();
        mThumbs.clear();
    }

    private void reloadItems() {
        if (mMediaSet == null) return;
        if (mLoadTask != null) mLoadTask.cancel();
        mLoadTask = mActivity.getThreadPool().submit(new Job<ArrayList<MediaItem>>() {
            @Override
            public ArrayList<MediaItem> run(JobContext jc) {
                return ScreenNailDataAdapter.loadItems(jc, mMediaSet, null);
            }
        }, new FutureListener<ArrayList<MediaItem>>() {
            @Override
            public void onFutureDone(final Future<ArrayList<MediaItem>> future) {
                final ArrayList<MediaItem> items = future.get();
                // A failed (null) or cancelled load changes nothing.
                if (items == null || future.isCancelled()) return;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the main looper, because a newer reload or a pause may
                        // come between the future finishing and this run.
                        if (mLoadTask != future || !mActive) return;
                        mLoadTask = null;
                        mItems = items;
                        // Recentres on the focus with the new item count, which also starts the
                        // thumbnail loads.
                        makeSlotViewVisible(mFocusIndex);
                    }
                });
            }
        });
    }

    // Decodes the thumbnails of the slots on screen and drops the others.
    private void loadThumbnails() {
        // Nothing is decoded while paused or before layout gives the strip a width.
        if (!mActive || getWidth() == 0) return;
        // The slots touching the screen: pitch 110, offset 400 and width 400 give slots 3 to 7,
        // capped at the last item. With no items, last is -1 and the loops below do nothing.
        int first = Math.max(0, mScrollXPixels / getSlotPitch());
        int last = Math.min(mItems.size() - 1, (mScrollXPixels + getWidth()) / getSlotPitch());
        ArrayList<Path> visible = new ArrayList<Path>();
        for (int i = first; i <= last; i++) visible.add(mItems.get(i).getPath());
        // Decodes and textures for slots that have left the screen are cancelled or recycled, so
        // only the visible range holds bitmaps.
        Iterator<Path> it = mTasks.keySet().iterator();
        while (it.hasNext()) {
            Path path = it.next();
            if (!visible.contains(path)) {
                mTasks.get(path).cancel();
                it.remove();
            }
        }
        it = mThumbs.keySet().iterator();
        while (it.hasNext()) {
            Path path = it.next();
            if (!visible.contains(path)) {
                mThumbs.get(path).recycle();
                it.remove();
            }
        }
        for (int i = first; i <= last; i++) {
            final MediaItem item = mItems.get(i);
            final Path path = item.getPath();
            if (mThumbs.containsKey(path) || mTasks.containsKey(path)) continue;
            mTasks.put(path, mActivity.getThreadPool().submit(
                    item.requestImage(MediaItem.TYPE_MICROTHUMBNAIL),
                    new FutureListener<Bitmap>() {
                        @Override
                        public void onFutureDone(final Future<Bitmap> future) {
                            // A cancelled future gives no bitmap, but the run below still removes
                            // its entry if it is still current.
                            final Bitmap bitmap = future.isCancelled() ? null : future.get();
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A future that is no longer in mTasks was cancelled by
                                    // scrolling or pause, so its result is ignored.
                                    if (mTasks.get(path) != future) return;
                                    mTasks.remove(path);
                                    if (bitmap != null && mActive) {
                                        mThumbs.put(path, new BitmapTexture(bitmap));
                                        invalidate();
                                    }
                                }
                            });
                        }
                    }));
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The height stacks the margins, the content and the scroll bar; the width is whatever the
        // spec offers.
        int height = mTopMargin + mContentSize + mBarSize + mBottomMargin;
        MeasureHelper.getInstance(this)
                .setPreferredContentSize(View.MeasureSpec.getSize(widthSpec), height)
                .measure(widthSpec, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Recentres once the bounds are known; this is also the first point at which
        // loadThumbnails can run, since it waits for a width.
        makeSlotViewVisible(mFocusIndex);
    }

    @Override
    protected boolean onTouch(MotionEvent event) {
        int action = event.getAction();
        // A down, and an up or cancel, bracket a gesture for the interaction listener; every other
        // action counts as ongoing. Returning true lets the parent's dispatch make this view the
        // gesture's target.
        if (mUIListener != null) {
            if (action == MotionEvent.ACTION_DOWN) {
                mUIListener.onUserInteractionBegin();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mUIListener.onUserInteractionEnd();
            } else {
                mUIListener.onUserInteraction();
            }
        }
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void render(GLCanvas canvas) {
        canvas.fillRect(0, 0, getWidth(), getHeight(), BACKGROUND_COLOR);
        int pitch = getSlotPitch();
        // Thumbnails sit centred vertically in the content area, below the top margin.
        int top = mTopMargin + (mContentSize - mThumbSize) / 2;
        int first = Math.max(0, mScrollXPixels / pitch);
        for (int i = first; i < mItems.size(); i++) {
            int x = i * pitch - mScrollXPixels;
            if (x >= getWidth()) break;
            if (i == mFocusIndex) {
                // The frame, at least 2 px wide, is filled first and the thumbnail is drawn over
                // its middle, which leaves a border of that width.
                int frame = Math.max(2, mGripWidth);
                canvas.fillRect(x - frame, top - frame, mThumbSize + frame * 2,
                        mThumbSize + frame * 2, FOCUS_COLOR);
            }
            BitmapTexture thumb = mThumbs.get(mItems.get(i).getPath());
            if (thumb != null) {
                drawCentreCropped(canvas, thumb, x, top, mThumbSize);
            } else {
                canvas.fillRect(x, top, mThumbSize, mThumbSize, 0xFF333333);
            }
        }
        // The scroll bar: the grip shows which part of the row is on screen.
        int total = mItems.size() * pitch;
        if (total > getWidth() && mBarSize > 0) {
            int barTop = mTopMargin + mContentSize;
            // Example: width 400 and a 1100 px row give a grip of 400 × 400 / 1100 = 145 px, or
            // mGripSize if larger. At the end offset of 700 the grip starts at 255 × 700 / 700 =
            // 255 and reaches the right edge.
            int gripLength = Math.max(mGripSize, getWidth() * getWidth() / total);
            int gripX = (getWidth() - gripLength) * mScrollXPixels
                    / Math.max(1, total - getWidth());
            canvas.fillRect(gripX, barTop, gripLength, mBarSize, 0x80FFFFFF);
        }
        super.render(canvas);
    }

    /**
     * Draws the largest centred square of the bitmap into a size × size square; a 200 × 100 bitmap
     * gives the source square from 50,0 to 150,100.
     */
    private static void drawCentreCropped(GLCanvas canvas, BitmapTexture texture, int x, int y,
            int size) {
        int w = texture.getWidth();
        int h = texture.getHeight();
        int side = Math.min(w, h);
        android.graphics.RectF source = new android.graphics.RectF((w - side) / 2f,
                (h - side) / 2f, (w + side) / 2f, (h + side) / 2f);
        android.graphics.RectF target = new android.graphics.RectF(x, y, x + size, y + size);
        canvas.drawTexture(texture, source, target);
    }
}
