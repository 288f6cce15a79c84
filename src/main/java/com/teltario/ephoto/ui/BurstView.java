// The burst page's picture: a PhotoView with a check box in the top right corner that keeps or
// drops the shown frame (the item's isSelected); the page hears of each change.
package com.teltario.ephoto.ui;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.AbstractEPhotoActivity;
import com.teltario.ephoto.data.LocalMediaItem;
import com.teltario.ephoto.data.MediaItem;

public class BurstView extends PhotoView {
    private static final String TAG = "BurstView";

    public interface Model extends PhotoView.Model {
        /** Shows the item at index (in the model's order); false when there is none. */
        public boolean moveTo(int index);
    }

    public interface PhotoTapListener extends PhotoView.PhotoTapListener {
        /** The shown frame was checked or unchecked. */
        public void updateSelectItem();
    }

    private final AbstractEPhotoActivity mActivity;
    private PhotoTapListener mBurstTapListener;
    private ResourceTexture mCheckOn;
    private ResourceTexture mCheckOff;

    public BurstView(AbstractEPhotoActivity activity) {
        super(activity);
        mActivity = activity;
        super.setPhotoTapListener(new PhotoView.PhotoTapListener() {
            @Override
            public void onSingleTapUp(int x, int y) {
                if (isOnCheckBox(x, y)) {
                    toggleCurrentItem();
                } else if (mBurstTapListener != null) {
                    mBurstTapListener.onSingleTapUp(x, y);
                }
            }
        });
    }

    public void setPhotoTapListener(PhotoTapListener listener) {
        mBurstTapListener = listener;
    }

    public boolean jumpTo(int index) {
        Model model = (Model) getModel();
        if (model == null) return false;
        boolean moved = model.moveTo(index);
        invalidate();
        return moved;
    }

    /** Checks or unchecks the shown frame. */
    public void toggleCurrentItem() {
        MediaItem item = getModel() == null ? null : getModel().getMediaItem(CURRENT);
        if (!(item instanceof LocalMediaItem)) return;
        LocalMediaItem local = (LocalMediaItem) item;
        local.setSelected(!local.isSelected);
        invalidate();
        if (mBurstTapListener != null) mBurstTapListener.updateSelectItem();
    }

    private int getCheckBoxSize() {
        return Math.max(1, Math.min(getWidth(), getHeight()) / 8);
    }

    /** True when (x, y) falls on the check box (in the top right corner). */
    public boolean isOnCheckBox(int x, int y) {
        int size = getCheckBoxSize();
        return x >= getWidth() - size * 2 && y <= size * 2;
    }

    @Override
    protected void render(GLCanvas canvas) {
        super.render(canvas);
        MediaItem item = getModel() == null ? null : getModel().getMediaItem(CURRENT);
        if (!(item instanceof LocalMediaItem) || isDragging()) return;
        if (mCheckOn == null) {
            mCheckOn = new ResourceTexture(mActivity.getAndroidContext(),
                    R.drawable.asus_btn_check_on_light);
            mCheckOff = new ResourceTexture(mActivity.getAndroidContext(),
                    R.drawable.asus_btn_check_off_light);
        }
        int size = getCheckBoxSize();
        ResourceTexture box = ((LocalMediaItem) item).isSelected ? mCheckOn : mCheckOff;
        box.draw(canvas, getWidth() - size * 3 / 2, size / 2, size, size);
    }
}
