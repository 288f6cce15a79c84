/*
 * Lets the user drag an oval selection over the displayed photo and shades everything outside it.
 * The selection is kept in selectBounds as fractions of the photo. On a touch down,
 * detectMovingEdges picks the edges, or the whole block, under the finger. Each move then shifts
 * or resizes a display-coordinate copy in moveEdges, passes it to mapPhotoRect with selectBounds,
 * and reports the change to the listener. onDraw maps the fractions back onto displayBounds,
 * shades the area outside the oval and draws the edge handles.
 */
package com.teltario.ephoto.photoeditor.actions;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.RegionIterator;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.teltario.ephoto.R;

public class SelectRoundView extends FullscreenToolView {

    /**
     * Receives a copy of the fractional bounds; fromEdit is true for drag changes and false for
     * setSelectBounds.
     */
    public interface OnSelectChangeListener {
        public void onSelectChanged(RectF selectBounds, boolean fromEdit);
    }

    private OnSelectChangeListener listener;
    public void setOnSelectChangeListener(OnSelectChangeListener listener) {
        this.listener = listener;
    }

    private int left,top,right,bottom,center_x,center_y;
    private Region temp;


	    private static final int SHADOW_ALPHA = 160;
	    /**
	     * Bit flags OR-ed into movingEdges so a corner grab can move one horizontal and one
	     * vertical edge; MOVE_BLOCK is only ever set alone.
	     */
	    private static final int MOVE_LEFT = 1;
	    private static final int MOVE_TOP = 2;
	    private static final int MOVE_RIGHT = 4;
	    private static final int MOVE_BOTTOM = 8;
	    private static final int MOVE_BLOCK = 16;
	    private final Paint borderPaint;
	    private final int indicatorSize;
	    private final Drawable selectIndicator;


	    /**
	     * Fractions of the photo, 0 to 1 on each axis; starts as the whole photo.
	     */
	    private final RectF selectBounds = new RectF(0, 0, 1, 1);
	    /**
	     * Reassigned to a fresh display-coordinate rect on every getSelectBoundsDisplayed call.
	     */
	    private RectF selected;
	    private final Rect maskFillRect = new Rect();
	    private static WindowManager mWindowManager;
	    
	    /**
	     * Distance in view pixels within which a touch grabs an edge.
	     */
	    private static final int TOUCH_TOLERANCE = 25;
	    
	    private float mselectLeft;
	    private float mselectTop;

	    /**
	     * Zero when nothing is being dragged; set on touch down, cleared on up or cancel, and also
	     * decides which handles onDraw shows.
	     */
	    private int movingEdges;
	    
	    private float lastX;
	    private float lastY;	
	    
	    private float mWidth = 0;
		private float mHeight = 0; 
		
		private float mDisplayWidth;
		private float mDisplayHeight;
		private Context mContext;
		
		private float nowFitX = 0;
		private float nowFitY = 0;
		/**
		 * Smallest selection side, in photo pixels.
		 */
		private static final int MIN_CROP_WIDTH_HEIGHT = 2;

	    public SelectRoundView(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        mContext = context;
	        final Resources res = context.getResources();
	        selectIndicator = res.getDrawable(R.drawable.camera_crop_holo);           
	        indicatorSize = (int) res.getDimension(R.dimen.crop_indicator_size);
	        int selectBoardColor = res.getColor(R.color.opaque_cyan);
	        borderPaint = new Paint();
	        borderPaint.setStyle(Paint.Style.STROKE);
	        borderPaint.setColor(selectBoardColor);
	        borderPaint.setStrokeWidth(2.0f);
	    }
	    
	    /**
	     * Sends a copy so the listener cannot alter the stored rect, then redraws.
	     */
	    private void refreshByCropChange(boolean fromEdit) {
	        if (listener != null)
	            listener.onSelectChanged(new RectF(selectBounds), fromEdit);
	        invalidate();
	    }


	   public void setSelectBounds(RectF bounds) {
	    	// Too narrow a selection falls back to the full width: with a 1000-pixel photo, a
	    	// width of 0.001 gives 1 pixel, below 2, so left and right become 0 and 1. The
	    	// caller's rect is changed in place.
	    	if(bounds.width() * getPhotoWidth() < MIN_CROP_WIDTH_HEIGHT) {
				bounds.set(
					0,
					bounds.top,
					1,
					bounds.bottom);
			}

			if(bounds.height() * getPhotoHeight() < MIN_CROP_WIDTH_HEIGHT) {
				bounds.set(
					bounds.left,
					0,
					bounds.right,
					1);
			}
	    	 
	        selectBounds.set(bounds); //bounds save the src crop Rect
	        refreshByCropChange(false);
	    }

	    // The selection as fractions of the photo; a copy.
	    public RectF getSelectBounds() {
	        return new RectF(selectBounds);
	    }

	    /**
	     * With displayBounds (100,50)-(500,350), a left fraction of 0.25 maps to 100 + 0.25 * 400
	     * = 200.
	     */
	    private RectF getSelectBoundsDisplayed() {
	        float width = displayBounds.width();
	        float height = displayBounds.height();
	        selected = new RectF(
	        		 selectBounds.left * width,  
	                 selectBounds.top * height,  
	                 selectBounds.right * width,  
	                 selectBounds.bottom * height);
	        selected.offset(displayBounds.left, displayBounds.top);
	        return selected;
	    }

	    /**
	     * Per axis, at most one edge is taken: the nearer one within tolerance. With left 200,
	     * right 230 and a touch at x 210, left is nearer (10 against 20); at 220, right wins (10).
	     * A touch inside with no edge in reach moves the whole block; one outside leaves
	     * movingEdges at 0, so moves are ignored.
	     */
	    private void detectMovingEdges(float x,float y){
			RectF src = getSelectBoundsDisplayed();
			movingEdges = 0;
			
			float deltaLeft = Math.abs(x-src.left);
			float deltaRight = Math.abs(x-src.right);
			if(deltaLeft <= TOUCH_TOLERANCE && deltaLeft < deltaRight) {
				movingEdges |= MOVE_LEFT;
			}else if(deltaRight <= TOUCH_TOLERANCE) {
				movingEdges |= MOVE_RIGHT;
			}
			
			float deltaTop = Math.abs(y-src.top);
			float deltaBottom = Math.abs(y-src.bottom);
			if(deltaTop <= TOUCH_TOLERANCE & deltaTop < deltaBottom) {
				movingEdges |= MOVE_TOP;
			}else if(deltaBottom <= TOUCH_TOLERANCE) {
				movingEdges |= MOVE_BOTTOM;
			}
	
			if(src.contains(x, y) && movingEdges == 0) {
				movingEdges = MOVE_BLOCK;
			}
			
			invalidate();
	    }

	    /**
	     * A block move clamps each delta to the room left inside displayBounds: right at 480,
	     * bound at 500 and byX 30 give a shift of 20. The selection keeps its size.
	     */
	    private void moveEdges(final float byX, final float byY) {
	        final RectF m = getSelectBoundsDisplayed();
	        if (movingEdges == MOVE_BLOCK) {
	            float delta = byX > 0 ? Math.min(displayBounds.right - m.right,
	                    byX) : Math.max(displayBounds.left - m.left, byX);
	            m.offset(delta, byY > 0 ? Math.min(displayBounds.bottom
	                    - m.bottom, byY) : Math.max(displayBounds.top - m.top,
	                    byY));
	        }else {
					// The 2-pixel photo minimum in display units: 400 display pixels over a
					// 1000-pixel photo gives 0.8.
					float minWidth = (displayBounds.width() * 2 / getPhotoWidth());
					float minHeight = (displayBounds.height() * 2 / getPhotoHeight());

				if((movingEdges &MOVE_LEFT) != 0) {
					// Each moved edge stops minWidth or minHeight short of the opposite edge, so
					// drags cannot invert or collapse the rect.
					m.left = Math.min(m.left + byX,m.right - minWidth );
				}
				if((movingEdges &MOVE_TOP) !=0 ) {
					m.top= Math.min(m.top + byY,m.bottom - minHeight );
				}
				if((movingEdges &MOVE_RIGHT) != 0) {
					m.right = Math.max(m.right + byX,m.left + minWidth);
				}
				if((movingEdges &MOVE_BOTTOM) != 0){
					m.bottom =Math.max(m.bottom + byY, m.top + minHeight);
				}
				//will not cut out the range of imageview
				m.intersect(displayBounds);
			}

	        // Hands the display rect to mapPhotoRect with selectBounds, then reports with fromEdit
	        // true.
	        mapPhotoRect(m, selectBounds); 
	        refreshByCropChange(true);
	        
	    }

	    @Override
	    public boolean onTouchEvent(MotionEvent event) {
	        // Always returns true so the view keeps getting the rest of the gesture; when disabled
	        // it consumes touches without acting.
	        super.onTouchEvent(event);
	        if(!isEnabled()) {
	        	return true;
	        }
	        
	        float x = event.getX();
	        float y = event.getY();
	        
	        switch(event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	        	detectMovingEdges(x,y);
	        	lastX = x;
	        	lastY = y;
	        	break;
	        	
	        case MotionEvent.ACTION_MOVE:
	        	if(movingEdges != 0) {
	        		// Deltas are taken from the previous event, which is why lastX and lastY
	        		// update even when nothing moves.
	        		moveEdges(x-lastX,y-lastY);
	        	}
	        	lastX = x;
	        	lastY = y;
	        	break;
	        	
	        case MotionEvent.ACTION_UP:
	        case MotionEvent.ACTION_CANCEL:
	        	// Clearing the flags makes the next draw show all four handles again.
	        	movingEdges = 0;
	        	invalidate();
	        	break;
	     }

	     return true;
	    }

	    private void drawIndicator(Canvas canvas, Drawable indicator, float x,
	            float y) {
	        // Centres a square of indicatorSize on the point: size 40 at (200,100) gives bounds
	        // 180,80 to 220,120.
	        int left = (int)x - indicatorSize / 2;
	        int top = (int)y - indicatorSize / 2;
	        indicator.setBounds(left, top, left + indicatorSize, top
	                + indicatorSize);
	        indicator.draw(canvas);
	    }

	    /**
	     * Strokes the oval, then turns its path into a Region clipped to 0 to 3000 on both axes.
	     * It subtracts that region from the displayBounds rectangle and fills each remaining
	     * rectangle with black at alpha 160 of 255.
	     */
	    protected void drawShadowOval(Canvas canvas, RectF rect) {
	        Path circle_path=new Path();  
	        circle_path.addOval(rect, Path.Direction.CW);  
	        canvas.drawPath(circle_path, borderPaint);  
	        
	        Region temp=new Region();  
	        temp.setPath(circle_path,new Region(0, 0, 3000, 3000 ));  
	        
	        Region rgn = new Region();  
	        rgn.set(new Rect( 
	                (int)displayBounds.left,   
	                (int)displayBounds.top,   
	                (int)displayBounds.right,   
	                (int)displayBounds.bottom)); 
	        rgn.op(temp, Region.Op.DIFFERENCE); 
	        Paint tem=new Paint();  
	        tem.setARGB(SHADOW_ALPHA, 0, 0, 0); 
	        RegionIterator iter = new RegionIterator(rgn); 
	        Rect r = new Rect();    
	        tem.setAlpha(SHADOW_ALPHA);
	        while (iter.next(r)) {  
	            canvas.drawRect(r, tem);  
	        } 
	    }

	    @Override
	    protected void onDraw(Canvas canvas) {
	    	super.onDraw(canvas);
	        RectF rect = getSelectBoundsDisplayed(); 
	        drawShadowOval(canvas, rect);
	        
	        // While idle all four handles show; during an edge drag only the moving edges' handles
	        // show, and during a block move none do.
	        boolean showIndicator = movingEdges == 0;
	        if ((movingEdges & MOVE_TOP) != 0 || showIndicator) 
	            drawIndicator(canvas, selectIndicator, rect.centerX(),
	                    rect.top);
	        if ((movingEdges & MOVE_BOTTOM) != 0 || showIndicator) 
	            drawIndicator(canvas, selectIndicator, rect.centerX(),
	                    rect.bottom);
	        if ((movingEdges & MOVE_LEFT) != 0 || showIndicator)  
	            drawIndicator(canvas, selectIndicator, rect.left,
	                    rect.centerY());
	        if ((movingEdges & MOVE_RIGHT) != 0 || showIndicator)
	            drawIndicator(canvas, selectIndicator, rect.right,
	                    rect.centerY());
	    }

	    private WindowManager getSystemService(String windowService) {
			return null;
		}
}
