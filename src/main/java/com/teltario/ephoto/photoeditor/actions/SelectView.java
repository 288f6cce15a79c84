package com.teltario.ephoto.photoeditor.actions;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.teltario.ephoto.R;

/**
 * Rectangular selection overlay. selectBounds holds the selection as fractions of the photo, from
 * 0 to 1; dragging an edge moves it, dragging inside moves the whole rectangle.
 */
public class SelectView extends FullscreenToolView {

    public interface OnSelectChangeListener {
        public void onSelectChanged(RectF selectBounds, boolean fromUser);
    }

    private static final int SHADOW_ALPHA = 160;
    private static final int MOVE_LEFT = 1;
    private static final int MOVE_TOP = 2;
    private static final int MOVE_RIGHT = 4;
    private static final int MOVE_BOTTOM = 8;
    private static final int MOVE_BLOCK = 16;
    private static final int TOUCH_TOLERANCE = 25;
    private static final int MIN_SELECT_WIDTH_HEIGHT = 2;

    private final RectF selectBounds = new RectF(0, 0, 1, 1);
    private final Paint borderPaint = new Paint();
    private final Paint shadowPaint = new Paint();
    private final Drawable selectIndicator;
    private final int indicatorSize;
    private OnSelectChangeListener listener;
    private int movingEdges;
    private float lastX;
    private float lastY;

    public SelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = context.getResources();
        selectIndicator = res.getDrawable(R.drawable.camera_crop_holo);
        indicatorSize = (int) res.getDimension(R.dimen.crop_indicator_size);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(res.getColor(R.color.opaque_cyan));
        borderPaint.setStrokeWidth(2.0f);
        shadowPaint.setARGB(SHADOW_ALPHA, 0, 0, 0);
    }

    public void setOnSelectChangeListener(OnSelectChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the selection (fractions of the photo); the listener hears it with fromUser false.
     */
    public void setSelectBounds(RectF bounds) {
        selectBounds.set(bounds);
        refresh(false);
    }

    public RectF getSelectBounds() {
        return new RectF(selectBounds);
    }

    private void refresh(boolean fromUser) {
        if (listener != null) {
            listener.onSelectChanged(new RectF(selectBounds), fromUser);
        }
        invalidate();
    }

    private RectF getSelectBoundsDisplayed() {
        float width = displayBounds.width();
        float height = displayBounds.height();
        RectF selected = new RectF(selectBounds.left * width, selectBounds.top * height,
                selectBounds.right * width, selectBounds.bottom * height);
        selected.offset(displayBounds.left, displayBounds.top);
        return selected;
    }

    private void detectMovingEdges(float x, float y) {
        RectF r = getSelectBoundsDisplayed();
        movingEdges = 0;
        if (Math.abs(x - r.left) <= TOUCH_TOLERANCE && Math.abs(x - r.left) < Math.abs(x - r.right)) {
            movingEdges |= MOVE_LEFT;
        } else if (Math.abs(x - r.right) <= TOUCH_TOLERANCE) {
            movingEdges |= MOVE_RIGHT;
        }
        if (Math.abs(y - r.top) <= TOUCH_TOLERANCE && Math.abs(y - r.top) < Math.abs(y - r.bottom)) {
            movingEdges |= MOVE_TOP;
        } else if (Math.abs(y - r.bottom) <= TOUCH_TOLERANCE) {
            movingEdges |= MOVE_BOTTOM;
        }
        if (movingEdges == 0 && r.contains(x, y)) {
            movingEdges = MOVE_BLOCK;
        }
        invalidate();
    }

    private void moveEdges(float byX, float byY) {
        RectF m = getSelectBoundsDisplayed();
        if (movingEdges == MOVE_BLOCK) {
            float dx = byX > 0 ? Math.min(displayBounds.right - m.right, byX)
                    : Math.max(displayBounds.left - m.left, byX);
            float dy = byY > 0 ? Math.min(displayBounds.bottom - m.bottom, byY)
                    : Math.max(displayBounds.top - m.top, byY);
            m.offset(dx, dy);
        } else {
            float minWidth = displayBounds.width() * MIN_SELECT_WIDTH_HEIGHT / getPhotoWidth();
            float minHeight = displayBounds.height() * MIN_SELECT_WIDTH_HEIGHT / getPhotoHeight();
            if ((movingEdges & MOVE_LEFT) != 0) {
                m.left = Math.min(m.left + byX, m.right - minWidth);
            }
            if ((movingEdges & MOVE_TOP) != 0) {
                m.top = Math.min(m.top + byY, m.bottom - minHeight);
            }
            if ((movingEdges & MOVE_RIGHT) != 0) {
                m.right = Math.max(m.right + byX, m.left + minWidth);
            }
            if ((movingEdges & MOVE_BOTTOM) != 0) {
                m.bottom = Math.max(m.bottom + byY, m.top + minHeight);
            }
            m.intersect(displayBounds);
        }
        mapPhotoRect(m, selectBounds);
        refresh(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (!isEnabled()) {
            return true;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                detectMovingEdges(x, y);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (movingEdges != 0) {
                    moveEdges(x - lastX, y - lastY);
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                movingEdges = 0;
                invalidate();
                break;
        }
        return true;
    }

    private void drawIndicator(Canvas canvas, float x, float y) {
        int left = (int) x - indicatorSize / 2;
        int top = (int) y - indicatorSize / 2;
        selectIndicator.setBounds(left, top, left + indicatorSize, top + indicatorSize);
        selectIndicator.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF r = getSelectBoundsDisplayed();
        // Darken the photo outside the selection.
        canvas.drawRect(displayBounds.left, displayBounds.top, displayBounds.right, r.top,
                shadowPaint);
        canvas.drawRect(displayBounds.left, r.bottom, displayBounds.right, displayBounds.bottom,
                shadowPaint);
        canvas.drawRect(displayBounds.left, r.top, r.left, r.bottom, shadowPaint);
        canvas.drawRect(r.right, r.top, displayBounds.right, r.bottom, shadowPaint);
        canvas.drawRect(r, borderPaint);
        boolean showIndicator = movingEdges == 0;
        if ((movingEdges & MOVE_TOP) != 0 || showIndicator) drawIndicator(canvas, r.centerX(), r.top);
        if ((movingEdges & MOVE_BOTTOM) != 0 || showIndicator) drawIndicator(canvas, r.centerX(), r.bottom);
        if ((movingEdges & MOVE_LEFT) != 0 || showIndicator) drawIndicator(canvas, r.left, r.centerY());
        if ((movingEdges & MOVE_RIGHT) != 0 || showIndicator) drawIndicator(canvas, r.right, r.centerY());
    }
}
