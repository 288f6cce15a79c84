/*
 * Single-method listener that receives a Bitmap through onDone.
 */
package com.teltario.ephoto.photoeditor;

import android.graphics.Bitmap;

public interface OnDoneBitmapCallback {
    void onDone(Bitmap bitmap);
}
