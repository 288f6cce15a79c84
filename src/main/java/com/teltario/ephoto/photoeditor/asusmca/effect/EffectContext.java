package com.teltario.ephoto.photoeditor.asusmca.effect;

/**
 * The context effects are made in. GL does not run here: effects work on the Bitmap pixels of
 * photos, so the context only tracks whether it was released.
 */
public class EffectContext {

    private boolean mReleased;

    private EffectContext() {
    }

    public static EffectContext createWithCurrentGlContext() {
        return new EffectContext();
    }

    public boolean isReleased() {
        return mReleased;
    }

    public void release() {
        mReleased = true;
    }
}
