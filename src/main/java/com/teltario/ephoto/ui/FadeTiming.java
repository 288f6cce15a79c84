package com.teltario.ephoto.ui;

/**
 * Timing shared by the fading fast-scroll index textures: fully shown for a while, then faded out.
 */
class FadeTiming {
    static final long SHOW_TIME = 1000;
    static final long FADE_TIME = 500;

    /** The alpha for a texture shown elapseTime ms ago: 1 while shown, falling to 0 while fading. */
    static float alphaAt(long elapseTime) {
        if (elapseTime <= SHOW_TIME) return 1f;
        float left = 1f - (float) (elapseTime - SHOW_TIME) / FADE_TIME;
        return left < 0f ? 0f : left;
    }
}
