/*
 * Texture whose bitmap onGetBitmap decodes in ARGB_8888 from a drawable resource. onFreeBitmap
 * recycles that bitmap unless inFinalizer() reports true.
 */
package com.teltario.ephoto.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A texture showing a drawable resource, decoded when first needed.
 */
public class ResourceTexture extends UploadedTexture {

    protected final Context mContext;
    protected final int mResId;

    public ResourceTexture(Context context, int resId) {
        // A null context is rejected here because onGetBitmap later needs it to reach the
        // resources.
        if (context == null) throw new NullPointerException("context");
        mContext = context;
        mResId = resId;
        setOpaque(false);
    }

    @Override
    protected Bitmap onGetBitmap() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeResource(
                mContext.getResources(), mResId, options);
    }

    @Override
    protected void onFreeBitmap(Bitmap bitmap) {
        if (!inFinalizer()) {
            bitmap.recycle();
        }
    }
}
