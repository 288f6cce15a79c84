/*
 * Builds an effect from a single AdjustBlueFilter, named by its simple class name, with "image"
 * passed to SingleFilterEffect as both port names.
 */
package com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects;

import com.teltario.ephoto.photoeditor.asusmca.effect.EffectContext;
import com.teltario.ephoto.photoeditor.asusmca.filterpacks.imageproc.AdjustBlueFilter;

public class AdjustBlueEffect extends
		com.teltario.ephoto.photoeditor.asusmca.effect.SingleFilterEffect {

	/**
	 * Keeps the public (EffectContext, String) constructor that EffectFactory looks up by
	 * reflection.
	 */
	public AdjustBlueEffect(EffectContext context, String name) {
		super(context, name, new AdjustBlueFilter(
				AdjustBlueFilter.class.getSimpleName()), "image", "image");
	}
}
