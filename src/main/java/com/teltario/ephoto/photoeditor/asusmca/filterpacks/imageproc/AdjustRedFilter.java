package com.teltario.ephoto.photoeditor.asusmca.filterpacks.imageproc;

import com.teltario.ephoto.photoeditor.asusmca.filterfw.core.Filter;

/**
 * Scales the red channel: input "scale" from 0 to 1, where 0.5 keeps it, 0 removes it and 1
 * doubles it (clamped to 255).
 */
public class AdjustRedFilter extends Filter {

    public AdjustRedFilter(String name) {
        super(name);
    }

    @Override
    public int[] process(int[] pixels, int width, int height) {
        return ChannelScaler.scale(pixels, 16, 2 * getInputFloat("scale", 0.5f));
    }
}
