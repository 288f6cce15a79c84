/*
 * Linear layout that holds the stamp image view and prepares it for use. initLayout finds the
 * child and puts it into matrix mode, caps zoom at three times the fitted size, and snaps the
 * image back to its fitted, centred position.
 */
package com.teltario.ephoto.stamp;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltario.ephoto.R;

public class StampImageLayout extends LinearLayout{

    protected final Handler mHandler;
    private final static String mDefaultTx = Float.toHexString(1.1754944e-38f);
    private final static String mDefaultTy = Float.toHexString(1.1754944e-38f);
    private final static String mDefaultS = Float.toHexString(1.1754944e-38f);

    public StampImageLayout(Context context, Handler handler) {
        super(context);
        mHandler = handler;
    }

    /**
     * The child with id stamp_image_view must already be inside this layout. Otherwise the lookup
     * yields null and the calls that follow throw.
     */
    public void initLayout(){
        StampImageView imageview = (StampImageView)this.findViewById(R.id.stamp_image_view);

        // Flags the matrix to be cleared on the next layout pass. The true flag passed to
        // setMatrixValue below reverts the view immediately.
        imageview.resetMatrix(true);
        imageview.setScaleType(ImageView.ScaleType.MATRIX);
        imageview.setVisibility(View.VISIBLE);
        imageview.setMaxZoom(3.0f);
        imageview.setMatrixValue(true, 1.1754944e-38f, new PointF(1.1754944e-38f, 1.1754944e-38f));
    }
}
