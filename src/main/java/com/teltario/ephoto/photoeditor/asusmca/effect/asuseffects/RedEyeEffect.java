/*
 * Builds the red-eye effect by wrapping a RedEyeFilter, named after its class, in
 * SingleFilterEffect with both the input and output ports called "image".
 */
package com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects;

import com.teltario.ephoto.photoeditor.asusmca.effect.EffectContext;
import com.teltario.ephoto.photoeditor.asusmca.effect.SingleFilterEffect;
import com.teltario.ephoto.photoeditor.asusmca.filterpacks.imageproc.RedEyeFilter;

public class RedEyeEffect extends SingleFilterEffect {
    public RedEyeEffect(EffectContext context, String name) {
        super(context, name, new RedEyeFilter(RedEyeFilter.class.getSimpleName()), "image", "image");
    }

}
