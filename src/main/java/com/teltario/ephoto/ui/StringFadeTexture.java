/*
 * Builds a text texture the way StringTexture does, bold and ellipsized as requested, and records
 * its creation time. It then draws itself with an alpha that FadeTiming gives for the time elapsed
 * since creation.
 */
package com.teltario.ephoto.ui;

import android.graphics.Paint.FontMetricsInt;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.TextPaint;
import android.text.TextUtils;

/**
 * A string texture that shows for a moment after it is made and then fades out (the fast-scroll
 * index). The background drawn behind it fades with getElapseTime().
 */
public class StringFadeTexture extends StringTexture {
    /**
     * Taken from uptimeMillis, which never goes backwards, so the elapsed time is never negative.
     */
    private final long mCreateTime = SystemClock.uptimeMillis();

    private StringFadeTexture(String text, TextPaint paint, FontMetricsInt metrics,
            int width, int height) {
        super(text, paint, metrics, width, height);
    }

    public static StringFadeTexture newInstance(String text, float textSize, int color,
            float lengthLimit, boolean isBold) {
        TextPaint paint = getDefaultPaint(textSize, color);
        if (isBold) paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        if (lengthLimit > 0) {
            text = TextUtils.ellipsize(text, paint, lengthLimit,
                    TextUtils.TruncateAt.END).toString();
        }
        FontMetricsInt metrics = paint.getFontMetricsInt();
        // Width and height are kept at 1 pixel or more, as in StringTexture.
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        int height = Math.max(1, metrics.bottom - metrics.top);
        return new StringFadeTexture(text, paint, metrics, width, height);
    }

    public long getElapseTime() {
        return SystemClock.uptimeMillis() - mCreateTime;
    }

    /** False once the fade is over. */
    public boolean isShowing() {
        return FadeTiming.alphaAt(getElapseTime()) > 0f;
    }

    @Override
    public void draw(GLCanvas canvas, int x, int y) {
        // The clock is read on every draw, so each frame uses the current fade alpha. isShowing
        // reads the same value.
        canvas.drawTexture(this, x, y, getWidth(), getHeight(),
                FadeTiming.alphaAt(getElapseTime()));
    }
}
