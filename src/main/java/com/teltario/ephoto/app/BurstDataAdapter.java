// BurstPage's model: the frames of a burst folder in the set's order (or, in best-shot mode, the
// sharpest ones BurstPage picked), the current frame and the decoded pictures around it.
package com.teltario.ephoto.app;

import android.graphics.Bitmap;

import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.ui.BurstView;
import com.teltario.ephoto.ui.PhotoView;

import java.util.ArrayList;

public class BurstDataAdapter extends ScreenNailDataAdapter<BurstDataAdapter.DataListener>
        implements BurstPage.Model {
    public interface DataListener extends ScreenNailDataAdapter.FrameListener {
    }

    // Every frame of the set; mItems holds the frames shown (all of them, or the best shots).
    private ArrayList<MediaItem> mAllItems = new ArrayList<MediaItem>();

    public BurstDataAdapter(AbstractEPhotoActivity activity, BurstView view, MediaSet source,
            Path itemPath, int indexHint) {
        super(activity, view, source, null, false);
        mItemPath = itemPath;
        mCurrentIndex = Math.max(0, indexHint);
    }

    @Override
    protected ArrayList<MediaItem> itemsToShow(ArrayList<MediaItem> items) {
        mAllItems = items;
        return shownItems();
    }

    // In best-shot mode (a supported device, switched by the page) only the sharpest frames show.
    private ArrayList<MediaItem> shownItems() {
        if (!BurstPage.mShowBestShotFlag || BurstPage.mShowBestShot
                || BurstPage.mBestShotDrawindex.isEmpty()) {
            return mAllItems;
        }
        ArrayList<MediaItem> best = new ArrayList<MediaItem>();
        for (Integer index : BurstPage.mBestShotDrawindex) {
            if (index >= 0 && index < mAllItems.size()) best.add(mAllItems.get(index));
        }
        return best;
    }

    @Override
    protected void onImageLoaded(Path path, Bitmap bitmap) {
        if (bitmap == null) return;
        mView.notifyImageInvalidated(PhotoView.CURRENT);
        MediaItem current = getMediaItem(PhotoView.CURRENT);
        if (mDataListener != null) {
            mDataListener.onPhotoAvailable(current == null ? 0 : current.getDataVersion(),
                    current != null && current.getPath() == path);
        }
    }

    /** The best-shot button switched the order: the shown frames are picked again, from the first. */
    @Override
    public void updateCurrentIndexBySwitchButton() {
        mItems = shownItems();
        mCurrentIndex = 0;
        mItemPath = mItems.isEmpty() ? null : mItems.get(0).getPath();
        updateImages();
        mView.notifyModelInvalidated();
        fireDataChange();
    }
}
