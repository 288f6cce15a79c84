/*
 * Adapts the time-cluster sliding window to plain album sets. The constructor wraps the album-set
 * model in ModelAdapter, so the parent window reads covers, sets and size through the cluster-set
 * model interface. After the parent prepares a slot, its label item is replaced by a
 * FolderLabelDisplayItem. That label draws the folder icon, the set's name and its item count in a
 * translucent band at the slot's bottom. Slot entries live in the inherited mData ring at
 * slotIndex modulo its length.
 */
package com.teltario.ephoto.ui;

import android.content.res.Resources;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.AbstractEPhotoActivity;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.ui.TimesAlbumSetView.AlbumSetItem;

/**
 * Sliding window over an AlbumSetView model: keeps the cover and label display items of the slots
 * around the visible ones and loads their cover bitmaps on the thread pool, as the time-cluster
 * window does; the label shows a folder icon with the set's name and count.
 */
public class AlbumSetSlidingWindow extends TimesAlbumSetSlidingWindow {

    public AlbumSetSlidingWindow(AbstractEPhotoActivity activity, AlbumSetView.LabelSpec labelSpec,
            SelectionDrawer drawer, AlbumSetView.Model source, int cacheSize) {
        // The parent sees the album-set model only through ModelAdapter. The folder icon is loaded
        // once, after the parent constructor returns, and every folder label uses it for layout.
        super(activity, labelSpec, drawer, new ModelAdapter(source), cacheSize);
        mFolderIcon = new ResourceTexture(mActivity.getAndroidContext(),
                R.drawable.asus_ic_s_folder);
    }

    /**
     * Both prepare variants let the parent prepare the slot first and then overwrite its label.
     * Either way the slot ends with a folder label.
     */
    @Override
    protected void prepareSlotContent(int slotIndex) {
        super.prepareSlotContent(slotIndex);
        setFolderLabel(slotIndex);
    }

    @Override
    protected void prepareSlotContent(int slotIndex, int coverindex) {
        super.prepareSlotContent(slotIndex, coverindex);
        setFolderLabel(slotIndex);
    }

    /**
     * The slot's entry sits at slotIndex modulo the ring length, so slot 70 in a 64-entry ring
     * uses entry 6. A fresh label replaces the old one each time the slot is prepared.
     */
    private void setFolderLabel(int slotIndex) {
        AlbumSetItem[] data = mData;
        data[slotIndex % data.length].labelItem = new FolderLabelDisplayItem(slotIndex);
    }

    /**
     * Returns true when the slot has no item yet, when the cover count differs, or when any
     * cover's data version differs (the time clusters' recent-album rule does not apply).
     */
    @Override
    protected boolean isCoverItemsChanged(int slotIndex) {
        // Starts as changed. Only an existing entry with an equal cover count can clear it, and
        // any single version mismatch sets it back. Example: stored versions 5 and 7 against model
        // versions 5 and 8 give true.
        boolean result = true;
        AlbumSetItem original = mData[slotIndex % mData.length];
        if (original != null) {
            MediaItem[] coverItems = mSource.getCoverItems(slotIndex);
            if (original.covers.length == coverItems.length) {
                result = false;
                for (int i = 0, n = coverItems.length; i < n; ++i) {
                    // Stored covers are expected to be EPhotoDisplayItem, whose mDataVersion is
                    // compared with the model item's current data version.
                    EPhotoDisplayItem displayItem = (EPhotoDisplayItem) original.covers[i];
                    if (displayItem.mDataVersion != coverItems[i]
                            .getDataVersion()) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Label of one slot. It keeps the last title, count string and box width, so its textures are
     * rebuilt only when one of them changes.
     */
    private class FolderLabelDisplayItem extends LabelDisplayItem {
        private final int mSlotIndex;
        private String mTitle;
        private String mCount;
        private StringTexture mTextureTitle;
        private StringTexture mTextureCount;
        private int mLastWidth;

        public FolderLabelDisplayItem(int slotIndex) {
            super(slotIndex);
            mSlotIndex = slotIndex;
        }

        /**
         * Rebuilds the title and "(count)" textures when the name, the count or the box width
         * changed; returns whether it did.
         */
        @Override
        public boolean updateContent() {
            // Until the model has the set, the loading label shows with an empty count. Example: a
            // set named Beach holding 12 items gives title "Beach" and count " (12)".
            String title = mLoadingLabel;
            String count = "";
            MediaSet set = mSource.getMediaSet(mSlotIndex);
            if (set != null) {
                title = Utils.ensureNotNull(set.getName());
                count = " (" + set.getTotalMediaItemCount() + ")";
            }
            // A null mTextureTitle forces the first build even when the compared strings already
            // match.
            if (Utils.equals(title, mTitle) && Utils.equals(count, mCount)
                    && mBoxWidth == mLastWidth && mTextureTitle != null) {
                return false;
            }
            mTitle = title;
            mCount = count;
            mLastWidth = mBoxWidth;

            Resources res = mActivity.getResources();
            float fontSize = mLabelSpec != null ? mLabelSpec.titleFontSize
                    : res.getDimension(R.dimen.albumset_title_font_size);
            int color = 0xffffffff;
            // The count has unlimited width so it is never cut. The title gets what is left, at
            // least 1. Example: box 300, icon 40, padding 8 and count 36 leave 300 − 40 − 24 − 36
            // = 200.
            mTextureCount = StringTexture.newInstance(count, fontSize, color,
                    Float.POSITIVE_INFINITY, false);
            float titleWidth = Math.max(1, mBoxWidth - mFolderIcon.getWidth()
                    - mTextPaddingFolder * 3 - mTextureCount.getWidth());
            mTextureTitle = StringTexture.newInstance(title, fontSize, color,
                    titleWidth, false);
            return true;
        }

        @Override
        public int render(GLCanvas canvas, int pass) {
            // A label whose box width changed since its last build is rebuilt before drawing, so
            // the title width fits the new box.
            if (mTextureTitle == null || mBoxWidth != mLastWidth) updateContent();
            // Coordinates are relative to the slot centre: the left edge is at minus half the
            // width, the bottom at plus half the height.
            int left = -mBoxWidth / 2;
            int bottom = mBoxHeight / 2;
            // The band is the taller of 1.25 × title height plus top padding, and the icon height.
            // Example: title 32 and padding 6 give 46, which beats an icon of 40.
            int bandHeight = Math.max(mTextureTitle.getHeight() * 5 / 4 + mTextPaddingTop,
                    mFolderIcon.getHeight());

            // The band is drawn at 35% alpha, then alpha goes back to 1 so the icon and text draw
            // opaque.
            canvas.setAlpha(0.35f);
            mTextBackground.draw(canvas, left, bottom - bandHeight, mBoxWidth, bandHeight);
            canvas.setAlpha(1.f);

            // Icon and text are each centred vertically in the band: y = bottom − (band + item
            // height) / 2.
            int iconY = bottom - (bandHeight + mFolderIcon.getHeight()) / 2;
            mFolderIcon.draw(canvas, left + mTextPaddingFolder, iconY);
            int x = left + mTextPaddingFolder * 2 + mFolderIcon.getWidth();
            int y = bottom - (bandHeight + mTextureTitle.getHeight()) / 2;
            mTextureTitle.draw(canvas, x, y);
            // The count is drawn right after the title's actual width, so it follows a short name
            // instead of sitting in a fixed column.
            mTextureCount.draw(canvas, x + mTextureTitle.getWidth(), y);
            return 0;
        }
    }

    /** Hands the album-set model to the window as a cluster-set model. */
    private static class ModelAdapter implements TimesAlbumSetView.Model {
        private final AlbumSetView.Model mModel;

        ModelAdapter(AlbumSetView.Model model) {
            mModel = model;
        }

        @Override
        public MediaItem[] getCoverItems(int index) {
            return mModel.getCoverItems(index);
        }

        @Override
        public MediaSet getMediaSet(int index) {
            return mModel.getMediaSet(index);
        }

        @Override
        public int size() {
            return mModel.size();
        }

        @Override
        public void setActiveWindow(int start, int end) {
            mModel.setActiveWindow(start, end);
        }

        @Override
        public void setModelListener(final ClusterSetModel.Listener listener) {
            // A null listener is passed on as null. Otherwise each album-set callback is forwarded
            // one-to-one to the cluster-set listener.
            mModel.setModelListener(listener == null ? null : new AlbumSetView.ModelListener() {
                @Override
                public void onWindowContentChanged(int index) {
                    listener.onWindowContentChanged(index);
                }

                @Override
                public void onSizeChanged(int size) {
                    listener.onSizeChanged(size);
                }
            });
        }
    }
}
