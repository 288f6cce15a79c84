/*
 * Wraps one collage photo in a linear layout. The layout finds its inner image view by the img id,
 * gives it the key passed in as its view id, and sets it up for matrix zoom up to 3x. initLayout
 * starts the image from the sentinel no-transform values. setLayout restores a saved scale and
 * translation. isInitialValue tells whether a transform still holds those sentinels.
 */
package com.teltario.simplecollage.ui;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltario.ephoto.R;

/**
 * Show image view
 */
public class CollageImageLayout extends LinearLayout {
    /**
     * All three sentinels equal Float.MIN_NORMAL, the smallest positive normal float, so
     * isInitialValue can't tell which one matched.
     */
    public static final float NO_SCALE = Float.MIN_NORMAL;
    public static final float NO_TRANSLATE_X = Float.MIN_NORMAL;
    public static final float NO_TRANSLATE_Y = Float.MIN_NORMAL;
    private static final String TAG = "CollageImageLayout";
    private int mId;
    protected final Handler mHandler;

    /**
     * These hex strings of the sentinels are computed once and are what isInitialValue compares
     * against.
     */
    private static final String mDefaultTx = Float.toHexString(NO_TRANSLATE_X);
    private static final String mDefaultTy = Float.toHexString(NO_TRANSLATE_Y);
    private static final String mDefaultS = Float.toHexString(NO_SCALE);

    public CollageImageLayout(Context context, Handler handler, int key) {
        super(context);
        mHandler = handler;
        mId = key;
    }

    public void initLayout() {
        CollageImageView image = (CollageImageView) findViewById(R.id.img);
        image.setId(mId);
        image.resetMatrix(true);
        image.setScaleType(ImageView.ScaleType.MATRIX);
        image.setVisibility(View.VISIBLE);
        image.setMaxZoom(3.0f);
        image.setMatrixValue(true, NO_SCALE, new PointF(NO_TRANSLATE_X,
                NO_TRANSLATE_Y));
    }

    public void setLayout(float saveScale, PointF pt, float finalScale) {
        CollageImageView image = (CollageImageView) findViewById(R.id.img);
        image.setId(mId);
        image.resetMatrix(true);
        image.setScaleType(ImageView.ScaleType.MATRIX);
        image.setVisibility(View.VISIBLE);
        image.setMaxZoom(3.0f);
        image.setMatrixValue(false, saveScale, pt);
        image.setSaveScaleValue(finalScale);
    }

    /**
     * Compares hex strings, so a value matches only when it has exactly the sentinel's bits. A
     * null scale counts as a match. For example, tx = ty = MIN_NORMAL with a null scale returns
     * true, while tx = 0 returns false.
     */
    protected static boolean isInitialValue(float tx, float ty, Float scale) {
        String currentTx = Float.toHexString(tx);
        String currentTy = Float.toHexString(ty);
        String currentS = null;
        if (scale != null) {
            currentS = Float.toHexString(scale);
        } else {
            currentS = mDefaultS;
        }
        return currentTx.equals(mDefaultTx) && currentTy.equals(mDefaultTy)
                && currentS.equals(mDefaultS);
    }

    public void setCornerRadius(int blockCorner) {
        CollageImageView imageView = (CollageImageView) findViewById(R.id.img);
        // initLayout and setLayout replace the img id with mId, so after either has run, the image
        // is found by mId instead.
        if (imageView == null) {
            imageView = (CollageImageView) findViewById(mId);
        }
        imageView.setCornerRadius(blockCorner);
        imageView.invalidate();
    }
}
