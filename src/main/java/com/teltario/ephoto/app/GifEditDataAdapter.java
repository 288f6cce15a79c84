// GifEditPage's model: the chosen frames in order, the frame shown, and the decoded pictures of it
// and the frames around it. Once the shown frame's picture is ready it frees the page's frame
// thread (GifEditPage.mLocking1/2) for the next step.
package com.teltario.ephoto.app;

import android.graphics.Bitmap;

import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.ui.GifEditView;
import com.teltario.ephoto.ui.PhotoView;

import java.util.ArrayList;

public class GifEditDataAdapter extends ScreenNailDataAdapter<GifEditDataAdapter.DataListener>
        implements PhotoPage.Model {
    // Frames kept decoded on each side of the shown one (the page may play either way).
    private static final int KEEP_RANGE = 2;

    // The user's extra turn (0, 90, 180, 270) shared by the page's frames.
    private static int sRotation = 0;

    /** onLoadingFinished: the first frame's picture is ready (or could not be decoded). */
    public interface DataListener extends ScreenNailDataAdapter.FrameListener {
    }

    private boolean mLoadingFinished;

    public GifEditDataAdapter(AbstractEPhotoActivity activity, GifEditView view,
            ArrayList<MediaItem> items, Path itemPath, int indexHint) {
        super(activity, view, null, null, false);
        mItems = items;
        mCurrentIndex = Math.max(0, Math.min(indexHint, items.size() - 1));
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) != null && items.get(i).getPath() == itemPath) {
                mCurrentIndex = i;
                break;
            }
        }
    }

    public static void setRotate(int rotation) {
        sRotation = rotation;
    }

    @Override
    public void resume() {
        mActive = true;
        if (!mLoadingFinished && mDataListener != null) mDataListener.onLoadingStarted();
        if (mItems.isEmpty()) {
            finishLoading();
            return;
        }
        updateImages();
    }

    private void finishLoading() {
        if (mLoadingFinished) return;
        mLoadingFinished = true;
        if (mDataListener != null) mDataListener.onLoadingFinished();
    }

    // The shown frame first, then the ones after and before it, counted round the list.
    @Override
    protected ArrayList<MediaItem> wantedItems() {
        ArrayList<MediaItem> items = new ArrayList<MediaItem>();
        int n = mItems.size();
        for (int step = 0; n > 0 && step <= KEEP_RANGE * 2; step++) {
            int offset = (step + 1) / 2 * (step % 2 == 0 ? -1 : 1);
            MediaItem item = mItems.get(((mCurrentIndex + offset) % n + n) % n);
            if (item != null) items.add(item);
        }
        return items;
    }

    @Override
    protected void onImageLoaded(Path path, Bitmap bitmap) {
        MediaItem current = getCurrentMediaItem();
        if (current != null && current.getPath() == path) {
            mView.notifyImageInvalidated(PhotoView.CURRENT);
            if (mDataListener != null && bitmap != null) {
                mDataListener.onPhotoAvailable(current.getDataVersion(), true);
            }
            finishLoading();
            releaseFrameLock();
        }
    }

    // Lets GifEditPage's frame thread post the next step.
    private static void releaseFrameLock() {
        synchronized (GifEditPage.mMutex1) {
            GifEditPage.mLocking1 = false;
            GifEditPage.mMutex1.notifyAll();
        }
        synchronized (GifEditPage.mMutex2) {
            GifEditPage.mLocking2 = false;
            GifEditPage.mMutex2.notifyAll();
        }
        GifEditPage.mFirstSet = false;
    }

    @Override
    public int getImageRotation(int offset) {
        MediaItem item = getMediaItem(offset);
        return item == null ? 0 : (item.getRotation() + sRotation) % 360;
    }

    @Override
    public void next() {
        setCurrentPhoto(null, mCurrentIndex + 1);
    }

    @Override
    public void previous() {
        setCurrentPhoto(null, mCurrentIndex - 1);
    }

    /** Shows the frame at indexHint (the path is only reported back). */
    @Override
    public void setCurrentPhoto(Path path, int indexHint) {
        if (indexHint < 0 || indexHint >= mItems.size()) {
            releaseFrameLock();
            return;
        }
        mCurrentIndex = indexHint;
        updateImages();
        mView.notifyModelInvalidated();
        MediaItem current = getCurrentMediaItem();
        if (mDataListener != null) {
            mDataListener.onPhotoChanged(mCurrentIndex, current == null ? path : current.getPath());
        }
        // A frame already decoded frees the thread at once; otherwise onImageLoaded does.
        if (current == null || mImages.containsKey(current.getPath()) || !mActive) {
            releaseFrameLock();
        }
    }

    @Override
    public void updateCurrentIndexBySwitchButton() {
    }
}
