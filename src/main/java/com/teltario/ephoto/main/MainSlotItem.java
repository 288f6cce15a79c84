/*
 * Base for one tile on the main page. Subclasses supply the title, image, cover media item and
 * default icon, while this class holds the shared state they fill in. MySourceListener records the
 * source set's new data version and calls updateImage, which subclasses override to reload. mPoint
 * carries a face position used when cropping, and isDefault marks whether mImage is a placeholder.
 */
package com.teltario.ephoto.main;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import com.teltario.ephoto.data.ContentListener;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaSet;

public abstract class MainSlotItem {

    private final String TAG = "MainSlotItem";

    public String mTitle;
    public Bitmap mImage;
    public MediaSet mSource;
    public long mdataversion;
    public Point mPoint;
    private static final int DEFAULT_IMAGE_WIDTH = 200;
    public boolean misCreate;

    public MainPageLoadingLintener mUpdatelistener;

    public MainSlotItem() {
        mPoint = new Point();
        misCreate = false;
    }

    public abstract String getTitle();

    public abstract Bitmap getImage();

    public abstract MediaItem getMediaItem();

    public void updateImage() {

    }

    public void setUpdateLintener(MainPageLoadingLintener listener) {
        mUpdatelistener = listener;
    }

    public abstract int getDefaultIconResID();

    public abstract Bitmap getDefaultImage();

    /**
     * Recycles the bitmap and nulls the field, so a second call does nothing.
     */
    public void recycle() {
        if (mImage != null) {
            mImage.recycle();
            mImage = null;
        }
    }

    public void pause() {

    }

    /**
     * Marks the item as showing a placeholder before decoding the resource.
     */
    public Bitmap getDefaultImage(Resources res, int resId) {
        isDefault = true;
        return BitmapFactory.decodeResource(res, resId);
    }

    public class MySourceListener implements ContentListener {
        @Override
        public void onContentDirty() {
            mdataversion = mSource.getDataVersion();
            updateImage();
        }
    }

    public boolean isDefault = true;

    public boolean isDefaultImage() {
        return isDefault;
    }
}
