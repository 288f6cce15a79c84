/* Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapView (vendor SDK, not available here): no map tiles; keeps a centre and zoom, draws its overlays with a Mercator projection, taps reach them. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 19f;

    private final List<Overlay> mOverlays = new ArrayList<Overlay>();
    private final MapController mController = new MapController(this);
    private final Projection mProjection = new Projection(this);
    private MKMapStatusChangeListener mStatusListener;
    private MKMapViewListener mViewListener;
    private GeoPoint mCenter = new GeoPoint(39915000, 116404000);
    private float mZoom = 12f;
    private boolean mSatellite;
    private boolean mBuiltInZoomControls;
    private float mDownX, mDownY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public MapController getController() {
        return mController;
    }

    public Projection getProjection() {
        return mProjection;
    }

    public List<Overlay> getOverlays() {
        return mOverlays;
    }

    public float getZoomLevel() {
        return mZoom;
    }

    public int getMaxZoomLevel() {
        return (int) MAX_ZOOM;
    }

    public int getMinZoomLevel() {
        return (int) MIN_ZOOM;
    }

    public GeoPoint getMapCenter() {
        return mCenter;
    }

    int viewWidth() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    int viewHeight() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    /** Sets centre and zoom (clamped to the SDK's 3..19) and reports the new status. */
    void moveTo(GeoPoint center, float zoom) {
        mCenter = center;
        mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        if (mStatusListener != null) {
            mStatusListener.onMapStatusChange(new MKMapStatus(mZoom, mCenter));
        }
        invalidate();
    }

    public void regMapStatusChangeListener(MKMapStatusChangeListener listener) {
        mStatusListener = listener;
    }

    /** The map has no tiles to fetch, so it reports itself loaded on the next loop turn. */
    public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
        mViewListener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mViewListener != null) mViewListener.onMapLoadFinish();
            }
        });
    }

    public void setSatellite(boolean satellite) {
        mSatellite = satellite;
    }

    public boolean isSatellite() {
        return mSatellite;
    }

    public void setBuiltInZoomControls(boolean on) {
        mBuiltInZoomControls = on;
    }

    public void refresh() {
        invalidate();
    }

    /**
     * Empty in this stub, which renders nothing to resume; in the Baidu SDK, MapView.onResume is
     * called from the activity's onResume to resume the map.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void destroy() {
        mOverlays.clear();
        mViewListener = null;
        mStatusListener = null;
    }

    public void onSaveInstanceState(Bundle state) {
        if (state == null) return;
        state.putFloat("baidu_map_zoom", mZoom);
        state.putInt("baidu_map_lat", mCenter.getLatitudeE6());
        state.putInt("baidu_map_lon", mCenter.getLongitudeE6());
    }

    public void onRestoreInstanceState(Bundle state) {
        if (state == null || !state.containsKey("baidu_map_zoom")) return;
        mCenter = new GeoPoint(state.getInt("baidu_map_lat"), state.getInt("baidu_map_lon"));
        mZoom = state.getFloat("baidu_map_zoom");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) {
            overlay.draw(canvas, this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - mDownX) <= slop && Math.abs(event.getY() - mDownY) <= slop) {
                    for (int i = mOverlays.size() - 1; i >= 0; i--) {
                        if (mOverlays.get(i).onTap((int) event.getX(), (int) event.getY(), this)) {
                            return true;
                        }
                    }
                } else {
                    // A drag pans the map.
                    GeoPoint to = mProjection.fromPixels(
                            (int) (viewWidth() / 2 - (event.getX() - mDownX)),
                            (int) (viewHeight() / 2 - (event.getY() - mDownY)));
                    moveTo(to, mZoom);
                }
                return true;
            default:
                return true;
        }
    }
}
