/*
 * Shared base for filters that run asusmca effects on photo textures. All instances share one
 * static EffectContext, made lazily from the current GL context, and one static map holding one
 * cached Effect per filter. Subclasses build a candidate effect with asusGetContext(), then take
 * the cached one from asusGetEffect(); release() frees one filter's effect, and releaseContext()
 * frees them all and then the context.
 */
package com.teltario.ephoto.photoeditor.asusfilters;

import android.os.Parcel;

import com.teltario.ephoto.photoeditor.asusmca.effect.Effect;
import com.teltario.ephoto.photoeditor.asusmca.effect.EffectContext;
import com.teltario.ephoto.photoeditor.filters.Filter;

import java.util.HashMap;

public abstract class AsusFilter extends Filter {
    private static final int DEFAULT_TILE_SIZE = 640;
    /**
     * Keyed through the filter's equals/hashCode; entries stay until release() or releaseContext()
     * removes them.
     */
    private static final HashMap<Filter , Effect> effects = new HashMap<>();
    private static EffectContext asusContext = null;
    /**
     * False until validate() runs; isValid() reports it.
     */
    private boolean isValid = false;

    //----------------------------------------------------------------------------------------------
    //
    //  Inner Method
    //
    //----------------------------------------------------------------------------------------------
    public static void releaseContext(){
        // Without a context nothing is torn down, and the map is left as it is.
        if (AsusFilter.asusContext!=null){
            for (Effect effect : effects.values()){
                effect.release();
            }
            effects.clear();
            // Effects go first because each was built on this context; the next asusGetContext()
            // call then creates a fresh one.
            AsusFilter.asusContext.release();
            AsusFilter.asusContext = null;
        }
    }

    @Override
    public void release() {
        // Only this filter's entry goes; the shared context and other filters' effects stay.
        Effect effect = effects.remove(this);
        if (effect!=null) effect.release();
    }

    //----------------------------------------------------------------------------------------------
    //
    //  To Override
    //
    //----------------------------------------------------------------------------------------------
    protected Effect asusGetEffect(Effect insertEffect, String name) {
        // insertEffect is kept only on the first call for this filter. Later calls release it and
        // return the cached effect.
        Effect effect = effects.get(this);
        if (effect == null) {
            // The contrast effect keeps its own tile size.
            if (!name.equals("com.teltario.ephoto.photoeditor.asusmca.effect.effects.ContrastEffect")) {
                insertEffect.setParameter("tile_size", DEFAULT_TILE_SIZE);
            }
            effects.put(this, insertEffect);
            effect = insertEffect;
        } else if (insertEffect != null && insertEffect != effect) {
            insertEffect.release();
        }
        return effect;
    }

    protected EffectContext asusGetContext() {
        if (AsusFilter.asusContext == null)
            AsusFilter.asusContext = EffectContext.createWithCurrentGlContext();
        return AsusFilter.asusContext;
    }

    @Override
    protected void validate() {
        isValid = true;
    }

    //----------------------------------------------------------------------------------------------
    //
    //  Interface
    //
    //----------------------------------------------------------------------------------------------
    @Override
    public boolean isValid() {
        return isValid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags are dropped; the one-argument writeToParcel writes the data.
        writeToParcel(dest);
    }
}
