package com.teltario.ephoto.photoeditor.asusmca.effect;

/**
 * The update listener for receiving notifications when a parameter in the effect changes.
 */
public interface EffectUpdateListener {
    /**
     * Called when effect parameter value changed
     *
     * @param effect The reference to the effect whose parameters changed.
     * @param parameterName The name of the parameter that changed.
     */
    public void onEffectUpdated(Effect effect, Object parameterName);
};
