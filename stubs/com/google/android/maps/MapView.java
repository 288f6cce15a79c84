// Stand-in for Google Maps API v1 (com.google.android.maps), which is a device add-on that can't be
// had: a view showing a plain background (no map tiles) with its overlays drawn on top, placed by a
// Web Mercator projection (the world is 256 * 2^zoom pixels wide) around its centre. One finger pans,
// a pinch or a double tap zooms, and a tap is offered to the overlays, the top one first.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapView extends ViewGroup {
    private static final int MIN_ZOOM_LEVEL = 1;
    private static final int MAX_ZOOM_LEVEL = 21;
    private static final double MAX_SIN_LATITUDE = 0.9999;

    private final List<Overlay> mOverlays = new CopyOnWriteArrayList<Overlay>();
    private final MapController mController = new MapController(this);
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;

    private int mZoomLevel = MIN_ZOOM_LEVEL;
    // the centre in world pixels at mZoomLevel
    private double mCenterX;
    private double mCenterY;
    private boolean mSatellite;
    private float mScale = 1f;

    public MapView(Context context, AttributeSet attrs) {
        // No API key attribute is read here, whereas the real view throws IllegalArgumentException
        // when none is given.
        super(context, attrs);
        setWillNotDraw(false);
        setCenter(new GeoPoint(0, 0));
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                double world = worldSize(mZoomLevel);
                mCenterX = wrap(mCenterX + dx, world);
                mCenterY = Math.max(0, Math.min(world, mCenterY + dy));
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                GeoPoint p = getProjection().fromPixels((int) e.getX(), (int) e.getY());
                for (int i = mOverlays.size() - 1; i >= 0; i--) {
                    if (mOverlays.get(i).onTap(p, MapView.this)) return true;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                setZoom(mZoomLevel + 1);
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                mScale *= detector.getScaleFactor();
                if (mScale >= 2f) {
                    mScale = 1f;
                    setZoom(mZoomLevel + 1);
                } else if (mScale <= 0.5f) {
                    mScale = 1f;
                    setZoom(mZoomLevel - 1);
                }
                return true;
            }
        });
    }

    private static double worldSize(int zoomLevel) {
        return 256.0 * (1L << zoomLevel);
    }

    private static double wrap(double x, double world) {
        x = x % world;
        return x < 0 ? x + world : x;
    }

    private static double worldX(int longitudeE6, double world) {
        return (longitudeE6 / 1E6 + 180.0) / 360.0 * world;
    }

    private static double worldY(int latitudeE6, double world) {
        double sin = Math.sin(Math.toRadians(latitudeE6 / 1E6));
        sin = Math.max(-MAX_SIN_LATITUDE, Math.min(MAX_SIN_LATITUDE, sin));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
    }

    private static GeoPoint fromWorld(double x, double y, double world) {
        double longitude = wrap(x, world) / world * 360.0 - 180.0;
        double n = Math.PI - 2 * Math.PI * Math.max(0, Math.min(world, y)) / world;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new GeoPoint((int) Math.round(latitude * 1E6), (int) Math.round(longitude * 1E6));
    }

    public List<Overlay> getOverlays() {
        return mOverlays;
    }

    public MapController getController() {
        return mController;
    }

    public int getZoomLevel() {
        return mZoomLevel;
    }

    public int getMaxZoomLevel() {
        return MAX_ZOOM_LEVEL;
    }

    private GeoPoint getMapCenter() {
        return fromWorld(mCenterX, mCenterY, worldSize(mZoomLevel));
    }

    /**
     * Does nothing here; the real view shows built-in zoom controls.
     */
    public void setBuiltInZoomControls(boolean on) {
    }

    /**
     * Only the background colour changes here, since there is no satellite imagery.
     */
    public void setSatellite(boolean on) {
        mSatellite = on;
    }

    public boolean isSatellite() {
        return mSatellite;
    }

    /** A projection of the current centre, zoom level and size. */
    public Projection getProjection() {
        final double world = worldSize(mZoomLevel);
        final double left = mCenterX - getWidth() / 2.0;
        final double top = mCenterY - getHeight() / 2.0;
        final double centerX = mCenterX;
        return new Projection() {
            @Override
            public Point toPixels(GeoPoint in, Point out) {
                if (out == null) out = new Point();
                double x = worldX(in.getLongitudeE6(), world);
                // the copy of the world nearest to the centre
                double dx = wrap(x - centerX + world / 2, world) - world / 2;
                out.x = (int) Math.round(centerX + dx - left);
                out.y = (int) Math.round(worldY(in.getLatitudeE6(), world) - top);
                return out;
            }

            @Override
            public GeoPoint fromPixels(int x, int y) {
                return fromWorld(left + x, top + y, world);
            }
        };
    }

    void setCenter(GeoPoint point) {
        double world = worldSize(mZoomLevel);
        mCenterX = worldX(point.getLongitudeE6(), world);
        mCenterY = worldY(point.getLatitudeE6(), world);
        invalidate();
    }

    int setZoom(int zoomLevel) {
        zoomLevel = Math.max(MIN_ZOOM_LEVEL, Math.min(MAX_ZOOM_LEVEL, zoomLevel));
        if (zoomLevel != mZoomLevel) {
            GeoPoint center = getMapCenter();
            mZoomLevel = zoomLevel;
            setCenter(center);
        }
        return mZoomLevel;
    }

    void zoomToSpan(int latSpanE6, int lonSpanE6) {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int height = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
        int zoomLevel = MIN_ZOOM_LEVEL;
        for (int z = MAX_ZOOM_LEVEL; z > MIN_ZOOM_LEVEL; z--) {
            double pixelsPerDegree = worldSize(z) / 360.0;
            if (lonSpanE6 / 1E6 * pixelsPerDegree <= width
                    && latSpanE6 / 1E6 * pixelsPerDegree <= height) {
                zoomLevel = z;
                break;
            }
        }
        setZoom(zoomLevel);
    }

    /**
     * Gestures act here whether or not the view is clickable; the real view takes touch input only
     * when it is clickable.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean handled = mScaleDetector.onTouchEvent(e);
        if (!mScaleDetector.isInProgress()) {
            handled |= mGestureDetector.onTouchEvent(e);
        }
        return handled || super.onTouchEvent(e);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.drawColor(mSatellite ? Color.rgb(60, 70, 60) : Color.rgb(229, 227, 223));
        long when = SystemClock.uptimeMillis();
        for (Overlay overlay : mOverlays) {
            overlay.draw(canvas, this, true, when);
        }
        for (Overlay overlay : mOverlays) {
            overlay.draw(canvas, this, false, when);
        }
        super.dispatchDraw(canvas);
    }

    /**
     * Child views are never positioned here, unlike the real view, which lays them out by
     * MapView.LayoutParams.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
