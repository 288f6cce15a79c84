/*
 * Builds square thumbnail drawables from MediaStore on whatever looper the handler is given, so
 * the decoding stays off the caller's thread. For a WHAT_LOAD_THUMBNAIL message, handleMessage
 * asks the subclass for an image id and loads that image's mini thumbnail. It then rotates the
 * thumbnail by the stored orientation, scales it so the shorter side equals mImageSize, and crops
 * the centered square. The result, or null when no thumbnail exists, is passed back to the
 * subclass with the same Message, so getImageId and setupThumbnailDrawable must agree on what msg
 * carries.
 */
package com.teltario.ephoto.place.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

public abstract class ThumbnailLoaderHandler extends Handler {
    private static final String TAG = "ThumbnailLoaderHandler";

    /**
     * The only message code this handler acts on; any other code goes to the default Handler
     * behaviour.
     */
    public static final int WHAT_LOAD_THUMBNAIL = 0;

    private final Context mContext;
    private final ContentResolver mContentResolver;
    /**
     * Side length in pixels of every square drawable produced, taken from the caller at
     * construction.
     */
    private final int mImageSize;

    public ThumbnailLoaderHandler(Looper looper, Context context, int imageSize) {
        super(looper);
        mContext = context;
        mContentResolver = mContext.getContentResolver();
        mImageSize = imageSize;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case WHAT_LOAD_THUMBNAIL:
            // The id is read first, then the blocking load runs on this handler's looper thread,
            // then the subclass receives the drawable, which is null when MediaStore returned no
            // thumbnail.
            this.setupThumbnailDrawable(this.createThumbnailDrawable(this.getImageId(msg)), msg);
            break;
        default:
            super.handleMessage(msg);
            break;
        }
    }

    public abstract long getImageId(final Message msg);

    public abstract void setupThumbnailDrawable(final Drawable drawable, final Message msg);

    protected Drawable createThumbnailDrawable(final long image_id) {
        Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(
                mContentResolver, image_id, MediaStore.Images.Thumbnails.MINI_KIND, null);
        if (PlaceFragment.DEBUG_DETAIL && bitmap != null) {
            Log.d(TAG, "thumb bitmap density=" + bitmap.getDensity()
                    + ", width=" + bitmap.getWidth() + ", height=" + bitmap.getHeight());
        }

        // Returning before the orientation query means the subclass is handed a null drawable for
        // this message.
        if (bitmap == null) {
            Log.e(TAG, "createThumbnailDrawable() Could not create thumbnail, skip this method.");
            return null;
        }

        Cursor cursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { "_id", "orientation" }, "_id=?", new String[] { image_id + "" },
                null);
        // Stays 0, meaning no rotation, when the query finds no row for the id.
        int orientation = 0;
        try {
            if (cursor.moveToFirst()) {
                orientation = cursor.getInt(cursor.getColumnIndex("orientation"));
            }
        } finally {
            cursor.close();
        }

        // A 90 or 270 degree rotation swaps width and height, so the landscape test below sees the
        // shape as it is shown; the unrotated source is recycled because the rotated copy replaces
        // it.
        if (orientation != 0) {
            Bitmap mtempBmpBitmap = bitmap;

            Matrix mtx = new Matrix();
            mtx.postRotate(orientation);
            bitmap = Bitmap.createBitmap(mtempBmpBitmap, 0, 0, mtempBmpBitmap.getWidth(),
                    mtempBmpBitmap.getHeight(), mtx, false);
            mtempBmpBitmap.recycle();
        }

        // Scale the shorter side to mImageSize, then crop a centered square
        final boolean isLandScapePhoto = !(bitmap.getHeight() > bitmap.getWidth());
        int width;
        int height;
        int startW;
        int startH;
        // Square images count as landscape; for example, with mImageSize 100 and a 512x384 bitmap,
        // rate is 100/384, width rounds to 133, height is 100 and startW is (133-100)/2 = 16, so
        // the crop takes columns 16 to 115.
        if (isLandScapePhoto) {
            double rate = (double) mImageSize / (double) bitmap.getHeight();
            width = (int) Math.round(rate * bitmap.getWidth());
            height = mImageSize;
            startH = 0;
            startW = (width - height) / 2;
        } else {
            double rate = (double) mImageSize / (double) bitmap.getWidth();
            width = mImageSize;
            height = (int) Math.round(rate * bitmap.getHeight());
            startH = (height - width) / 2;
            startW = 0;
        }
        if (PlaceFragment.DEBUG_DETAIL) {
            Log.d(TAG, "isLandScapePhoto=" + isLandScapePhoto
                    + ", width=" + width + ", height=" + height);
        }

        final Bitmap thumb_bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        // The crop is always mImageSize by mImageSize, starting at the offset that centres it on
        // the longer side.
        final BitmapDrawable drawable = new BitmapDrawable(
                mContext.getResources(),
                Bitmap.createBitmap(thumb_bitmap, startW, startH, mImageSize, mImageSize));
        if (PlaceFragment.DEBUG_DETAIL) {
            Log.d(TAG, "thumbs_width=" + drawable.getIntrinsicWidth()
                    + ", thumbs_height=" + drawable.getIntrinsicHeight());
        }
        // Bounds match the intrinsic size so the drawable also has a usable size when it is drawn
        // directly on a canvas.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

        final Bitmap drawable_bitmap = drawable.getBitmap();
        // createScaledBitmap and createBitmap can return their source unchanged, so each
        // intermediate is recycled only when it is not the bitmap the drawable now holds.
        if (thumb_bitmap != drawable_bitmap) {
            thumb_bitmap.recycle();
        }
        if (bitmap != drawable_bitmap) {
            bitmap.recycle();
        }

        return drawable;
    }
}
