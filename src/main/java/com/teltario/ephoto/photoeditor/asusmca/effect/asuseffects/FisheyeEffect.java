/*
 * Wraps one FisheyeFilter, named after its class's simple name, as an effect; SingleFilterEffect
 * receives it together with the string "image" for both remaining arguments.
 */
package com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects;

import com.teltario.ephoto.photoeditor.asusmca.effect.EffectContext;
import com.teltario.ephoto.photoeditor.asusmca.effect.SingleFilterEffect;
import com.teltario.ephoto.photoeditor.asusmca.filterpacks.imageproc.FisheyeFilter;

public class FisheyeEffect extends SingleFilterEffect {

    public FisheyeEffect(EffectContext context, String name) {
        super(context, name, new FisheyeFilter(FisheyeFilter.class.getSimpleName()),
              "image", "image");
    }

}
