/*
 * Records one undoable drawing step. A pen step holds a bitmap, with or without a position; an
 * eraser step holds a path or a single tap point, plus its paint. Each step also keeps the
 * DrawingState it was recorded under. draw picks eraserDraw or penDraw from mPaintType, and both
 * divide sizes and coordinates by the ratio PainterUtil.getShrinkInfo returns for the current and
 * recorded states. CommandManager.checkUndo calls mergeBitmap on the first stack entry to paint
 * the second entry's data into its bitmap. The setters copy the Paint, Path and point they are
 * given.
 */
package com.teltario.ephoto.photoeditor.painter.manager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Parcel;
import android.os.Parcelable;

import com.teltario.ephoto.photoeditor.painter.util.PainterUtil;

public class DrawingPath implements Parcelable {

    private static final String TAG = "DrawingPath";
    private static final boolean DBG_TAG = true;

    /**
     * Pen content. penDraw and mergeBitmap both need it non-null, and after removeBitmap recycles
     * it, it can no longer be drawn.
     */
    public Bitmap mBitmap = null;
    /**
     * Where a pen bitmap is placed or where an eraser tap landed; when null, penDraw draws the
     * bitmap at the origin.
     */
    public PointF mPointF = null;
    /**
     * true routes draw to penDraw, false to eraserDraw.
     */
    public boolean mPaintType = true;
    public Path mEraserPath = null;
    public Paint mEraserPaint = null;
    /**
     * Only used by penDraw when mPointF is null: the bitmap is then drawn with mEraserPaint
     * instead of the work paint.
     */
    public boolean mClearAll = false;

    /**
     * Compared with the current state to derive the scale ratio, so a step recorded at one canvas
     * size can be replayed at another.
     */
    public DrawingState mDrawingState = null;

    public static final Creator<DrawingPath> CREATOR = new Parcelable.Creator<DrawingPath>() {

        @Override
        public DrawingPath createFromParcel(Parcel source) {
            return null;
        }

        @Override
        public DrawingPath[] newArray(int size) {
            return new DrawingPath[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    //SET clear flag
    public void setClearAll(boolean flg){
        mClearAll=flg;
    }

    //SET eraser Paint Setting
    public void  setEraserPaint(Paint EPaint) {
        // Copied so later changes to the caller's paint do not alter this recorded step.
        mEraserPaint = new Paint(EPaint);
    }

    //SET eraser Path Setting
    public void setEraserPath(Path ePath, DrawingState currentDrawingState) {
        mEraserPath = new Path(ePath);
        mDrawingState = currentDrawingState;
    }

    //SET eraser One Click Setting
    public void setEraserOneClickPos(PointF PointF, DrawingState currentDrawingState) {
        mPointF = new PointF(PointF.x,PointF.y);
        mDrawingState = currentDrawingState;
    }

    //SET PenType
    public void setPenType(boolean type) {
        mPaintType= type;
    }

    //SET Bitmap without start position
    public void setBitmap(Bitmap b, DrawingState currentDrawingState) {
        // DENSITY_NONE stops the framework from density-scaling the bitmap when drawn, so only the
        // shrink ratio changes its size.
        b.setDensity(Bitmap.DENSITY_NONE);

        mBitmap = Bitmap.createBitmap(b);

        mBitmap.setDensity(Bitmap.DENSITY_NONE);

        mDrawingState = currentDrawingState;
    }

    //SET Bitmap with start position
    public void setBitmap(Bitmap b,PointF pentPointF, DrawingState currentDrawingState) {

        b.setDensity(Bitmap.DENSITY_NONE);
        mBitmap = Bitmap.createBitmap(b);
        mBitmap.setDensity(Bitmap.DENSITY_NONE);
        mPointF = new PointF(pentPointF.x,pentPointF.y);
        mDrawingState = currentDrawingState;
    }

    public void removeBitmap() {
        if (mBitmap != null)
            mBitmap.recycle();

        // The field still points at the recycled bitmap, so this step must not be drawn or merged
        // afterwards.
        System.gc();
    }

    //draw method
    public void draw(Canvas mCacheCanvas, Paint mWorkPaint,DrawingState currentDrawingState) {
        if (mPaintType == false)
            eraserDraw(mCacheCanvas, mWorkPaint, currentDrawingState);
        else
            penDraw(mCacheCanvas, mWorkPaint, currentDrawingState);
    }

    //eraser get paint & path to redraw
    public void eraserDraw(Canvas mCacheCanvas, Paint mWorkPaint,DrawingState currentDrawingState) {

        // Every size below is divided by this ratio: at 2, a 20px stroke becomes 10px and a point
        // at (100, 60) lands at (50, 30).
        float shrinkRation =
                PainterUtil.getShrinkInfo(currentDrawingState, mDrawingState);

        PathMeasure eraserPathMeasure = new PathMeasure(mEraserPath, false);

        Paint tempPaint = new Paint(mEraserPaint);

        tempPaint.setStrokeWidth((mEraserPaint.getStrokeWidth()) / shrinkRation);

        // A zero-length path means the eraser was a tap, so only a point at mPointF is drawn; this
        // needs setEraserOneClickPos to have run.
        if (eraserPathMeasure.getLength() == 0) {
            mCacheCanvas.drawPoint(mPointF.x / shrinkRation,
                    mPointF.y / shrinkRation, tempPaint);

        } else {
            Path tempPath = new Path();

            Matrix eraserTransMatrix = new Matrix();
            eraserTransMatrix.postScale(1f / shrinkRation, 1f / shrinkRation);

            // Transforms into a new path so the stored one stays in recorded coordinates for later
            // redraws.
            mEraserPath.transform(eraserTransMatrix, tempPath);

            mCacheCanvas.drawPath(tempPath, tempPaint);
            eraserTransMatrix.reset();
            tempPath.close();

        }

        tempPaint.reset();

    }

    //pen get bitmap and draw it
    public void penDraw(Canvas mCacheCanvas, Paint mWorkPaint,DrawingState currentDrawingState) {

        float shrinkRation = PainterUtil.getShrinkInfo(currentDrawingState,
                mDrawingState);

        //set density
        mBitmap.setDensity(Bitmap.DENSITY_NONE);

        // Positioned bitmap: SRC mode replaces the canvas pixels under it, alpha included. At
        // ratio 2, a 200x100 bitmap at (40, 20) is drawn as 100x50 at (20, 10).
        if (mPointF != null) {
            Paint paint = new Paint(mWorkPaint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            mBitmap.setDensity(Bitmap.DENSITY_NONE);
            mCacheCanvas.drawBitmap(Bitmap.createScaledBitmap(mBitmap, (int) (mBitmap
                                    .getWidth() / shrinkRation), (int) (mBitmap.getHeight() / shrinkRation),
                            true), mPointF.x / shrinkRation, mPointF.y / shrinkRation,
                    paint);

            // Returns early so the clear-all paint choice below never applies to a positioned
            // bitmap.
            return;
        }

        Paint paint;
        if (mClearAll) {
            paint= new Paint(mEraserPaint);
        }
        else {
            paint= new Paint(mWorkPaint);
        }

        // At a ratio of exactly 1, the stored bitmap is drawn directly without building a scaled
        // copy.
        if (shrinkRation != 1) {
            mCacheCanvas.drawBitmap(
                    Bitmap.createScaledBitmap(mBitmap, (int)(mBitmap
                            .getWidth() / shrinkRation), (int)(mBitmap.getHeight() / shrinkRation),
                            true), 0,
                    0, paint);

        } else {

            mCacheCanvas.drawBitmap(mBitmap, 0, 0, paint);
        }

    }


    //merge four different condition to merge path or bitmap
    public void mergeBitmap(Bitmap bitmap2, PointF bitmap2PointF,
                            Path erasePath, Paint eraserPaint, boolean paintType, DrawingState mSavedState,
                            DrawingState mergedDrawingState) {

        // The ratio is taken between this step's saved state and the merged step's state, so the
        // merged content is resized to this bitmap's scale.
        float shrinkRation = PainterUtil.getShrinkInfo(mSavedState,
                mergedDrawingState);



        Canvas tempCanvas = new Canvas();
        Paint tempPaint = new Paint();

        mBitmap.setDensity(Bitmap.DENSITY_NONE);
        // Draws straight into mBitmap, so it must be a mutable bitmap; the merged step's content
        // becomes part of this step.
        tempCanvas.setBitmap(mBitmap);
        tempPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

        // Pen merge: bitmap2 must be non-null. With no position it is drawn at the origin,
        // replacing pixels through SRC mode.
        if (paintType != false) {
            bitmap2.setDensity(Bitmap.DENSITY_NONE);

            if (bitmap2PointF == null)
                tempCanvas.drawBitmap(
                        Bitmap.createScaledBitmap(bitmap2, (int)(bitmap2
                                .getWidth() / shrinkRation), (int)(bitmap2.getHeight() / shrinkRation),
                                true), 0,
                        0, tempPaint);
            else
                tempCanvas.drawBitmap(
                        Bitmap.createScaledBitmap(bitmap2, (int)(bitmap2
                                .getWidth() / shrinkRation), (int)(bitmap2.getHeight() / shrinkRation),
                                true), bitmap2PointF.x / shrinkRation,
                        bitmap2PointF.y / shrinkRation,
                        tempPaint);

        } else {

            // Eraser merge needs eraserPaint. When erasePath is null, bitmap2PointF must hold the
            // tap point.
            Paint tmpPaint = new Paint(eraserPaint);
            tmpPaint.setStrokeWidth((eraserPaint.getStrokeWidth()) / shrinkRation);

            if (erasePath == null) {
                tempCanvas.drawPoint(bitmap2PointF.x / shrinkRation,
                        bitmap2PointF.y / shrinkRation, tmpPaint);
            } else {
                Path tempPath = new Path();

                Matrix eraserTransMatrix = new Matrix();
                eraserTransMatrix.postScale(1f / shrinkRation, 1f / shrinkRation);

                erasePath.transform(eraserTransMatrix, tempPath);

                tempCanvas.drawPath(tempPath, tmpPaint);

                tempPath.close();

                eraserTransMatrix.reset();
            }

            tempPaint.reset();
        }

    }

}
