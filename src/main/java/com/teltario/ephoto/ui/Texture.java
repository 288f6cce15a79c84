package com.teltario.ephoto.ui;

/**
 * Something that can be drawn on a GLCanvas at a position, at its own size or scaled to a box.
 */
public interface Texture {
    public int getWidth();

    public int getHeight();

    public void draw(GLCanvas canvas, int x, int y);

    public void draw(GLCanvas canvas, int x, int y, int w, int h);

    public boolean isOpaque();
}
