/*
 * Builds an effect from a single AdjustRedFilter, named by its simple class name, with "image"
 * passed to SingleFilterEffect as both port names.
 */
package com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects;

import com.teltario.ephoto.photoeditor.asusmca.effect.EffectContext;
import com.teltario.ephoto.photoeditor.asusmca.filterpacks.imageproc.AdjustRedFilter;

public class AdjustRedEffect extends
		com.teltario.ephoto.photoeditor.asusmca.effect.SingleFilterEffect {

	/**
	 * Keeps the public (EffectContext, String) constructor that EffectFactory looks up by
	 * reflection.
	 */
	public AdjustRedEffect(EffectContext context, String name) {
		super(context, name, new AdjustRedFilter(
				AdjustRedFilter.class.getSimpleName()), "image", "image");
	}

}
