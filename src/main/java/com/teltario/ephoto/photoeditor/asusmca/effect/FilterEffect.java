package com.teltario.ephoto.photoeditor.asusmca.effect;

import com.teltario.ephoto.photoeditor.asusmca.filterfw.core.Frame;

/**
 * Base of the effects that read and write photo pixels through frames bound to texture ids.
 */
public abstract class FilterEffect extends Effect {

    protected EffectContext mEffectContext;
    private String mName;

    protected FilterEffect(EffectContext context, String name) {
        mEffectContext = context;
        mName = name;
    }

    @Override
    public String getName() {
        return mName;
    }

    /**
     * Marks the start of an apply; fails if the context was released.
     */
    protected void beginGLEffect() {
        if (mEffectContext != null && mEffectContext.isReleased()) {
            throw new IllegalStateException("Effect context was released");
        }
    }

    protected void endGLEffect() {
    }

    protected Frame frameFromTexture(int texId, int width, int height) {
        return new Frame(texId, width, height);
    }
}
