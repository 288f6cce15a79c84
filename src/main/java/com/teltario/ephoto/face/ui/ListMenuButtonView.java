/*
 * A row lays itself out at once across the given width at the given top, then on each render
 * paints its background over its full bounds and the label inset by a margin from resources.
 * Touches go through a gesture detector that calls the listener on a single tap and redraws.
 * setString swaps the label and relayout moves or resizes the row.
 */
package com.teltario.ephoto.face.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.AbstractEPhotoActivity;
import com.teltario.ephoto.ui.GLCanvas;
import com.teltario.ephoto.ui.GLView;
import com.teltario.ephoto.ui.StringTexture;
import com.teltario.ephoto.ui.Texture;

/**
 * One row of the face list menus: a background filling the row, a label at the left, centred
 * vertically, and a tap listener (dividers are rows without listener).
 */
public class ListMenuButtonView extends GLView {

    public interface Listener {
        public void onSingleTapUp();
    }

    private final Texture mBackground;
    private StringTexture mString;
    private final Listener mListener;
    private final GestureDetector mGestureDetector;
    private final int mLeftMargin;

    public ListMenuButtonView(AbstractEPhotoActivity activity, Texture background,
            StringTexture string, int top, int width, int height, Listener listener) {
        mBackground = background;
        mString = string;
        mListener = listener;
        mLeftMargin = activity.getResources().getDimensionPixelSize(
                R.dimen.ephoto_main_context_menu_text_margin);
        // onSingleTapUp returns false, but onTouch always returns true, so the row consumes every
        // touch, even a divider with no listener.
        mGestureDetector = new GestureDetector(activity.getAndroidContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        if (mListener != null) {
                            mListener.onSingleTapUp();
                            invalidate();
                        }
                        return false;
                    }
                });
        // Laid out in the constructor, so the row has bounds before it is added; x is always 0, so
        // rows stack vertically in their parent.
        relayout(top, width, height);
    }

    public void setString(StringTexture string) {
        mString = string;
        invalidate();
    }

    public void relayout(int top, int width, int height) {
        layout(0, top, width, top + height);
    }

    @Override
    protected void render(GLCanvas canvas) {
        mBackground.draw(canvas, 0, 0, getWidth(), getHeight());
        // A missing or zero-width label is skipped. A label 20 high in a row 60 high is drawn at y
        // = (60 - 20) / 2 = 20.
        if (mString != null && mString.getWidth() > 0) {
            mString.draw(canvas, mLeftMargin, (getHeight() - mString.getHeight()) / 2);
        }
        super.render(canvas);
    }

    @Override
    protected boolean onTouch(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        return true;
    }
}
