package com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Pixel helper of the effects: plain-Java image operations on ARGB pixel arrays (row by row,
 * stride = width) or on Bitmaps. Bitmap methods return a new bitmap and leave their argument
 * untouched; array methods return a new array. Results are opaque.
 */
public class AsusFilter {

    // ---------------------------------------------------------------------------------------
    // Small pixel helpers
    // ---------------------------------------------------------------------------------------

    private static int red(int p) {
        return (p >> 16) & 0xff;
    }

    private static int green(int p) {
        return (p >> 8) & 0xff;
    }

    private static int blue(int p) {
        return p & 0xff;
    }

    private static int gray(int p) {
        return (red(p) * 299 + green(p) * 587 + blue(p) * 114) / 1000;
    }

    static int clamp(float v) {
        return v < 0 ? 0 : (v > 255 ? 255 : (int) (v + 0.5f));
    }

    static int rgb(float r, float g, float b) {
        return 0xff000000 | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
    }

    private static int[] pixelsOf(Bitmap bmp) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] pix = new int[w * h];
        bmp.getPixels(pix, 0, w, 0, 0, w, h);
        return pix;
    }

    private static Bitmap bitmapOf(int[] pix, int w, int h) {
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pix, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * The part of x, y, width, height that lies inside a w by h image.
     */
    private static Rect region(int w, int h, int x, int y, int width, int height) {
        Rect r = new Rect(Math.max(0, x), Math.max(0, y),
                Math.min(w, x + width), Math.min(h, y + height));
        if (r.left > r.right) r.right = r.left;
        if (r.top > r.bottom) r.bottom = r.top;
        return r;
    }

    /**
     * Block size of the mosaic for a w by h image: about 1/32 of the shorter side, at least 2.
     */
    static int mosaicBlock(int w, int h) {
        return Math.max(2, Math.min(w, h) / 32);
    }

    private static boolean insideOval(Rect r, int x, int y) {
        float rx = r.width() / 2f;
        float ry = r.height() / 2f;
        if (rx <= 0 || ry <= 0) return false;
        float dx = (x + 0.5f - (r.left + rx)) / rx;
        float dy = (y + 0.5f - (r.top + ry)) / ry;
        return dx * dx + dy * dy <= 1f;
    }

    // ---------------------------------------------------------------------------------------
    // Gray, blur and edges
    // ---------------------------------------------------------------------------------------

    public Bitmap toGrayscale(Bitmap bmp) {
        int[] pix = pixelsOf(bmp);
        for (int i = 0; i < pix.length; i++) {
            int g = gray(pix[i]);
            pix[i] = rgb(g, g, g);
        }
        return bitmapOf(pix, bmp.getWidth(), bmp.getHeight());
    }

    /**
     * Box blur of the given radius (separable, edges clamped); radius 0 copies.
     */
    public int[] blurringFilter(int[] pix, int w, int h, int radius) {
        int[] out = pix.clone();
        if (radius <= 0 || w == 0 || h == 0) return out;
        int[] tmp = new int[pix.length];
        blurPass(pix, tmp, w, h, radius, true);
        blurPass(tmp, out, w, h, radius, false);
        return out;
    }

    private static void blurPass(int[] src, int[] dst, int w, int h, int radius,
            boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        int span = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int base = horizontal ? line * w : line;
            int step = horizontal ? 1 : w;
            int sr = 0, sg = 0, sb = 0;
            for (int k = -radius; k <= radius; k++) {
                int p = src[base + step * Math.max(0, Math.min(len - 1, k))];
                sr += red(p);
                sg += green(p);
                sb += blue(p);
            }
            for (int i = 0; i < len; i++) {
                dst[base + step * i] = 0xff000000 | ((sr / span) << 16) | ((sg / span) << 8)
                        | (sb / span);
                int out = src[base + step * Math.max(0, i - radius)];
                int in = src[base + step * Math.min(len - 1, i + radius + 1)];
                sr += red(in) - red(out);
                sg += green(in) - green(out);
                sb += blue(in) - blue(out);
            }
        }
    }

    /**
     * Sobel edges of a gray image drawn as dark lines on white (255 minus the edge strength).
     */
    public int[] edgeDetectFilter(int[] pix, int w, int h) {
        int[] out = new int[pix.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int m = Math.min(255, sobel(pix, w, h, x, y, 0));
                int v = 255 - m;
                out[y * w + x] = rgb(v, v, v);
            }
        }
        return out;
    }

    /**
     * Colour edges: each channel's Sobel strength on black.
     */
    public int[] edgingFilter(int[] pix, int w, int h) {
        int[] out = new int[pix.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                out[y * w + x] = rgb(sobel(pix, w, h, x, y, 16), sobel(pix, w, h, x, y, 8),
                        sobel(pix, w, h, x, y, 0));
            }
        }
        return out;
    }

    private static int sobel(int[] pix, int w, int h, int x, int y, int shift) {
        int gx = 0, gy = 0;
        for (int j = -1; j <= 1; j++) {
            for (int i = -1; i <= 1; i++) {
                int sx = Math.max(0, Math.min(w - 1, x + i));
                int sy = Math.max(0, Math.min(h - 1, y + j));
                int v = (pix[sy * w + sx] >> shift) & 0xff;
                int wx = i * (j == 0 ? 2 : 1);
                int wy = j * (i == 0 ? 2 : 1);
                gx += v * wx;
                gy += v * wy;
            }
        }
        return (int) Math.sqrt(gx * gx + gy * gy);
    }

    // ---------------------------------------------------------------------------------------
    // Painting looks
    // ---------------------------------------------------------------------------------------

    /**
     * Oil painting: each pixel takes the mean colour of the most common intensity level (of 24)
     * among its neighbours within radius 2.
     */
    public int[] oilPaintingFilter(int[] pix, int w, int h) {
        final int radius = 2;
        final int levels = 24;
        int[] out = new int[pix.length];
        int[] count = new int[levels];
        int[] sr = new int[levels], sg = new int[levels], sb = new int[levels];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                java.util.Arrays.fill(count, 0);
                java.util.Arrays.fill(sr, 0);
                java.util.Arrays.fill(sg, 0);
                java.util.Arrays.fill(sb, 0);
                int best = 0;
                for (int j = Math.max(0, y - radius); j <= Math.min(h - 1, y + radius); j++) {
                    for (int i = Math.max(0, x - radius); i <= Math.min(w - 1, x + radius); i++) {
                        int p = pix[j * w + i];
                        int l = gray(p) * (levels - 1) / 255;
                        count[l]++;
                        sr[l] += red(p);
                        sg[l] += green(p);
                        sb[l] += blue(p);
                        if (count[l] > count[best]) best = l;
                    }
                }
                out[y * w + x] = rgb(sr[best] / count[best], sg[best] / count[best],
                        sb[best] / count[best]);
            }
        }
        return out;
    }

    /**
     * Moves each channel onto bands bitOffset wide (at least 1), as ShadeEffect.doShade does.
     */
    public int[] shadingFilter(int[] pix, int w, int h, int bitOffset) {
        int b = Math.max(1, bitOffset);
        int[] out = new int[pix.length];
        for (int i = 0; i < pix.length; i++) {
            int p = pix[i];
            out[i] = rgb(band(red(p), b), band(green(p), b), band(blue(p), b));
        }
        return out;
    }

    private static int band(int c, int b) {
        return Math.max(0, b / 2 + c - (b / 2 + c) % b - 1);
    }

    // ---------------------------------------------------------------------------------------
    // Mosaic and blur, whole or in a region
    // ---------------------------------------------------------------------------------------

    public Bitmap toMosaicscale(Bitmap bmp) {
        return toMosaicscale(bmp, 0, 0, bmp.getWidth(), bmp.getHeight());
    }

    /**
     * Mosaic inside the rectangle x, y, width, height: blocks start at the rectangle's corner
     * and each takes the mean colour of its pixels; pixels outside keep their colour.
     */
    public Bitmap toMosaicscale(Bitmap bmp, int x, int y, int width, int height) {
        return mosaic(bmp, x, y, width, height, false);
    }

    /**
     * Like toMosaicscale, but only the oval inscribed in the rectangle is changed.
     */
    public Bitmap toMosaicRoundscale(Bitmap bmp, int x, int y, int width, int height) {
        return mosaic(bmp, x, y, width, height, true);
    }

    private static Bitmap mosaic(Bitmap bmp, int x, int y, int width, int height, boolean oval) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] pix = pixelsOf(bmp);
        Rect r = region(w, h, x, y, width, height);
        int block = mosaicBlock(w, h);
        for (int by = r.top; by < r.bottom; by += block) {
            for (int bx = r.left; bx < r.right; bx += block) {
                int ex = Math.min(r.right, bx + block);
                int ey = Math.min(r.bottom, by + block);
                int c = meanColor(pix, w, bx, by, ex, ey);
                for (int j = by; j < ey; j++) {
                    for (int i = bx; i < ex; i++) {
                        if (!oval || insideOval(r, i, j)) pix[j * w + i] = c;
                    }
                }
            }
        }
        return bitmapOf(pix, w, h);
    }

    /** The mean colour of the pixels bx to ex, by to ey (ends excluded) of pix, w wide. */
    private static int meanColor(int[] pix, int w, int bx, int by, int ex, int ey) {
        long sr = 0, sg = 0, sb = 0;
        int n = (ex - bx) * (ey - by);
        for (int j = by; j < ey; j++) {
            for (int i = bx; i < ex; i++) {
                int p = pix[j * w + i];
                sr += red(p);
                sg += green(p);
                sb += blue(p);
            }
        }
        return rgb(sr / n, sg / n, sb / n);
    }

    /**
     * Blurs the rectangle x, y, width, height with a box blur of the given radius; pixels
     * outside keep their colour.
     */
    public Bitmap toBlurscale(Bitmap bmp, int x, int y, int width, int height, int radius) {
        return blurRegion(bmp, x, y, width, height, radius, false);
    }

    /**
     * Blurs the oval inscribed in the rectangle x, y, width, height.
     */
    public Bitmap toBlurRoundscale(Bitmap bmp, int x, int y, int width, int height) {
        return blurRegion(bmp, x, y, width, height, blurRadius(bmp.getWidth(), bmp.getHeight(),
                0.5f), true);
    }

    /**
     * Blur radius for a w by h image at a strength from 0 to 1: up to 1/40 of the shorter side.
     */
    static int blurRadius(int w, int h, float strength) {
        return Math.max(1, Math.round(Math.min(w, h) / 40f * Math.max(0.1f, strength)));
    }

    private Bitmap blurRegion(Bitmap bmp, int x, int y, int width, int height, int radius,
            boolean oval) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] pix = pixelsOf(bmp);
        Rect r = region(w, h, x, y, width, height);
        if (r.isEmpty()) return bitmapOf(pix, w, h);
        int[] blurred = blurringFilter(pix, w, h, radius);
        for (int j = r.top; j < r.bottom; j++) {
            for (int i = r.left; i < r.right; i++) {
                if (!oval || insideOval(r, i, j)) pix[j * w + i] = blurred[j * w + i];
            }
        }
        return bitmapOf(pix, w, h);
    }

    // ---------------------------------------------------------------------------------------
    // Colour looks
    // ---------------------------------------------------------------------------------------

    /**
     * Freeze (ice) look: each channel becomes 3/2 of |c - other two channels|.
     */
    public int[] freezeFilter(int[] pix) {
        int[] out = new int[pix.length];
        for (int i = 0; i < pix.length; i++) {
            int r = red(pix[i]), g = green(pix[i]), b = blue(pix[i]);
            out[i] = rgb(Math.abs(r - g - b) * 3 / 2, Math.abs(g - b - r) * 3 / 2,
                    Math.abs(b - r - g) * 3 / 2);
        }
        return out;
    }

    /**
     * Rotates the hue of every pixel by the given degrees, keeping lightness and saturation.
     */
    public int[] rotateColorFilter(int[] pix, float degrees) {
        double a = Math.toRadians(degrees);
        float cos = (float) Math.cos(a);
        float sin = (float) Math.sin(a);
        // Rotation about the gray axis (1, 1, 1).
        float k = (1 - cos) / 3f;
        float s = sin / (float) Math.sqrt(3);
        float m0 = cos + k, m1 = k - s, m2 = k + s;
        int[] out = new int[pix.length];
        for (int i = 0; i < pix.length; i++) {
            int r = red(pix[i]), g = green(pix[i]), b = blue(pix[i]);
            out[i] = rgb(m0 * r + m1 * g + m2 * b, m2 * r + m0 * g + m1 * b,
                    m1 * r + m2 * g + m0 * b);
        }
        return out;
    }

    /**
     * Darkens towards the corners: strength 0 keeps the photo, 1 makes the corners black.
     */
    public int[] vignetteFilter(int[] pix, int w, int h, float strength) {
        int[] out = new int[pix.length];
        float cx = (w - 1) / 2f, cy = (h - 1) / 2f;
        float max = cx * cx + cy * cy;
        if (max == 0) max = 1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float d = ((x - cx) * (x - cx) + (y - cy) * (y - cy)) / max;
                float f = 1 - strength * d * d;
                int p = pix[y * w + x];
                out[y * w + x] = rgb(red(p) * f, green(p) * f, blue(p) * f);
            }
        }
        return out;
    }

    /**
     * Relief (emboss): the gray difference to the pixel depth steps down-right, around mid
     * gray.
     */
    public int[] reliefFilter(int[] pix, int w, int h, int depth) {
        int d = Math.max(1, depth);
        int[] out = new int[pix.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int n = pix[Math.min(h - 1, y + d) * w + Math.min(w - 1, x + d)];
                int v = gray(pix[y * w + x]) - gray(n) + 128;
                out[y * w + x] = rgb(v, v, v);
            }
        }
        return out;
    }

    /**
     * Pencil sketch: gray, then colour-dodged with its blurred negative.
     */
    public int[] sketchFilter(int[] pix, int w, int h) {
        int[] gray = new int[pix.length];
        int[] inverted = new int[pix.length];
        for (int i = 0; i < pix.length; i++) {
            int g = gray(pix[i]);
            gray[i] = g;
            inverted[i] = rgb(255 - g, 255 - g, 255 - g);
        }
        int[] blurred = blurringFilter(inverted, w, h, Math.max(2, Math.min(w, h) / 80));
        int[] out = new int[pix.length];
        for (int i = 0; i < pix.length; i++) {
            int b = blue(blurred[i]);
            int v = b >= 255 ? 255 : Math.min(255, gray[i] * 255 / (255 - b));
            out[i] = rgb(v, v, v);
        }
        return out;
    }

    /**
     * Comics: colours cut to four levels per channel, with black outlines where edges are
     * strong.
     */
    public int[] comicsFilter(int[] pix, int w, int h) {
        int[] out = new int[pix.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = pix[y * w + x];
                if (sobelGray(pix, w, h, x, y) > 160) {
                    out[y * w + x] = 0xff000000;
                } else {
                    out[y * w + x] = rgb((red(p) >> 6) * 85, (green(p) >> 6) * 85,
                            (blue(p) >> 6) * 85);
                }
            }
        }
        return out;
    }

    private static int sobelGray(int[] pix, int w, int h, int x, int y) {
        int gx = 0, gy = 0;
        for (int j = -1; j <= 1; j++) {
            for (int i = -1; i <= 1; i++) {
                int sx = Math.max(0, Math.min(w - 1, x + i));
                int sy = Math.max(0, Math.min(h - 1, y + j));
                int v = gray(pix[sy * w + sx]);
                gx += v * i * (j == 0 ? 2 : 1);
                gy += v * j * (i == 0 ? 2 : 1);
            }
        }
        return (int) Math.sqrt(gx * gx + gy * gy);
    }

    /**
     * Pointillism: on a white ground, each cell of the grid gets a round dot of its mean colour.
     */
    public int[] pointillismFilter(int[] pix, int w, int h) {
        int cell = Math.max(3, Math.min(w, h) / 60);
        int[] out = new int[pix.length];
        java.util.Arrays.fill(out, 0xffffffff);
        float radius = cell * 0.6f;
        for (int by = 0; by < h; by += cell) {
            for (int bx = 0; bx < w; bx += cell) {
                int ex = Math.min(w, bx + cell), ey = Math.min(h, by + cell);
                int c = meanColor(pix, w, bx, by, ex, ey);
                float cx = bx + cell / 2f, cy = by + cell / 2f;
                for (int j = Math.max(0, (int) (cy - radius)); j < Math.min(h, cy + radius); j++) {
                    for (int i = Math.max(0, (int) (cx - radius)); i < Math.min(w, cx + radius);
                            i++) {
                        float dx = i + 0.5f - cx, dy = j + 0.5f - cy;
                        if (dx * dx + dy * dy <= radius * radius) out[j * w + i] = c;
                    }
                }
            }
        }
        return out;
    }

    /**
     * Snow: white flakes of 1 to 3 pixels radius at fixed pseudo-random places (the same image
     * size always gives the same flakes), blended over the photo.
     */
    public int[] snowFilter(int[] pix, int w, int h) {
        int[] out = pix.clone();
        java.util.Random random = new java.util.Random(w * 31L + h);
        int flakes = Math.max(1, w * h / 300);
        for (int f = 0; f < flakes; f++) {
            int fx = random.nextInt(Math.max(1, w));
            int fy = random.nextInt(Math.max(1, h));
            int radius = 1 + random.nextInt(3);
            float alpha = 0.6f + random.nextFloat() * 0.4f;
            for (int j = Math.max(0, fy - radius); j <= Math.min(h - 1, fy + radius); j++) {
                for (int i = Math.max(0, fx - radius); i <= Math.min(w - 1, fx + radius); i++) {
                    int dx = i - fx, dy = j - fy;
                    if (dx * dx + dy * dy > radius * radius) continue;
                    int p = out[j * w + i];
                    out[j * w + i] = rgb(red(p) + (255 - red(p)) * alpha,
                            green(p) + (255 - green(p)) * alpha,
                            blue(p) + (255 - blue(p)) * alpha);
                }
            }
        }
        return out;
    }

    // ---------------------------------------------------------------------------------------
    // Face retouching (plain-Java stand-ins for the vendor face library)
    // ---------------------------------------------------------------------------------------

    /**
     * Skin tone test in YCbCr.
     */
    static boolean isSkin(int p) {
        int r = red(p), g = green(p), b = blue(p);
        float cb = 128 - 0.168736f * r - 0.331264f * g + 0.5f * b;
        float cr = 128 + 0.5f * r - 0.418688f * g - 0.081312f * b;
        return cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173;
    }

    /**
     * Bounding box of the skin-toned pixels, taken as the face; the middle half of the image
     * when fewer than 2% of the pixels are skin.
     */
    public Rect findFace(int[] pix, int w, int h) {
        int left = w, top = h, right = -1, bottom = -1, n = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (isSkin(pix[y * w + x])) {
                    n++;
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (n < pix.length / 50 || right - left < 4 || bottom - top < 4) {
            return new Rect(w / 4, h / 4, w - w / 4, h - h / 4);
        }
        return new Rect(left, top, right + 1, bottom + 1);
    }

    /**
     * Smooths skin: skin-toned pixels are mixed with their blur by strength (0 to 1) and
     * slightly brightened; other pixels keep their colour.
     */
    public int[] skinSoftenFilter(int[] pix, int w, int h, float strength) {
        int[] blurred = blurringFilter(pix, w, h, Math.max(1, Math.min(w, h) / 100));
        int[] out = pix.clone();
        float s = Math.max(0f, Math.min(1f, strength));
        for (int i = 0; i < pix.length; i++) {
            if (!isSkin(pix[i])) continue;
            int p = pix[i], q = blurred[i];
            float lift = 1 + 0.08f * s;
            out[i] = rgb((red(p) + (red(q) - red(p)) * s) * lift,
                    (green(p) + (green(q) - green(p)) * s) * lift,
                    (blue(p) + (blue(q) - blue(p)) * s) * lift);
        }
        return out;
    }

    /**
     * Magnifies a circle of the given radius around cx, cy: strength 0 keeps it, 1 doubles the
     * middle; the edge of the circle stays in place.
     */
    public int[] bulgeFilter(int[] pix, int w, int h, float cx, float cy, float radius,
            float strength) {
        int[] out = pix.clone();
        if (radius < 1) return out;
        float s = Math.max(0f, Math.min(1f, strength)) * 0.5f;
        for (int y = Math.max(0, (int) (cy - radius)); y < Math.min(h, cy + radius + 1); y++) {
            for (int x = Math.max(0, (int) (cx - radius)); x < Math.min(w, cx + radius + 1); x++) {
                float dx = x - cx, dy = y - cy;
                float d = (float) Math.sqrt(dx * dx + dy * dy) / radius;
                if (d >= 1) continue;
                // Source radius shrinks towards the middle: f = 1 - s * (1 - d)^2.
                float f = 1 - s * (1 - d) * (1 - d);
                int sx = Math.max(0, Math.min(w - 1, Math.round(cx + dx * f)));
                int sy = Math.max(0, Math.min(h - 1, Math.round(cy + dy * f)));
                out[y * w + x] = pix[sy * w + sx];
            }
        }
        return out;
    }

    /**
     * Narrows the lower half of the face box towards its middle line: strength 0 keeps it, 1
     * pulls the sides in by 1/8 of the face width, fading out over the box.
     */
    public int[] slenderFilter(int[] pix, int w, int h, Rect face, float strength) {
        int[] out = pix.clone();
        float s = Math.max(0f, Math.min(1f, strength)) * 0.125f;
        float cx = face.exactCenterX();
        float half = face.width() / 2f;
        int top = face.top + face.height() / 2;
        if (half < 1) return out;
        for (int y = Math.max(0, top); y < Math.min(h, face.bottom); y++) {
            float vy = (float) (y - top) / Math.max(1, face.bottom - top);
            // Strongest at the jaw line (three quarters down), weaker above and below.
            float amount = s * (1 - Math.abs(vy - 0.5f));
            for (int x = Math.max(0, (int) (cx - half * 1.25f)); x < Math.min(w, cx + half * 1.25f);
                    x++) {
                float u = (x - cx) / (half * 1.25f);
                // Output at u reads from further out: u' = u * (1 + amount * (1 - |u|)).
                float su = u * (1 + amount * 4 * (1 - Math.abs(u)));
                int sx = Math.max(0, Math.min(w - 1, Math.round(cx + su * half * 1.25f)));
                out[y * w + x] = pix[y * w + sx];
            }
        }
        return out;
    }
}
