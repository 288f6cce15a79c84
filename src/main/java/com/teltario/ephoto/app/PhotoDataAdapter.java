// PhotoPage's model: the items of the page's set (or its one item) in the page's sort order, the
// current index, and the decoded pictures of the current item and its two neighbours.
package com.teltario.ephoto.app;

import android.graphics.Bitmap;

import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaObject;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.ui.PhotoView;

public class PhotoDataAdapter extends ScreenNailDataAdapter<PhotoDataAdapter.DataListener>
        implements PhotoPage.Model {
    public interface DataListener extends ScreenNailDataAdapter.DataListener {
    }

    /**
     * source may be null: the page then shows the one item it was given.
     */
    public PhotoDataAdapter(AbstractEPhotoActivity activity, PhotoView view, MediaSet source,
            Path itemPath, int indexHint, int sortType) {
        super(activity, view, source, sortType, true);
        mItemPath = itemPath;
        mCurrentIndex = Math.max(0, indexHint);
        MediaObject object = activity.getDataManager().getMediaObject(itemPath);
        if (object instanceof MediaItem) {
            mItems.add((MediaItem) object);
            mCurrentIndex = 0;
        }
    }

    @Override
    public void pause() {
        for (Bitmap bitmap : mImages.values()) {
            if (bitmap != null) bitmap.recycle();
        }
        super.pause();
        mView.pause();
    }

    @Override
    protected void onImageLoaded(Path path, Bitmap bitmap) {
        if (bitmap == null) return;
        for (int offset = PhotoView.PREVIOUS; offset <= PhotoView.NEXT; offset++) {
            MediaItem item = getMediaItem(offset);
            if (item != null && item.getPath() == path) {
                mView.notifyImageInvalidated(offset);
            }
        }
    }

    // PhotoView.Model

    @Override
    public Bitmap getImage(int offset) {
        MediaItem item = getMediaItem(offset);
        if (item == null) return null;
        Bitmap bitmap = mImages.get(item.getPath());
        if (bitmap == null && offset == PhotoView.CURRENT) {
            // The picture the launching page decoded, until ours arrives.
            Bitmap launch = mActivity.getEPhotoApplication().getLaunchPhotoPageBitmap();
            if (launch != null && !launch.isRecycled() && item.getPath() == mOpenedPath) {
                return launch;
            }
        }
        return bitmap;
    }

    /** The current photo as decoded, for saving it as it shows (DownloadWebSource). */
    public Bitmap getBackupImage() {
        return getImage(PhotoView.CURRENT);
    }

    private Path mOpenedPath;

    /** The item the page opened on; the launch picture stands for it until decoded. */
    public void setOpenedItem(Path path) {
        mOpenedPath = path;
    }

    @Override
    public int getImageRotation(int offset) {
        MediaItem item = getMediaItem(offset);
        if (item == null) return 0;
        Bitmap bitmap = mImages.get(item.getPath());
        if (bitmap == null && offset == PhotoView.CURRENT && item.getPath() == mOpenedPath) {
            // The launch picture comes already turned.
            return 0;
        }
        return item.getRotation();
    }

    // PhotoPage.Model

    public int getCount() {
        return mItems.size();
    }

    @Override
    public void updateCurrentIndexBySwitchButton() {
        // The index follows the current item again after the set changed under it.
        if (mItemPath == null) return;
        int index = indexOf(mItemPath);
        if (index >= 0) mCurrentIndex = index;
    }

    /** Drops an item (deleted by the page) at once, before the set reloads. */
    public void removeCurrentItem() {
        if (mItems.isEmpty()) return;
        mItems.remove(mCurrentIndex);
        mImages.remove(mItemPath);
        if (mCurrentIndex >= mItems.size()) mCurrentIndex = mItems.size() - 1;
        mItemPath = mItems.isEmpty() ? null : mItems.get(mCurrentIndex).getPath();
        if (mCurrentIndex < 0) mCurrentIndex = 0;
        updateImages();
        mView.notifyModelInvalidated();
        fireDataChange();
    }

    public MediaSet getMediaSet() {
        return mSource;
    }
}
