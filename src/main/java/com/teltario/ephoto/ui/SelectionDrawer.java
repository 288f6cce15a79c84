package com.teltario.ephoto.ui;

import com.teltario.ephoto.data.Path;

/**
 * Draws one grid slot: its content texture plus the marks of the current mode (selection frame,
 * highlight, icons). The sliding windows call draw for every cover they render.
 */
public abstract class SelectionDrawer {

    public abstract void prepareDrawing();

    public abstract void draw(GLCanvas canvas, Texture content, int width, int height,
            int rotation, Path path, int sourceType, int mediaType, boolean isPanorama,
            int labelBackgroundHeight, boolean wantCache, boolean isCaching, int clusterType,
            int slotIndex, int photoNumber);

    public abstract void drawFocus(GLCanvas canvas, int width, int height);

    /** Draws the content centred on the slot, turned by rotation degrees. */
    public static void drawWithRotation(GLCanvas canvas, Texture content,
            int x, int y, int width, int height, int rotation) {
        if (rotation != 0) {
            canvas.save(GLCanvas.SAVE_FLAG_MATRIX);
            canvas.rotate(rotation, 0, 0, 1);
        }
        content.draw(canvas, x, y, width, height);
        if (rotation != 0) {
            canvas.restore();
        }
    }

    public static void drawFrame(GLCanvas canvas, Texture frame,
            int x, int y, int width, int height) {
        if (frame != null) {
            frame.draw(canvas, x, y, width, height);
        }
    }
}
