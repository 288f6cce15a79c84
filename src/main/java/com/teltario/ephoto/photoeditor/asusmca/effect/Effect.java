package com.teltario.ephoto.photoeditor.asusmca.effect;

/** An Effect represents a visual effect that can be applied to a frame.
 *
 * Effects are created by using an {@link EffectFactory}. Each effect has a name and a set of
 * parameters. Valid names are defined by the string constants in the {@link EffectFactory} class.
 *
 * Once an effect is created, it can be applied to an image by calling
 * {@link #apply(int, int, int, int)}. You must call {@link #release()} when you are done using an
 * effect, so that it can free up its allocated resources. You can always find out what the name
 * of an effect is by calling {@link #getName()}.
 *
 * Some effects expose parameters that can be adjusted. These can be adjusted by calling
 * {@link #setParameter(String, Object)} with the parameter name and new value.
 */
public abstract class Effect {

    /**
     * The name of this effect. Use this to check which {@link EffectFactory} string constant this
     * effect corresponds to.
     *
     * @return The name of the effect.
     */
    public abstract String getName();

    /** Adjusts the effect's parameters.
     *
     * @param parameterName The name of the parameter to adjust.
     * @param value The new value to assign to the parameter.
     */
    public abstract void setParameter(String parameterName, Object value);

    /** Applies the effect to a frame.
     *
     * @param inputTexId The GL texture name of the source frame.
     * @param width The width of the frame.
     * @param height The height of the frame.
     * @param outputTexId The GL texture name of the target frame.
     */
    public abstract void apply(int inputTexId, int width, int height, int outputTexId);

    // Applies the effect to a region of the frame; does nothing unless overridden.
    public void apply(int texture, int width, int height, int texture2,
            int x, int y, int mMosaicWidth, int mMosaicHeight) {

    }

    /**
     * Set an update listener that gets notified when an effect property changes.
     *
     * @param listener the update listener to set, or null to unset.
     */
    public void setUpdateListener(EffectUpdateListener listener) {
        // Do nothing. Subclasses should override this to receive notifications of parameter updates.
    }

    /**
     * Release the effect.
     *
     * When an effect is released, it cannot be used any more.
     */
    public abstract void release();

}
