/*
 * Holds the painter's drawing surface: an offscreen ARGB work bitmap with its own Canvas, painted
 * onto the view in onDraw over a solid background color. Strokes arrive from outside, either as an
 * eraser Path built up through the setEraser methods or as a list of touch points that DrawAction
 * stamps with brush pattern bitmaps loaded by setPenStyle and tinted by setPenColor. After a
 * stroke, addDrawingPath records a DrawingPath in the CommandManager with a bitmap snapshot or
 * eraser path. Undo and redo replay those commands onto the work canvas. The bitmap is rebuilt on
 * each size change, so commands are the lasting record.
 */
package com.teltario.ephoto.photoeditor.painter.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.teltario.ephoto.R;
import com.teltario.ephoto.photoeditor.painter.constant.UIParameter;
import com.teltario.ephoto.photoeditor.painter.manager.CommandManager;
import com.teltario.ephoto.photoeditor.painter.manager.DrawingPath;
import com.teltario.ephoto.photoeditor.painter.util.PainterUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CanvasView extends View {
    private static final String TAG = "Painter.CanvasView";
    private static final boolean DBG_TAG = true;

    public UIParameter mUIParameter = new UIParameter();
    private CommandManager mCommandManager;
    public Bitmap mWorkBitmap;
    public Canvas mWorkCanvas;
    /**
     * Static, so every CanvasView shares them; onSizeChanged sets them and DrawUndoAction and
     * clearCanvas size their fresh bitmaps from them.
     */
    public static int mWorkBitmapWidth, mWorkBitmapHeight;

    private Bitmap mWorkBackground;
    private int mWorkWidth = UIParameter.CANVAS_WIDTH;
    private int mWorkHeight = UIParameter.CANVAS_HEIGHT;
    private Paint mWorkPaint = new Paint();
    private Paint mEraserPaint, mClearAllPaint ;
    /**
     * Brush stamps from setPenStyle: slot 0 alone for a plain pattern pen, slots 0 to 24 when
     * pressure opacity is on, indexed by the rounded pressure value.
     */
    private Bitmap[] mBrushPattern;

    private Random mRandom;

    int count = 0;
    private int mWorkColor;
    private Context mContext;
    private Path mEraserPath;

    private float nowFitX = 0;
    private float nowFitY = 0;

    private Bitmap nowBitmapFromView;
    private Bitmap pattertmp;
    private float phase;
    /**
     * Scratch point reused for every stamped point in DrawAction so the loop allocates no PointF.
     */
    private PointF drawPattern;

    public CanvasView(final Context c) {
        super(c);
        mContext = c;
        mEraserPaint = new Paint();
        mClearAllPaint = new Paint();
        // Must run before initialize, which sizes the first work bitmap from the mWorkWidth and
        // mWorkHeight set here.
        uiParameterInitialize();
        initialize();
    }

    public CanvasView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mEraserPaint = new Paint();
        mClearAllPaint = new Paint();
        uiParameterInitialize();
        initialize();
    }
    
    public CanvasView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mEraserPaint = new Paint();
        mClearAllPaint = new Paint();
        uiParameterInitialize();
        initialize();
    }

    /**
     * Creates the pattern slots, eraser path, a work bitmap at the canvas dimension size with a
     * Canvas bound to it, an empty CommandManager and the seeded Random; the paints must already
     * exist, as the constructors create them first.
     */
    public void initialize() {
    	drawPattern = new PointF();
        mBrushPattern = new Bitmap[25];
        mWorkBitmap = Bitmap.createBitmap(mWorkWidth, mWorkHeight, Bitmap.Config.ARGB_8888);
        mEraserPath = new Path();
        mEraserPaint.setAntiAlias(true);
        mEraserPaint.setDither(true);
        // With DST_IN, the destination keeps only the source's alpha. Color.TRANSPARENT has zero
        // alpha, so every pixel under the stroke becomes transparent.
        mEraserPaint.setColor(Color.TRANSPARENT);
        mEraserPaint.setStyle(Paint.Style.STROKE);
        mEraserPaint.setStrokeJoin(Paint.Join.ROUND);
        mEraserPaint.setStrokeCap(Paint.Cap.ROUND);
        mEraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        mClearAllPaint.setAntiAlias(true);
        mClearAllPaint.setColor(Color.TRANSPARENT);
        // No stroke style is set, so this paint clears whatever area the command manager draws
        // with it; it is passed to each clear-all DrawingPath.
        mClearAllPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        mWorkCanvas = new Canvas();
        mWorkCanvas.setBitmap(mWorkBitmap);

        mCommandManager = new CommandManager();

        mRandom = new Random();
        // A fixed seed makes each new view produce the same sequence of random stamp rotation
        // angles.
        mRandom.setSeed( 594088 );
        sdkVersion = getSDKVersionNumber();
    }

    /**
     * Writes the canvas size into UIParameter's static fields, so the last view to run this sets
     * them for all.
     */
    public void uiParameterInitialize() {
        mUIParameter.STATUS_BAR = getResources().getDimensionPixelSize(R.dimen.painter_status_bar);
        UIParameter.CANVAS_WIDTH = getResources().getDimensionPixelSize(R.dimen.painter_canvas_width);
        UIParameter.CANVAS_HEIGHT = getResources().getDimensionPixelSize(R.dimen.painter_canvas_height);
        mWorkWidth = UIParameter.CANVAS_WIDTH;
        mWorkHeight = UIParameter.CANVAS_HEIGHT;
    }

    /**
     * Replaces the work bitmap with a blank one of the given size and a new Canvas; the old pixels
     * are lost and nothing is replayed.
     */
    public void scaledWorkBitmap(int Width, int Height) {
        if (mWorkBitmap != null) {
            mWorkBitmap.recycle();
        	mWorkBitmap = null;
        }
        mWorkBitmap = Bitmap.createBitmap(Width, Height, 
		        Bitmap.Config.ARGB_8888);
        mWorkBitmap.setDensity(Bitmap.DENSITY_NONE);
        Canvas mCanvasTmp = new Canvas();         
		mCanvasTmp.setBitmap(mWorkBitmap);
		mWorkCanvas = mCanvasTmp;
        mWorkBitmap.setDensity(Bitmap.DENSITY_NONE);
    }

    /**
     * Matches the work bitmap to the new view size and stores that size in the shared static
     * fields.
     */
    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        if (DBG_TAG) {
            Log.e(TAG, "oldw:" + oldw + " oldh:" + oldh + " w:" + w + " h:" + h);
        }

        mWorkBitmapWidth = w;
        mWorkBitmapHeight = h;
        if (mWorkBitmap != null) {
        	mWorkBitmap.recycle();
        	mWorkBitmap = null;
        }
        mWorkBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mWorkBitmap.setDensity(Bitmap.DENSITY_NONE);

        Canvas mCanvasTmp = new Canvas();         
		mCanvasTmp.setBitmap(mWorkBitmap);
		mWorkCanvas = mCanvasTmp;
        mWorkBitmap.setDensity(Bitmap.DENSITY_NONE);

        // On the first layout the old size is 0 by 0 and there is nothing to replay; on later
        // changes the recorded commands are drawn again onto the blank bitmap.
        if (oldw != 0 || oldh != 0) {
            mCommandManager.undoDraw(mWorkCanvas, mWorkPaint, PainterUtil.getDeviceState());
            invalidate();
        }
    }

    public void recycleBackground() {
        if (mWorkBackground != null) {
            mWorkBackground.recycle();
            mWorkBackground = null;
        }
    }

    /**
     * The eraser path grows through these calls during a stroke, is read by DrawAction and
     * addDrawingPath, and should be reset before the next stroke.
     */
    public void setEraserPathMoveTo(float fx, float fy) {
        mEraserPath.moveTo(fx, fy);
    }
    
    public void setEraserQuadTo(float x1, float y1, float x2, float y2) {
        mEraserPath.quadTo(x1, y1, x2, y2);
    }
    
    public void setEraserLineTo(float x2, float y2) {
        mEraserPath.lineTo(x2, y2);
    }

    public void resetEraserPath() {
        mEraserPath.reset();
    }

    public Path getEraserPath() {
        return mEraserPath;
    }

    /**
     * Undo works by starting from a blank bitmap, stepping the command manager back, then
     * replaying what remains, rather than erasing the last stroke in place.
     */
    public void DrawUndoAction() {
        if(mWorkBitmap != null){
            mWorkBitmap.recycle();
            mWorkBitmap = null;
        }

        // Needs onSizeChanged to have run: before that the static sizes are 0, which
        // Bitmap.createBitmap rejects.
        mWorkBitmap = Bitmap.createBitmap(mWorkBitmapWidth, mWorkBitmapHeight, Bitmap.Config.ARGB_8888);
        mWorkBitmap.setDensity(Bitmap.DENSITY_NONE);
        mWorkCanvas.setBitmap(mWorkBitmap);
        mCommandManager.undo();
        mCommandManager.undoDraw(mWorkCanvas, mWorkPaint, PainterUtil.getDeviceState());
        invalidate();
    }

    /**
     * Unlike undo, redo draws the restored command over the current bitmap without clearing it
     * first.
     */
    public void DrawRedoAction() {
        mCommandManager.redo();
        mCommandManager.redoDraw(mWorkCanvas, mWorkPaint, PainterUtil.getDeviceState());
        invalidate();
    }

    /**
     * Records a clear-all step holding the whole current work bitmap with the clear-all paint;
     * returns false only when memory ran out.
     */
    public boolean addDrawingPath(final DrawingPath drawingPath,final boolean isClearAll) {
            // A second consecutive clear-all is not recorded again
            if (isClearAll && mCommandManager.isLastUndoClearAll()) {
                return true;
            }

            mCommandManager.checkUndo();
            try {
                drawingPath.setPenType(true);
                drawingPath.setEraserPaint(mClearAllPaint);
                drawingPath.setClearAll(isClearAll);
            	mWorkBitmap.setDensity(Bitmap.DENSITY_NONE);
                drawingPath.setBitmap(mWorkBitmap, PainterUtil.getDeviceState());
                mCommandManager.addCommand(drawingPath);
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "Out of memery, clear undo,redo stack");
                mCommandManager.removeAll();
            	mWorkBitmap.setDensity(Bitmap.DENSITY_NONE);
                drawingPath.setBitmap(mWorkBitmap, PainterUtil.getDeviceState());
                mCommandManager.addCommand(drawingPath);
                return false;
            }

            return true;
    }
    
	/**
	 * Records one stroke, keeping only the part of the work bitmap around the stroke's bounds;
	 * returns false when the region is empty or memory ran out.
	 */
	public boolean addDrawingPath(final PenSetting penSetting, final DrawingPath drawingPath,final PointF min,final PointF max ) {
		int start_x, start_y;
        int end_x, end_y;
        Bitmap tmpBitmap;
		
		// Pads the bounds by 60 px and clamps to the view: min (10,100) and max (200,300) in a
		// large view give start (0,40) and end (260,360), a 260 by 320 snapshot.
		start_x = (int) Math.floor(min.x) - 60;
        start_y = (int) Math.floor(min.y) - 60;
        end_x = (int) Math.ceil(max.x) + 60;
        end_y = (int) Math.ceil(max.y) + 60;
        if(start_x < 0) start_x = 0;
        if(start_y < 0) start_y = 0;
        if(end_x > getWidth()) end_x = getWidth();
        if(end_y > getHeight()) end_y = getHeight();
        
        // A box with no width or height, or one reaching past the work bitmap, is not recorded.
        if (end_x-start_x+start_x > mWorkBitmap.getWidth() ||
        		end_y-start_y+start_y > mWorkBitmap.getHeight() ||
				end_x-start_x <= 0 || end_y-start_y <= 0) {
        	return false;
        }
        
        // Copies the padded region of the current work bitmap.
        tmpBitmap = Bitmap.createBitmap(mWorkBitmap, start_x,  start_y, end_x - start_x, end_y - start_y );
        tmpBitmap.setDensity(Bitmap.DENSITY_NONE);
        
        mCommandManager.checkUndo();
        try {
        	drawingPath.setPenType(penSetting.isUsePattern());
        	if(!penSetting.isUsePattern()){
                drawingPath.setEraserPaint(mEraserPaint);
        		PathMeasure eraserPathMeasure = new PathMeasure(mEraserPath, false);
        		// A zero-length eraser path means a tap, so the centre of the padded box is stored
        		// as a single erase point instead of the path.
        		if(eraserPathMeasure.getLength() == 0){
        			drawingPath.setEraserOneClickPos( new PointF(
        					(start_x +  end_x) / 2,
        					(start_y +  end_y) / 2), PainterUtil.getDeviceState());
        		}else{
                    drawingPath.setEraserPath(mEraserPath, PainterUtil.getDeviceState());
        		}
        	}else{
        		tmpBitmap.setDensity(Bitmap.DENSITY_NONE);
                drawingPath.setBitmap(tmpBitmap, new PointF(start_x, start_y), PainterUtil.getDeviceState());
        	}
            mCommandManager.addCommand(drawingPath);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "Out of memery, clear undo,redo stack");
            mCommandManager.removeAll();
        	tmpBitmap.setDensity(Bitmap.DENSITY_NONE);
            // The retry stores the snapshot with its offset.
            drawingPath.setBitmap(tmpBitmap, new PointF(start_x, start_y), PainterUtil.getDeviceState());
            mCommandManager.addCommand(drawingPath);
            return false;
		}
		return true;
	}

    public boolean hasMoreRedo() {
        return mCommandManager.hasMoreRedo();
    }

    public void redo() {
        mCommandManager.redo();
    }

    public void undo() {
        mCommandManager.undo();
    }

    public boolean hasMoreUndo() {
        return mCommandManager.hasMoreUndo();
    }

    public void clearStack() {
        mCommandManager.removeAll();
    }

    /**
     * Drops the history and recycles every bitmap; afterwards onDraw skips the recycled work
     * bitmap, and drawing needs a new bitmap and patterns.
     */
    public void removeAll() {
        mCommandManager.removeAll();

        for (int i = 0; i < 25; i++) {
            if (mBrushPattern[i] != null) {
                mBrushPattern[i].recycle();
                mBrushPattern[i] = null;
            }
        }
        if (mWorkBitmap != null) {
            mWorkBitmap.recycle();
        }
        if (mWorkBackground != null) {
            mWorkBackground.recycle();
        }
    }

    /**
     * Draws the given bitmap onto the work canvas at (x, y), then recycles it, so the caller must
     * not use it again.
     */
    public void EmbeddedObjectView(Bitmap ObjectView, int x, int y) {
        if (ObjectView != null) {
            mWorkCanvas.drawBitmap(ObjectView, x, y, mWorkPaint);
            ObjectView.recycle();
        }
    }

    /**
     * Draws one stroke segment: s and t are the pressure values at its start and end, and
     * touchPath supplies the points to stamp.
     */
    public void DrawAction(PathF touchPath, final PenSetting penSetting 
    	, final float s, final float t) {
          int currentState = 0;

          // Pattern pens map to 3 (both pressure options), 4 (opacity only), 5 (size only) or 6
          // (neither); non-pattern pens map to 1, or 2 with pressure opacity.
          if (penSetting.isUsePattern()) {
        	if (penSetting.isPressureOpacity() && penSetting.isPressureSize()) {
        	  currentState = 3;
        	} else if (penSetting.isPressureOpacity()) {
        	  currentState = 4;
        	} else if (penSetting.isPressureSize()) {
        	  currentState = 5;
        	} else {
        	  currentState = 6;
        	}
          } else {
        	currentState = 1;
        	if (penSetting.isPressureOpacity()) {
        	  currentState = 2;
        	} 
          }

          float drawLength = 0;
          boolean rotatePattern = penSetting.isRotatePattern();
          drawLength = touchPath.path.size();
          
          // Eraser states draw the whole accumulated eraser path once with the DST_IN transparent
          // paint, ignoring the touch points.
          if (currentState == 2 || currentState == 1) {
            mWorkCanvas.drawPath(mEraserPath, mEraserPaint);
            invalidate();
          } else {
            for (int i = 0; i < drawLength; i++) {
                Paint paint = mWorkPaint;
                float scale;

                drawPattern.x = touchPath.path.get(i).x;
                drawPattern.y = touchPath.path.get(i).y;

                switch (currentState) {
                case 6:
                    Bitmap nowBitmap;
                    Bitmap patternImage;

                    patternImage = mBrushPattern[0];
                    patternImage.setDensity(Bitmap.DENSITY_NONE);

                    if (rotatePattern) {
                        // Any int is taken as degrees by setRotate, so each stamp gets an
                        // arbitrary rotation.
                        int randomAngle = mRandom.nextInt();
                        Matrix m = new Matrix();
                        m.setTranslate( patternImage.getWidth()/2, patternImage.getHeight()/2 );
                        m.setRotate( randomAngle );
                        nowBitmap = (Bitmap.createBitmap(patternImage, 0, 0, patternImage.getWidth(),
                                patternImage.getHeight(), m, true));
                        nowBitmap.setDensity(Bitmap.DENSITY_NONE);
                        // Subtracting half the rotated bitmap's size centres it on the point,
                        // since rotation can enlarge the bitmap's bounds.
                        mWorkCanvas.drawBitmap(nowBitmap, drawPattern.x - nowBitmap.getWidth() / 2,
                                drawPattern.y - nowBitmap.getHeight() / 2, paint);
                        // Each rotated copy is freed right after drawing, so one stamp bitmap
                        // exists at a time.
                        nowBitmap.recycle();
                        nowBitmap = null;
                    } else {
                    	mWorkCanvas.drawBitmap(patternImage, drawPattern.x - patternImage.getWidth() / 2,
                                          drawPattern.y - patternImage.getHeight() / 2, paint);
                    }
                    break;
                case 0:
                    mWorkCanvas.drawPoint(drawPattern.x, drawPattern.y, paint);
                    break;
                case 3:
                case 4:
                case 5:
                    // Interpolate the pressure between start and end along the path
                    if(s > t)
                        scale = s - (s - t) * (i / drawLength);
                    else
                        scale =  s + (t - s) * (i / drawLength);

                    // With only slot 1 empty, slot 0 serves every pressure; otherwise the rounded
                    // scale picks the slot, for example 8 picks slot 8.
                    patternImage = mBrushPattern[1] == null ? mBrushPattern[0] : mBrushPattern[Math.round(scale)];

                    patternImage.setDensity(Bitmap.DENSITY_NONE);
                    if (rotatePattern) {
                        int randomAngle = mRandom.nextInt();
                        Matrix m = new Matrix();
                        m.setTranslate( patternImage.getWidth()/2, patternImage.getHeight()/2 );
                        m.setRotate( randomAngle );
                        nowBitmap = (Bitmap.createBitmap(patternImage, 0, 0, patternImage.getWidth(),
                                patternImage.getHeight(), m, true));
                        nowBitmap.setDensity(Bitmap.DENSITY_NONE);
                        mWorkCanvas.drawBitmap(nowBitmap, drawPattern.x - nowBitmap.getWidth() / 2,
                                drawPattern.y - nowBitmap.getHeight() / 2, paint);
                        nowBitmap.recycle();
                        nowBitmap = null;
                    } else {
                    	patternImage.setDensity(Bitmap.DENSITY_NONE);
                    	mWorkCanvas.drawBitmap(patternImage, drawPattern.x - patternImage.getWidth() / 2,
                                drawPattern.y - patternImage.getHeight() / 2, paint);
                    }
                    break;
                }

                // Invalidate only the area around the drawn point
                final Rect mRect = new Rect();   
                mRect.set(
                        (int) (drawPattern.x - 50), (int) (drawPattern.y - 50),
                        (int) (drawPattern.x + 50), (int) (drawPattern.y + 50)
                );
                invalidate(mRect); 
            }
        }
    }

    /**
     * Draws a single stamp at mPoint for a tap, picking the pattern slot from s as DrawAction
     * does.
     */
    public void DrawOneAction(final PointF mPoint, final PenSetting penSetting, final float s) {
        if (penSetting.isUsePattern()) {
            Bitmap nowBitmap;
            Bitmap patternImage;
            if (mBrushPattern[1] == null) {
            	patternImage = mBrushPattern[0];
            } else {
            	patternImage = mBrushPattern[Math.round(s)];
            }
            patternImage.setDensity(Bitmap.DENSITY_NONE);
            if (penSetting.isRotatePattern()) {
                int randomAngle = mRandom.nextInt();
                Matrix m = new Matrix();
                m.setTranslate( patternImage.getWidth()/2, patternImage.getHeight()/2 );
                m.setRotate( randomAngle );
                nowBitmap = (Bitmap.createBitmap(patternImage, 0, 0, patternImage.getWidth(),
                        patternImage.getHeight(), m, true));
                nowBitmap.setDensity(Bitmap.DENSITY_NONE);
                mWorkCanvas.drawBitmap(nowBitmap, mPoint.x - nowBitmap.getWidth() / 2,
                          mPoint.y - nowBitmap.getHeight() / 2, mWorkPaint);
                nowBitmap.recycle();
                 nowBitmap = null;
            } else {
            	mWorkCanvas.drawBitmap(patternImage, mPoint.x - patternImage.getWidth() / 2,
                      mPoint.y - patternImage.getHeight() / 2, mWorkPaint);
            }
        } else {
            // Without a pattern the tap is erased as one point with the eraser paint, whose stroke
            // width and round cap make it a filled circle.
            mWorkCanvas.drawPoint(mPoint.x, mPoint.y, mEraserPaint);
        }
    }

    /**
     * Stores the color onDraw fills behind the work bitmap and recycles any background bitmap.
     */
    public void setCanvasStyle(final int mColor,final Bitmap bkImage) {
        mWorkColor = mColor;
        if (mWorkCanvas != null && mWorkBackground != null) {
                mWorkBackground.recycle();
                mWorkBackground = null;
        }
    }

    /**
     * Tints slot 0, or slots 0 to 24 with pressure opacity, pixel by pixel; those slots must
     * already be filled by setPenStyle with the same flag.
     */
    public void setPenColor(final int mPainterColor, final boolean isPressureOpacity) {
        int size = 1;
        
        if(isPressureOpacity){
        	size = 25;
        }
        
        for (int patternId = 0; patternId < size ; patternId++) {
	        for (int x = 0; x < mBrushPattern[patternId].getWidth(); x++) {
	            for (int y = 0; y < mBrushPattern[patternId].getHeight(); y++) {
	                int alpha = Color.alpha( mBrushPattern[patternId].getPixel(x, y) );
	                // Keeps each pixel's alpha and takes only the RGB from the pen color, so a
	                // pixel with alpha 128 stays half transparent in the new color.
	                mBrushPattern[patternId].setPixel(x, y, Color.argb(alpha, Color.red(mPainterColor),
	                        Color.green(mPainterColor), Color.blue(mPainterColor)));
	            }
	        }
        }
    }

    public void setPaintSize(final int mPaintSize) {
        mWorkPaint.setStrokeWidth(mPaintSize);
        mWorkPaint.setAntiAlias(true);
        mEraserPaint.setStrokeWidth(mPaintSize);
    }

    /**
     * Loads slot i from drawable patternId[i] scaled to a square of scaleSize[i] pixels; both
     * arrays need at least 1 entry, or 25 with pressure opacity.
     */
    public void setPenStyle(final int[] patternId, final int[] scaleSize, final boolean isPressureOpacity) {
        Bitmap tmpBitmap;

        for (int i = 0; i < 25; i++) {
            if (mBrushPattern[i] != null) {
                mBrushPattern[i].recycle();
                mBrushPattern[i] = null;
            }
        }
        
        int size = 1;
        
        if ( isPressureOpacity ) {
        	size = 25;
        }
        
        for ( int i = 0 ; i < size; i++ ) {
	        tmpBitmap = BitmapFactory.decodeResource(getResources(), patternId[i]);
	        tmpBitmap.setDensity(Bitmap.DENSITY_NONE);
	        mBrushPattern[i] = Bitmap.createScaledBitmap(tmpBitmap, scaleSize[i], scaleSize[i], false);
	        // The mutable copy is required because setPenColor rewrites pixels with setPixel.
	        mBrushPattern[i] = mBrushPattern[i].copy(mBrushPattern[i].getConfig(), true);
        }
    }

    public void setSpecialPen() {
        if (pattertmp != null) {
            pattertmp.recycle();
            pattertmp = null;
        }
    }

    private int sdkVersion;

    //To find SDK API version
    public static int getSDKVersionNumber() {
        int sdkVersion;
        try {
            // Build.VERSION.SDK is a string; a value that does not parse as an integer gives 0.
            sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            sdkVersion = 0;
        }
        return sdkVersion;
    }

    /**
     * Keeps a half-size copy of pattern slot 0: a 40 by 40 stamp gives 20 by 20.
     */
    public void setAirBrushPen() {
        if (pattertmp != null) {
            pattertmp.recycle();
            pattertmp = null;
        }

        pattertmp = Bitmap.createScaledBitmap(mBrushPattern[0], (int) (mBrushPattern[0].getWidth() * 0.5), 
        		(int) (mBrushPattern[0].getHeight() * 0.5), false);
        pattertmp.setDensity(Bitmap.DENSITY_NONE);
    }

    /**
     * Fills with the background color first, then draws the work bitmap at the origin on top.
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(mWorkColor);

        if (mWorkBitmap != null && !mWorkBitmap.isRecycled()) {
            canvas.drawBitmap(mWorkBitmap, 0, 0, mWorkPaint);
        }
    }

    /**
     * Wipes the drawing by swapping in a blank bitmap of the shared view size; the command history
     * is left as it is.
     */
    public void clearCanvas() {
        if(mWorkBitmap != null){
            mWorkBitmap.recycle();
            mWorkBitmap = null;
        }

        mWorkBitmap = Bitmap.createBitmap(mWorkBitmapWidth,mWorkBitmapHeight,
                Bitmap.Config.ARGB_8888);
        mWorkBitmap.setDensity(Bitmap.DENSITY_NONE);
        mWorkCanvas.setBitmap(mWorkBitmap);
        invalidate();
    }

	/**
	 * Exposes the command manager's current stack so it can be saved and later returned through
	 * putDrawStackBack.
	 */
	public ArrayList<DrawingPath> getDrawingStack() {
		return mCommandManager.getCurrentStack();
	}

	public void putDrawStackBack(List<DrawingPath> currentStack) {
	    mCommandManager.putStackBack(currentStack);
	}
}
