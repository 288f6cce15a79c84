/*
 * A constructed effect takes its kind from the last dot-separated part of its name and keeps two
 * parameters, scale and contrast. apply copies the source photo's ARGB pixels into one row-major
 * array, rewrites the array in place and writes it to the destination photo. AutoFix works on the
 * whole array because it needs per-channel histograms; every other kind maps each pixel alone
 * through pixel, which uses x and y only for vignetting and grain. Alpha is carried through
 * unchanged by every kind.
 */
package com.teltario.ephoto.photoeditor.filters;

import android.media.effect.Effect;

import com.teltario.ephoto.photoeditor.Photo;

/**
 * Stands in for the GL effects of android.media.effect (GL does not run here): the same effect
 * names and parameters, computed in plain Java on the pixels of the photos bound to the texture
 * ids.
 */
class PixelEffect extends Effect {

    private final String mName;
    private final String mKind;
    /**
     * Read by SaturateEffect and AutoFixEffect only.
     */
    private float mScale = 0.5f;
    /**
     * Read by ContrastEffect only; the default of 1 leaves pixels unchanged.
     */
    private float mContrast = 1f;

    PixelEffect(String name) {
        mName = name;
        // A name without a dot is used whole, because lastIndexOf gives -1 and substring(0) is the
        // full string.
        mKind = name.substring(name.lastIndexOf('.') + 1);
        // Unknown kinds are rejected here, so the final else in pixel can only be
        // CrossProcessEffect.
        if (!mKind.equals("SepiaEffect") && !mKind.equals("NegativeEffect")
                && !mKind.equals("GrayscaleEffect") && !mKind.equals("PosterizeEffect")
                && !mKind.equals("SaturateEffect") && !mKind.equals("ContrastEffect")
                && !mKind.equals("LomoishEffect") && !mKind.equals("DocumentaryEffect")
                && !mKind.equals("CrossProcessEffect") && !mKind.equals("AutoFixEffect")) {
            throw new IllegalArgumentException("Cannot instantiate unknown effect '" + name + "'!");
        }
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setParameter(String parameterKey, Object value) {
        // Other keys are ignored, and a value that is not a Number throws ClassCastException.
        if ("scale".equals(parameterKey)) {
            mScale = ((Number) value).floatValue();
        } else if ("contrast".equals(parameterKey)) {
            mContrast = ((Number) value).floatValue();
        }
    }

    @Override
    public void apply(int inputTexId, int width, int height, int outputTexId) {
        Photo src = Photo.fromTexture(inputTexId);
        Photo dst = Photo.fromTexture(outputTexId);
        // Stride width puts pixel (x, y) at index y * width + x, which matches the loop below.
        int[] pix = new int[width * height];
        src.bitmap().getPixels(pix, 0, width, 0, 0, width, height);
        if (mKind.equals("AutoFixEffect")) {
            autoFix(pix, mScale);
        } else {
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int i = y * width + x;
                    pix[i] = pixel(pix[i], x, y, width, height);
                }
            }
        }
        dst.bitmap().setPixels(pix, 0, width, 0, 0, width, height);
    }

    private int pixel(int p, int x, int y, int width, int height) {
        // The >>> shift keeps alpha in 0..255 with no sign extension.
        int a = p >>> 24;
        float r = (p >> 16) & 0xff;
        float g = (p >> 8) & 0xff;
        float b = p & 0xff;
        float lum = 0.299f * r + 0.587f * g + 0.114f * b;
        float nr, ng, nb;
        if (mKind.equals("SepiaEffect")) {
            nr = 0.393f * r + 0.769f * g + 0.189f * b;
            ng = 0.349f * r + 0.686f * g + 0.168f * b;
            nb = 0.272f * r + 0.534f * g + 0.131f * b;
        } else if (mKind.equals("NegativeEffect")) {
            nr = 255 - r;
            ng = 255 - g;
            nb = 255 - b;
        } else if (mKind.equals("GrayscaleEffect")) {
            nr = ng = nb = lum;
        } else if (mKind.equals("PosterizeEffect")) {
            // Four levels per channel: 0, 85, 170, 255.
            nr = ((int) r >> 6) * 85;
            ng = ((int) g >> 6) * 85;
            nb = ((int) b >> 6) * 85;
        } else if (mKind.equals("SaturateEffect")) {
            // scale -1 gives gray, 0 keeps the colours, 1 doubles their distance from gray.
            float f = 1 + mScale;
            nr = lum + (r - lum) * f;
            ng = lum + (g - lum) * f;
            nb = lum + (b - lum) * f;
        } else if (mKind.equals("ContrastEffect")) {
            // For example, with contrast 1.5, r = 200 gives 72 * 1.5 + 128 = 236.
            nr = (r - 128) * mContrast + 128;
            ng = (g - 128) * mContrast + 128;
            nb = (b - 128) * mContrast + 128;
        } else if (mKind.equals("LomoishEffect")) {
            // Stronger contrast and saturation, darkened corners.
            float v = vignette(x, y, width, height, 0.6f);
            // Saturation 1.3 is applied first, then contrast 1.3 around 128, and the result is
            // scaled by the vignette factor.
            nr = ((lum + (r - lum) * 1.3f - 128) * 1.3f + 128) * v;
            ng = ((lum + (g - lum) * 1.3f - 128) * 1.3f + 128) * v;
            nb = ((lum + (b - lum) * 1.3f - 128) * 1.3f + 128) * v;
        } else if (mKind.equals("DocumentaryEffect")) {
            // Black and white with more contrast, a vignette and a fixed film grain.
            float v = vignette(x, y, width, height, 0.4f);
            // The grain depends only on the pixel's position, so the same photo always gets the
            // same grain; the multiplications may overflow and wrap.
            int n = (x * 73856093) ^ (y * 19349663);
            float grain = ((n >>> 8) & 0x0f) - 7.5f;
            nr = ng = nb = ((lum - 128) * 1.2f + 128 + grain) * v;
        } else {
            // CrossProcessEffect: red and green on an S-curve, blue flattened and lifted.
            nr = sCurve(r);
            ng = (g + sCurve(g)) / 2;
            nb = b * 0.7f + 38;
        }
        // Clamping before packing keeps each channel inside its own 8 bits.
        return (a << 24) | (clamp(nr) << 16) | (clamp(ng) << 8) | clamp(nb);
    }

    private static float sCurve(float c) {
        // Maps 0 to 0 and 255 to 255, flattening the ends and steepening the middle.
        return (float) (255 * (0.5 - 0.5 * Math.cos(Math.PI * c / 255)));
    }

    private static float vignette(int x, int y, int width, int height, float strength) {
        // dx is about -1 at the left edge and about 1 at the right edge. At a corner, dx² + dy² is
        // about 2, so the factor is 1 - strength; at the centre it is 1.
        float dx = (x - (width - 1) / 2f) / (width / 2f);
        float dy = (y - (height - 1) / 2f) / (height / 2f);
        return 1 - strength * Math.min(1f, (dx * dx + dy * dy) / 2);
    }

    /**
     * Stretches each channel so its 1st and 99th percentiles reach 0 and 255, mixed into the
     * original by scale (0 keeps the photo, 1 applies the full stretch).
     */
    private static void autoFix(int[] pix, float scale) {
        int[][] hist = new int[3][256];
        for (int p : pix) {
            hist[0][(p >> 16) & 0xff]++;
            hist[1][(p >> 8) & 0xff]++;
            hist[2][p & 0xff]++;
        }
        int[] lo = new int[3];
        int[] hi = new int[3];
        // Each percentile trims 1% of the pixels; with fewer than 100 pixels, cut is 0.
        int cut = pix.length / 100;
        for (int c = 0; c < 3; c++) {
            int sum = 0;
            lo[c] = 0;
            while (lo[c] < 255 && (sum += hist[c][lo[c]]) <= cut) lo[c]++;
            sum = 0;
            hi[c] = 255;
            while (hi[c] > 0 && (sum += hist[c][hi[c]]) <= cut) hi[c]--;
            // A collapsed range, such as a single-coloured photo, resets to 0..255. The stretch
            // then equals the original value, and the division below never divides by zero.
            if (hi[c] <= lo[c]) {
                lo[c] = 0;
                hi[c] = 255;
            }
        }
        for (int i = 0; i < pix.length; i++) {
            int p = pix[i];
            int out = p & 0xff000000;
            for (int c = 0; c < 3; c++) {
                int shift = 16 - 8 * c;
                float v = (p >> shift) & 0xff;
                float stretched = (v - lo[c]) * 255f / (hi[c] - lo[c]);
                // A scale of 0.5 moves each value halfway toward its stretched value.
                out |= clamp(v + (stretched - v) * scale) << shift;
            }
            pix[i] = out;
        }
    }

    private static int clamp(float v) {
        return v < 0 ? 0 : (v > 255 ? 255 : Math.round(v));
    }

    /**
     * Nothing to release, because no GL resources are held.
     */
    @Override
    public void release() {
    }
}
