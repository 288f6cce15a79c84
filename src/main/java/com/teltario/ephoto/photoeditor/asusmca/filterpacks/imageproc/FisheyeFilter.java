package com.teltario.ephoto.photoeditor.asusmca.filterpacks.imageproc;

import com.teltario.ephoto.photoeditor.asusmca.filterfw.core.Filter;

/**
 * Fisheye lens: input "scale" from 0 (no change) to 1 bulges the middle of the image outwards.
 * Each output pixel samples the source nearer the centre, by r' = r * (1 - k + k * r) on radii
 * normalised to the half-diagonal.
 */
public class FisheyeFilter extends Filter {

    public FisheyeFilter(String name) {
        super(name);
    }

    @Override
    public int[] process(int[] pixels, int width, int height) {
        float k = Math.max(0f, Math.min(1f, getInputFloat("scale", 0.5f))) * 0.75f;
        int[] out = new int[pixels.length];
        float cx = (width - 1) / 2f;
        float cy = (height - 1) / 2f;
        float maxR = (float) Math.sqrt(cx * cx + cy * cy);
        if (maxR == 0) maxR = 1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float dx = x - cx;
                float dy = y - cy;
                float r = (float) Math.sqrt(dx * dx + dy * dy) / maxR;
                float f = 1 - k + k * r;
                int sx = Math.round(cx + dx * f);
                int sy = Math.round(cy + dy * f);
                sx = Math.max(0, Math.min(width - 1, sx));
                sy = Math.max(0, Math.min(height - 1, sy));
                out[y * width + x] = pixels[sy * width + sx];
            }
        }
        return out;
    }
}
