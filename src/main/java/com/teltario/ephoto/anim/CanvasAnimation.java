package com.teltario.ephoto.anim;

import com.teltario.ephoto.ui.GLCanvas;

/**
 * Animation applied to a GLCanvas.
 */
public abstract class CanvasAnimation extends Animation {

    /**
     * Reports which canvas state apply changes.
     */
    public abstract int getCanvasSaveFlags();

    // Apply the animation on the canvas
    public abstract void apply(GLCanvas canvas);

}
