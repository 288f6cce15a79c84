/*
 * Draws the selection of SelectRoundView as a rectangle: the overridden shadow hook darkens the
 * display area around it and then outlines it, using paints set up once in the constructor.
 */
package com.teltario.ephoto.photoeditor.actions;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.teltario.ephoto.R;

/**
 * Rectangular selection overlay: SelectRoundView's selection, handles and dragging, with the
 * selection drawn as a rectangle and the photo outside it darkened.
 */
public class SelectView extends SelectRoundView {

    /**
     * Alpha out of 255, so the black shadow hides about 63% (160/255) of the photo.
     */
    private static final int SHADOW_ALPHA = 160;

    private final Paint borderPaint = new Paint();
    private final Paint shadowPaint = new Paint();

    public SelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(context.getResources().getColor(R.color.opaque_cyan));
        borderPaint.setStrokeWidth(2.0f);
        shadowPaint.setARGB(SHADOW_ALPHA, 0, 0, 0);
    }

    @Override
    protected void drawShadowOval(Canvas canvas, RectF r) {
        // The side bands further down span only r.top to r.bottom, so no area is darkened twice.
        canvas.drawRect(displayBounds.left, displayBounds.top, displayBounds.right, r.top,
                shadowPaint);
        canvas.drawRect(displayBounds.left, r.bottom, displayBounds.right, displayBounds.bottom,
                shadowPaint);
        canvas.drawRect(displayBounds.left, r.top, r.left, r.bottom, shadowPaint);
        canvas.drawRect(r.right, r.top, displayBounds.right, r.bottom, shadowPaint);
        // The border is drawn last so the shadow does not dim its outer half.
        canvas.drawRect(r, borderPaint);
    }
}
