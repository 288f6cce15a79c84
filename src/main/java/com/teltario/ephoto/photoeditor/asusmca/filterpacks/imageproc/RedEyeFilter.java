package com.teltario.ephoto.photoeditor.asusmca.filterpacks.imageproc;

import com.teltario.ephoto.photoeditor.asusmca.filterfw.core.Filter;

/**
 * Red-eye removal. Input "centers" is a float[] of x, y pairs (fractions of the image size) and
 * "radius" a fraction of the shorter side (default 0.05); with no centers the whole image is
 * treated. A pixel whose red clearly dominates green and blue gets red set to their mean.
 */
public class RedEyeFilter extends Filter {

    public RedEyeFilter(String name) {
        super(name);
    }

    @Override
    public int[] process(int[] pixels, int width, int height) {
        int[] out = pixels.clone();
        Object centers = getInputValue("centers");
        if (!(centers instanceof float[]) || ((float[]) centers).length < 2) {
            fix(out, width, 0, 0, width, height, -1, -1, 0);
            return out;
        }
        float[] c = (float[]) centers;
        float r = getInputFloat("radius", 0.05f) * Math.min(width, height);
        for (int i = 0; i + 1 < c.length; i += 2) {
            float cx = c[i] * width;
            float cy = c[i + 1] * height;
            fix(out, width, (int) (cx - r), (int) (cy - r), (int) (cx + r) + 1, (int) (cy + r) + 1,
                    cx, cy, r);
        }
        return out;
    }

    private static void fix(int[] pix, int width, int left, int top, int right, int bottom,
            float cx, float cy, float r) {
        int height = pix.length / width;
        left = Math.max(0, left);
        top = Math.max(0, top);
        right = Math.min(width, right);
        bottom = Math.min(height, bottom);
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                if (r > 0 && (x - cx) * (x - cx) + (y - cy) * (y - cy) > r * r) continue;
                int p = pix[y * width + x];
                int red = (p >> 16) & 0xff;
                int green = (p >> 8) & 0xff;
                int blue = p & 0xff;
                int mean = (green + blue) / 2;
                if (red > 80 && red > mean * 1.5f) {
                    pix[y * width + x] = (p & 0xff00ffff) | (mean << 16);
                }
            }
        }
    }
}
