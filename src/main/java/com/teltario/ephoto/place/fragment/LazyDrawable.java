// Shows a default drawable and asks a ThumbnailLoaderHandler for the real thumbnail the first time it
// is drawn, so only rows that come on screen load theirs. The handler's message carries obj.
package com.teltario.ephoto.place.fragment;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class LazyDrawable extends Drawable {
    private final Drawable mDefaultDrawable;
    private final ThumbnailLoaderHandler mHandler;
    private final Object mObj;
    private boolean mRequested = false;

    public LazyDrawable(Drawable defaultDrawable, ThumbnailLoaderHandler handler, Object obj) {
        mDefaultDrawable = defaultDrawable;
        mHandler = handler;
        mObj = obj;
    }

    @Override
    public void draw(Canvas canvas) {
        if (!mRequested) {
            mRequested = true;
            mHandler.obtainMessage(ThumbnailLoaderHandler.WHAT_LOAD_THUMBNAIL, mObj).sendToTarget();
        }
        mDefaultDrawable.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        mDefaultDrawable.setBounds(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        return mDefaultDrawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mDefaultDrawable.getIntrinsicHeight();
    }

    @Override
    public int getOpacity() {
        return mDefaultDrawable.getOpacity();
    }

    @Override
    public void setAlpha(int alpha) {
        mDefaultDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mDefaultDrawable.setColorFilter(cf);
    }
}
