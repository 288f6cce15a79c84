/* Stand-in for Google Maps Android API v2's com.google.android.gms.maps.GoogleMap (play-services host, not available here): no tiles; keeps the camera and markers, which its fragment's view draws, and reports camera changes and marker taps. */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    /**
     * Fixed here; the real map's maximum zoom level depends on the map type and location.
     */
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private final View mView;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private CameraPosition mCamera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
    private OnCameraChangeListener mCameraChangeListener;
    private OnMarkerClickListener mMarkerClickListener;

    GoogleMap(View view) {
        mView = view;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    /**
     * Before layout the display size is used, whereas the real map throws IllegalStateException
     * when newLatLngBounds with padding is applied to an unsized map.
     */
    int width() {
        return mView.getWidth() > 0 ? mView.getWidth() : mView.getResources().getDisplayMetrics().widthPixels;
    }

    int height() {
        return mView.getHeight() > 0 ? mView.getHeight() : mView.getResources().getDisplayMetrics().heightPixels;
    }

    public Projection getProjection() {
        return new Projection(mCamera, width(), height());
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    /** There are no info windows here. */
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
    }

    public void moveCamera(CameraUpdate update) {
        LatLng target = mCamera.target;
        float zoom = mCamera.zoom;
        if (update.mBounds != null) {
            target = update.mBounds.getCenter();
            // The largest zoom at which the bounds fit inside the view less its padding.
            int w = width() - 2 * update.mPadding;
            int h = height() - 2 * update.mPadding;
            // Zoom steps down in whole levels, where the real map fits the bounds at a fractional
            // zoom.
            for (zoom = MAX_ZOOM; zoom > MIN_ZOOM; zoom--) {
                double bw = Projection.worldX(update.mBounds.northeast.longitude, zoom)
                        - Projection.worldX(update.mBounds.southwest.longitude, zoom);
                double bh = Projection.worldY(update.mBounds.southwest.latitude, zoom)
                        - Projection.worldY(update.mBounds.northeast.latitude, zoom);
                if (bw <= w && bh <= h) break;
            }
        }
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        mCamera = CameraPosition.fromLatLngZoom(target, zoom);
        mView.invalidate();
        if (mCameraChangeListener != null) {
            mCameraChangeListener.onCameraChange(mCamera);
        }
    }

    /** Moves at once; there is no animation here. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker[] holder = new Marker[1];
        holder[0] = new Marker(options, new Runnable() {
            @Override
            public void run() {
                synchronized (mMarkers) {
                    mMarkers.remove(holder[0]);
                }
                mView.postInvalidate();
            }
        });
        synchronized (mMarkers) {
            mMarkers.add(holder[0]);
        }
        mView.postInvalidate();
        return holder[0];
    }

    public void clear() {
        synchronized (mMarkers) {
            mMarkers.clear();
        }
        mView.postInvalidate();
    }

    /** The markers now on the map, in drawing order (for its view). */
    public List<Marker> getMarkers() {
        synchronized (mMarkers) {
            return new ArrayList<Marker>(mMarkers);
        }
    }

    /** A tap on a marker, as the map view reports it. */
    public boolean performMarkerClick(Marker marker) {
        // A false or missing listener result does nothing more here; the real map then centres on
        // the marker and opens its info window.
        return mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker);
    }
}
