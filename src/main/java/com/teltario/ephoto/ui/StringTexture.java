/*
 * One-line text texture. The static newInstance methods build a TextPaint from the size, colour,
 * bold and shadow choices, optionally ellipsize the text, and measure it to fix the texture size.
 * onGetBitmap later paints the text into an ARGB_8888 bitmap of that size, and onFreeBitmap
 * recycles it unless inFinalizer() is true.
 */
package com.teltario.ephoto.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

/**
 * A texture showing one line of text, sized to the text's measured width and font height.
 */
public class StringTexture extends UploadedTexture {
    private final String mText;
    private final TextPaint mPaint;
    private final FontMetricsInt mMetrics;

    protected StringTexture(String text, TextPaint paint, FontMetricsInt metrics,
            int width, int height) {
        mText = text;
        mPaint = paint;
        mMetrics = metrics;
        setOpaque(false);
        setSize(width, height);
    }

    /**
     * Anti-aliased paint of the given size and colour, which every factory builds on.
     */
    public static TextPaint getDefaultPaint(float textSize, int color) {
        TextPaint paint = new TextPaint();
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setColor(color);
        return paint;
    }

    public static StringTexture newInstance(String text, float textSize, int color) {
        return newInstance(text, getDefaultPaint(textSize, color));
    }

    public static StringTexture newInstance(String text, float textSize, int color,
            boolean isBold) {
        TextPaint paint = getDefaultPaint(textSize, color);
        if (isBold) paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        return newInstance(text, paint);
    }

    public static StringTexture newInstance(String text, float textSize, int color,
            float lengthLimit, boolean isBold) {
        return newInstance(text, textSize, color, lengthLimit, isBold, false);
    }

    /**
     * The text is cut with an ellipsis to fit lengthLimit pixels; withShadow draws a dark shadow
     * under it.
     */
    public static StringTexture newInstance(String text, float textSize, int color,
            float lengthLimit, boolean isBold, boolean withShadow) {
        TextPaint paint = getDefaultPaint(textSize, color);
        if (isBold) paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // Black shadow of radius 2 with no offset, so it surrounds the glyphs evenly.
        if (withShadow) paint.setShadowLayer(2f, 0f, 0f, 0xff000000);
        // A limit of 0 or less leaves the text whole.
        if (lengthLimit > 0) {
            text = TextUtils.ellipsize(text, paint, lengthLimit,
                    TextUtils.TruncateAt.END).toString();
        }
        return newInstance(text, paint);
    }

    public static StringTexture newInstance(String text, TextPaint paint) {
        FontMetricsInt metrics = paint.getFontMetricsInt();
        int width = (int) Math.ceil(paint.measureText(text));
        // Height spans the font's top-to-bottom metrics, not the string's own glyphs. For example,
        // top -14 and bottom 4 give 18 pixels for any string.
        int height = metrics.bottom - metrics.top;
        // A texture needs at least one pixel each way.
        if (width <= 0) width = 1;
        if (height <= 0) height = 1;
        return new StringTexture(text, paint, metrics, width, height);
    }

    @Override
    protected Bitmap onGetBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Ascent is negative, so this moves the baseline down. For example, an ascent of -12 puts
        // the baseline at y 12, which keeps the upper part of the text inside the bitmap.
        canvas.translate(0, -mMetrics.ascent);
        canvas.drawText(mText, 0, 0, mPaint);
        return bitmap;
    }

    @Override
    protected void onFreeBitmap(Bitmap bitmap) {
        if (!inFinalizer()) bitmap.recycle();
    }
}
