package com.teltario.ephoto.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A nine-patch drawable as a texture: its edges keep their size and its middle stretches when it
 * is drawn larger; getPaddings gives the content insets the nine-patch declares.
 */
public class NinePatchTexture extends ResourceTexture {
    private byte[] mChunk;
    private Rect mPaddings;

    public NinePatchTexture(Context context, int resId) {
        super(context, resId);
    }

    @Override
    protected Bitmap onGetBitmap() {
        Bitmap bitmap = super.onGetBitmap();
        if (bitmap != null && mPaddings == null) {
            mChunk = bitmap.getNinePatchChunk();
            mPaddings = paddingsOf(mChunk);
        }
        return bitmap;
    }

    /**
     * Reads the padding from a compiled nine-patch chunk: four flag bytes, two offsets, then the
     * left, right, top and bottom paddings as 32-bit ints in native order.
     */
    static Rect paddingsOf(byte[] chunk) {
        Rect paddings = new Rect();
        if (chunk == null || chunk.length < 28) return paddings;
        ByteBuffer buffer = ByteBuffer.wrap(chunk).order(ByteOrder.nativeOrder());
        paddings.left = buffer.getInt(12);
        paddings.right = buffer.getInt(16);
        paddings.top = buffer.getInt(20);
        paddings.bottom = buffer.getInt(24);
        return paddings;
    }

    /** The compiled nine-patch chunk, or null when the drawable is a plain image. */
    public byte[] getNinePatchChunk() {
        if (mPaddings == null) getContentBitmap();
        return mChunk;
    }

    public Rect getPaddings() {
        if (mPaddings == null) getContentBitmap();
        return mPaddings == null ? new Rect() : mPaddings;
    }
}
