/*
 * Pairs a bitmap with its rotation in degrees, both as public mutable fields.
 */
package com.teltario.ephoto.ingest.data;

import android.graphics.Bitmap;

public class BitmapWithMetadata {
	public Bitmap bitmap;
    public int rotationDegrees;
    
    public BitmapWithMetadata(Bitmap bitmap_, int rotationDegrees_) {
    	bitmap = bitmap_;
    	rotationDegrees = rotationDegrees_;
    }
}
