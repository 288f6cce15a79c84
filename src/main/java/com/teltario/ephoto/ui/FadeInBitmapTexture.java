package com.teltario.ephoto.ui;

/**
 * A bitmap texture that fades in from a placeholder color once its bitmap has arrived.
 */
public class FadeInBitmapTexture extends FadeInTexture {

    public FadeInBitmapTexture(int color, BitmapTexture texture) {
        super(color, texture);
    }
}
