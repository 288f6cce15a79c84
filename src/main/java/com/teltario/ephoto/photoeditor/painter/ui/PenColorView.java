/*
 * Previews the pen as a horizontal bar in the current color, sized by a thickness level. Position
 * and length come from dimension resources read on every draw, and each setter triggers a redraw.
 */
package com.teltario.ephoto.photoeditor.painter.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.teltario.ephoto.R;

public class PenColorView extends View {
    private float mPaintSize;
    private Paint paint;
    float density = 1;

    public PenColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        mPaintSize = 2;
    }

    protected void onDraw(Canvas canvas) {
        int x = getResources().getDimensionPixelSize(R.dimen.painter_draw_circle_x);
        int y = getResources().getDimensionPixelSize(R.dimen.painter_draw_circle_y);
        int length = getResources().getDimensionPixelSize(R.dimen.painter_draw_line_length);

        // The bar grows upward from y: thickness 4 with y 20 fills from 16 to 20.
        canvas.drawRect(x, y - mPaintSize, x + length, y, paint);
    }

    public void setPenColorPreview(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setDensity(float density) {
        this.density = density;
        invalidate();
    }

    /**
     * Levels 1 to 6 map to 2 to 7 pixels; any other level keeps the current thickness but still
     * redraws.
     */
    public void setPaintSize(int paintSize) {
        switch (paintSize) {
            case 1:
                mPaintSize = 2;
                break;
            case 2:
                mPaintSize = 3;
                break;
            case 3:
                mPaintSize = 4;
                break;
            case 4:
                mPaintSize = 5;
                break;
            case 5:
                mPaintSize = 6;
                break;
            case 6:
                mPaintSize = 7;
                break;
        }
        invalidate();
    }
}
