package com.teltario.ephoto.place.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;

import com.teltario.ephoto.R;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;

/**
 * MapView expanded with zoom-level-change-event
 */
public class PlaceMapView extends MapView {

    /** debug log tag */
    private static final String TAG = "PlaceMapView";
    /**
     * This name and key are shared with PlaceFragment, which reads the same flag in onCreate.
     */
    protected static String PREFERENCE_NAME = "place_preferehce";
    protected static String KEY_INTERACTIONED = "place_interactioned";
    /**
     * -1 never equals a real zoom level, so the first draw always dispatches a change.
     */
    private int mOldZoomLevel = -1;
    /**
     * Replaced by the min_zoom_level resource in the constructor.
     */
    private int mMinZoomLevel = 4;

    private boolean mInteractioned = false;
    
    private float originalDistance;
    private float tempDistance;
    

    /**
     * Interface dispatches zoom-level-change-event
     */
    public interface ZoomLevelChangeListener {

        /**
         * dispatches zoom-level-change-event
         * @param oldZoomLevel map view's old zoom level
         * @param newZoomLevel map view's new zoom level
         */
        void onZoomLevelChange(int oldZoomLevel, int newZoomLevel);

    }

    /** list of zoom-level-change-listeners */
    private List<ZoomLevelChangeListener> mZoomLevelChangeListenerList = new ArrayList<ZoomLevelChangeListener>();

    /**
     * Constructor reading the minimum zoom level and the interaction flag
     * @param context context
     * @param attr attribute set
     */
    public PlaceMapView(Context context, AttributeSet attr) {
        super(context, attr);
        
        mMinZoomLevel = context.getResources().getInteger(R.integer.min_zoom_level);
        
        SharedPreferences mSharePreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        mInteractioned = mSharePreferences.getBoolean(KEY_INTERACTIONED, false);
    }

    /**
     * event handler of view changing check if zoom level has changed dispatch
     * zoom-level-change-event
     *
     * @param canvas
     *            canvas
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
    	
    	// Read before clamping. The comparison below uses this value, while listeners receive the
    	// level read after the clamp.
    	int currentLevel = getZoomLevel();
    	
    	if(currentLevel < mMinZoomLevel)
    		getController().setZoom(mMinZoomLevel);
    	
        // Listeners run from inside drawing, once per level change.
        super.dispatchDraw(canvas);
        if ( currentLevel != mOldZoomLevel) {
            dispatchZoomLevelChanged(mOldZoomLevel, getZoomLevel());
            mOldZoomLevel = getZoomLevel();
        }
    }

    /**
     * notify all listeners zoom-level changed
     *
     * @param oldZoomLevel map view's old zoom level
     * @param newZoomLevel map view's new zoom level
     */
    private void dispatchZoomLevelChanged(int oldZoomLevel, int newZoomLevel) {
        if (PlaceFragment.DEBUG_DETAIL) {
            Log.d(TAG, "dispatchZoomLevelChanged old=" + oldZoomLevel + ", new=" + newZoomLevel);
        }
        for (ZoomLevelChangeListener listener : mZoomLevelChangeListenerList) {
            listener.onZoomLevelChange(oldZoomLevel, newZoomLevel);
        }
    }

    /**
     * add a new listener
     * @param o listener
     */
    public void addZoomLevelChangeListener(ZoomLevelChangeListener o) {
        mZoomLevelChangeListenerList.add(o);
    }

    /**
     * remove a listener
     * @param o listener
     */
    public void removeZoomLevelChangeListener(ZoomLevelChangeListener o) {
        mZoomLevelChangeListenerList.remove(o);
    }

    private boolean isOtherFingerPressed = false;
    /**
     * override for dispatching touch event
     * @param e event response for a MotionEvent
     */
	@Override
    public boolean onTouchEvent(android.view.MotionEvent e) {

        boolean result = true;
        // Only the first touch ever writes the flag; apply() saves it asynchronously.
        if( !this.mInteractioned ){
            this.mInteractioned = true;
            SharedPreferences mSharePreferences = this.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            mSharePreferences.edit().putBoolean(KEY_INTERACTIONED, this.mInteractioned).apply();
        }
        
        //Handle multi touch, disable zoom out
        if( getZoomLevel() <= mMinZoomLevel ) {
        	
            e.getActionIndex();
            if(e.getActionMasked() == MotionEvent.ACTION_DOWN
                    || e.getActionMasked() == MotionEvent.ACTION_UP) {
            }
            else if(e.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                // Stores the distance between the first two pointers at the start of the pinch.
                isOtherFingerPressed = true;
                originalDistance = computeDistance(e.getX(0), e.getY(0), e.getX(1), e.getY(1));
            }
            else if(e.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
                if(e.getPointerCount() <= 2)
                    isOtherFingerPressed = false;
            }
            // At or below the minimum level, a move that brings two fingers closer than at the
            // start is consumed and never reaches MapView.
            if(isOtherFingerPressed && (e.getAction() == MotionEvent.ACTION_MOVE) && (e.getPointerCount() >= 2)) {
                tempDistance = computeDistance(e.getX(0), e.getY(0), e.getX(1), e.getY(1));
                if (tempDistance < originalDistance) { // pinching in would zoom out below the minimum level; consume it
                    return result;
                }
            }
        }
        result = super.onTouchEvent(e);
        return result;
    }   
    
    /**
     * compute distance between two pointer
     * @param x0 x of the first pointer
     * @param y0 y of the first pointer
     * @param x1 x of the second pointer
     * @param y1 y of the second pointer
     * @return distance between the two pointers
     */
    private float computeDistance(float x0, float y0, float x1, float y1) {
        // Euclidean distance between the pointers: (0,0) and (3,4) give 5.
        return FloatMath.sqrt((x1 - x0) * (x1 - x0) + (y1 - y0) * (y1 - y0));
    } 
}
