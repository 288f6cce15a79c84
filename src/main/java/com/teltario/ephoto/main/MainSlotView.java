/*
 * Main-page tile that shows a MainSlotItem as an image, a default icon and a title over a gradient
 * shadow. setSlotItem or setBox supplies the target box. invalid() then pulls the item's image and
 * title, crops the image to the box using the cover's rotation and, when available, its face
 * position, and chooses between showing the default icon and the shadow. recycle frees both the
 * item's bitmap and the one displayed.
 */
package com.teltario.ephoto.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.common.BitmapUtils;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.common.Typefaces;

public class MainSlotView extends LinearLayout {
    private String TAG = "MainSlotView";

    View mView;

    ImageView mImageView;
    ImageView mImageIcon;
    TextView mTextView;
    ImageView mShadow;
    int mWidth, mHeight;
    MainSlotItem mItem;
    private boolean mFaceDetect = true;
    MediaItem mMediaItem;
    /**
     * Drawable taken from the video placeholder resource; recycle compares against it so that
     * resource-backed bitmap is never recycled.
     */
    Drawable mResourceDrawable;

    public MainSlotView(Context context) {
        super(context);
    }

    public MainSlotView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflate = LayoutInflater.from(context);
        mView = inflate.inflate(R.layout.asus_main_slot_view, null);

        mImageView = (ImageView) mView.findViewById(R.id.main_slot_image);
        mImageIcon = (ImageView) mView.findViewById(R.id.main_slot_default_icon);
        mTextView = (TextView) mView.findViewById(R.id.main_slot_title);

        mTextView.setTextColor(0xFFFFFFFF);
        mTextView.setTypeface(Typefaces.get(context, "fonts/Roboto.ttf"));
        mTextView.setShadowLayer(8, 1, 1, getResources().getColor(R.color.black));

        mShadow = (ImageView) mView.findViewById(R.id.main_slot_shadow_mask);
        mShadow.setImageResource(R.drawable.asus_home_text_gradient);
        mShadow.setAlpha(0.7f);

        addView(mView);
    }

    /**
     * Requires setSlotItem to have run first, since mItem is read without a null check. A non-null
     * bitmap with a cover item is cropped with rotation. A video with no bitmap gets the
     * placeholder resource. Any other non-null bitmap is treated as a default image.
     */
    public void setImage(Bitmap bitmap) {
        if (bitmap != null && this.mItem.getMediaItem() != null && mMediaItem != null) {
            int rotation = mItem.getMediaItem().getRotation();
            Matrix m = new Matrix();
            m.postRotate(rotation);
            Rect r = null;

            // For 90 or 270 degrees the box is swapped to match the rotated result; for example, a
            // 200x150 box becomes Rect(0,0,150,200). If mWidth is 0 or the rotation has any other
            // value, r stays null.
            if (mWidth > 0 && (rotation == 0 || rotation == 180)) {
                r = new Rect(0, 0, mWidth, mHeight);
            } else if (mWidth > 0 && (rotation == 90 || rotation == 270)) {
                r = new Rect(0, 0, mHeight, mWidth);
            }

            Bitmap bitmap1 = null;
            if (mFaceDetect) {
                // Face-centred cropping is used only when both face coordinates are non-zero. A
                // point with x or y exactly 0 falls back to the plain crop.
                if (mItem.mPoint.x != 0 && mItem.mPoint.y != 0) {
                    bitmap1 = BitmapUtils.cropBitmapWithFace(r, bitmap, m, mItem.mPoint.x,
                            mItem.mPoint.y);
                } else {
                    bitmap1 = BitmapUtils.cropBitmap(r, bitmap, m);
                }
            } else {
                bitmap1 = BitmapUtils.cropBitmap(r, bitmap, m);
            }
            mImageView.setImageBitmap(bitmap1);
        } else if (mMediaItem != null && mMediaItem.getMediaType() == MediaItem.MEDIA_TYPE_VIDEO
                && bitmap == null) {
            mImageView.setImageResource(R.drawable.asus_home_default_video);
            // Kept so recycle can recognise the placeholder and skip recycling it.
            mResourceDrawable = mImageView.getDrawable();
        } else {
            if (bitmap != null) {
                setDefaultImage(bitmap);
            }
        }
    }

    /**
     * Placeholder bitmaps get no rotation; the crop only fits them to the box.
     */
    private void setDefaultImage(Bitmap bitmap) {
        Matrix m = new Matrix();
        m.postRotate(0);
        Rect r = new Rect(0, 0, mWidth, mHeight);
        Bitmap bitmap1 = BitmapUtils.cropBitmap(r, bitmap, m);
        mImageView.setImageBitmap(bitmap1);

    }

    public void setTitle(String title) {
        mTextView.setText(title);
    }

    public void setSlotItem(MainSlotItem item, int width, int height) {
        this.mItem = item;
        mMediaItem = mItem.getMediaItem();
        this.mWidth = width;
        this.mHeight = height;
    }

    /**
     * Re-reads the cover item, because a reload may have replaced it since setSlotItem. A default
     * image shows the item's icon with no shadow; a real image shows the shadow behind the title.
     */
    public void invalid() {
        if (mItem != null) {
            mMediaItem = mItem.getMediaItem();
            setImage(mItem.getImage());
            setTitle(mItem.getTitle());

            if (mItem.isDefaultImage()) {
                mImageIcon.setImageResource(mItem.getDefaultIconResID());
                mImageIcon.setVisibility(View.VISIBLE);
                mShadow.setVisibility(View.GONE);
            } else {
                mImageIcon.setVisibility(View.GONE);
                mShadow.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Asks the item to reload, then caches its current cover. The new image is shown only after
     * invalid() runs.
     */
    public void updateItemImage() {
        if (mItem != null) {
            mItem.updateImage();
            mMediaItem = mItem.getMediaItem();
        }
    }

    public void setBox(int width, int Height) {
        mWidth = width;
        mHeight = Height;
    }

    /**
     * The item's own bitmap is recycled first, then the displayed crop unless it came from the
     * placeholder resource. The view is then emptied so it never draws a recycled bitmap.
     */
    public void recycle() {
        if (mItem != null) {
            mItem.recycle();
        }
        Drawable drawable = mImageView.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if (bitmap != null && drawable != mResourceDrawable) {
                bitmap.recycle();
            }
            mImageView.setImageBitmap(null);
        }
    }

    public void pause() {
        if (mItem != null) {
            mItem.pause();
        }
    }
}
