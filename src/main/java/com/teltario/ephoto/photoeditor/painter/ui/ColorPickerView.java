/*
 * Draws a palette bitmap with a white circle at a chosen point and turns that point into a color
 * for the listener set through setListenser. Touches and restorePalette both move the point,
 * report its color and request a redraw. Each draw clamps the point, reports the color again and
 * draws the marker. The listener must be set before the view first draws or is touched.
 */
package com.teltario.ephoto.photoeditor.painter.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.teltario.ephoto.R;
import com.teltario.ephoto.photoeditor.painter.PainterActivity;

public class ColorPickerView extends View {
    /**
     * Marker position in view pixels; the constructor replaces these starting values with a point
     * derived from the palette size.
     */
    float x = 10, y = 10;
    private Paint mPaint;

    Bitmap paletteBitmap;
    Shader mShader;
    PainterActivity.OnColorChangedListener mlistener;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(2);

        paletteBitmap = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.asus_photoeditor_drawingtool_palette_ic_002);

        // For a 200 by 100 bitmap the marker starts at (100, 75), which GetColor turns into hue
        // 180, full saturation and half brightness.
        x = (paletteBitmap.getWidth() / 2);
        y = (paletteBitmap.getHeight()) * 3 / 4;
    }

    public void setListenser(PainterActivity.OnColorChangedListener listener) {
        mlistener = listener;
    }

    protected void onDraw(Canvas canvas) {

        paletteBitmap = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.asus_photoeditor_drawingtool_palette_ic_002);

        canvas.drawBitmap(paletteBitmap, 0, 0, mPaint);
        // Touches store raw coordinates, so this is where a point outside the palette is pulled
        // back onto it before the marker is drawn.
        if (x < 0) {
            x = 0;
        } else if (x > paletteBitmap.getWidth()) {
            x = paletteBitmap.getWidth();
        }

        if (y < 0) {
            y = 0;
        } else if (y > paletteBitmap.getHeight()) {
            y = paletteBitmap.getHeight() - 1;
        }

        mlistener.colorChanged(GetColor(x, y));
        postInvalidate();
        canvas.drawCircle(x, y, 7, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        x = event.getX();
        y = event.getY();
        // Saving the raw point lets restorePalette put the marker back at the same place later.
        PainterActivity.mRecordBeforeRotation.setpalette_color_x(x);
        PainterActivity.mRecordBeforeRotation.setpalette_color_y(y);
        mlistener.colorChanged(GetColor(x, y));
        postInvalidate();
        return super.onTouchEvent(event);
    }

    public void restorePalette() {
        x = PainterActivity.mRecordBeforeRotation.getpalette_color_x();
        y = PainterActivity.mRecordBeforeRotation.getpalette_color_y();
        mlistener.colorChanged(GetColor(x, y));
        postInvalidate();
    }

    /**
     * Computes the color at a palette position: the upper half varies the
     * saturation, the lower half the brightness, the horizontal position the hue.
     */
    private int GetColor(float x, float y) {

        // Saturation climbs from 0 at the top to 1 at the middle, and brightness drops from 1 at
        // the middle to 0 at the bottom; with height 100, y 25 gives s 0.5 and v 1.
        float s = 1;
        float v = 1;

        if (y < 0) {
            s = 0;
        } else if (y < (paletteBitmap.getHeight() / 2)) {
            s = y / (paletteBitmap.getHeight() / 2);
        } else if (y < paletteBitmap.getHeight()) {
            v = (paletteBitmap.getHeight() - y) / (paletteBitmap.getHeight() / 2);

        } else if (y > paletteBitmap.getHeight()) {
            v = 0;
        }
        return Color.HSVToColor(new float[] {
                pointToHue(x), s, v
        });

    }

    /**
     * Maps a horizontal palette position to a hue in degrees.
     */
    private float pointToHue(float x) {
        float clampedX;

        if (x < 0) {
            clampedX = 0;
        } else if (x > paletteBitmap.getWidth()) {
            clampedX = paletteBitmap.getWidth();
        } else {
            clampedX = x;
        }

        // Width minus translatedX is clampedX, so hue equals clampedX * 360 / width: 0 at the left
        // edge, 360 at the right, 90 at x 50 of width 200.
        float translatedX = paletteBitmap.getWidth() - clampedX;
        float hue = ((float) 360) - (translatedX * ((float) 360)) / paletteBitmap.getWidth();
        return hue;
    }
}
