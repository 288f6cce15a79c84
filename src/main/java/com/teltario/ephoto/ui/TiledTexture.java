package com.teltario.ephoto.ui;

import android.graphics.Bitmap;

/**
 * A large bitmap shown as a texture. A GL renderer uploads it tile by tile over several frames;
 * here it is drawn whole, so it is ready at once.
 */
public class TiledTexture implements Texture {
    private final BitmapTexture mTexture;

    public TiledTexture(Bitmap bitmap) {
        mTexture = new BitmapTexture(bitmap);
    }

    public boolean isReady() {
        return true;
    }

    public void draw(GLCanvas canvas, int x, int y) {
        mTexture.draw(canvas, x, y);
    }

    public void draw(GLCanvas canvas, int x, int y, int w, int h) {
        mTexture.draw(canvas, x, y, w, h);
    }

    public boolean isOpaque() {
        return false;
    }

    public int getWidth() {
        return mTexture.getWidth();
    }

    public int getHeight() {
        return mTexture.getHeight();
    }
}
