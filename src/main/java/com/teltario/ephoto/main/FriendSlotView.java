/*
 * Shows one friends slot image. With no bitmap it falls back to a default drawable. When
 * CloudUtils.isCNSku() or isCTA() is true, non-default images are cropped to the slot's aspect
 * ratio with rotation taken into account. Otherwise the image is shown as given, and pause and box
 * sizing are forwarded to the FriendSlotItem.
 */
package com.teltario.ephoto.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.teltario.ephoto.R;
import com.teltario.ephoto.cloud.CloudUtils;
import com.teltario.ephoto.util.EPhotoUtils;

public class FriendSlotView extends MainSlotView {

    public FriendSlotView(Context context) {
        super(context);
    }

    public FriendSlotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public void setImage(Bitmap bitmap) {
        if (bitmap == null) {
            mImageView.setImageResource(R.drawable.asus_friends_home_default);
            // The default drawable is kept in mResourceDrawable so the base view can refer to the
            // resource image later.
            mResourceDrawable = mImageView.getDrawable();
        } else {
            // Ratio is width over height, so a 400x300 slot gives about 1.33.
            float ratio = ((float) mWidth) / mHeight;
            if (CloudUtils.isCNSku() || CloudUtils.isCTA()) {
               if (mItem.isDefaultImage()) {
                   mImageView.setImageBitmap(bitmap);
               } else {
                   int degrees = 0;
                   if(mItem.getMediaItem()!=null)
                       degrees = mItem.getMediaItem().getRotation();
                   // At 90 or 270 degrees width and height trade places, so the 400x300 slot asks
                   // for 0.75 instead of 1.33.
                   if(degrees==90 || degrees==270)
                       ratio = 1/ratio;
                   mImageView
                           .setImageBitmap(EPhotoUtils.cropBitmap(bitmap, ratio, degrees));
               }
           } else {
               mImageView.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public void pause() {
        // The cast to FriendSlotItem happens only off those two builds; pause and setBox both
        // expect mItem to be a FriendSlotItem there.
        if (!CloudUtils.isCNSku() && !CloudUtils.isCTA()) {
            ((FriendSlotItem) mItem).pause();
        }
    }

    @Override
    public void setBox(int width, int height) {
        super.setBox(width, height);
        if (!CloudUtils.isCNSku() && !CloudUtils.isCTA()) {
            ((FriendSlotItem) mItem).setRatioWH(width, height);
        }
    }
}
