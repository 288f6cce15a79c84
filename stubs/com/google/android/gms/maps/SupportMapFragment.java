/* Stand-in for Google Maps Android API v2's com.google.android.gms.maps.SupportMapFragment (play-services host, not available here): a fragment whose view draws its GoogleMap's markers and passes taps on them to the map. */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.Marker;

import java.util.List;

public class SupportMapFragment extends Fragment {
    private MapSurface mSurface;
    private GoogleMap mMap;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mSurface == null) {
            mSurface = new MapSurface(inflater.getContext());
            mMap = new GoogleMap(mSurface);
        }
        return mSurface;
    }

    /** Null until the fragment's view exists, as with the real fragment. */
    public final GoogleMap getMap() {
        return mMap;
    }

    private class MapSurface extends View {
        MapSurface(Context context) {
            super(context);
            setWillNotDraw(false);
        }

        private Rect boundsOf(Marker marker, Projection projection) {
            Point p = projection.toScreenLocation(marker.getPosition());
            Bitmap b = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
            int w = b != null ? b.getWidth() : 40;
            int h = b != null ? b.getHeight() : 60;
            // The icon's anchor is its bottom centre.
            return new Rect(p.x - w / 2, p.y - h, p.x + w - w / 2, p.y);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (mMap == null) return;
            Projection projection = mMap.getProjection();
            for (Marker marker : mMap.getMarkers()) {
                // Markers without an icon bitmap are skipped, unlike the real map, which draws its
                // default marker; boundsOf still gives them a 40 by 60 pixel tap box.
                Bitmap b = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
                if (b != null && !b.isRecycled()) {
                    Rect r = boundsOf(marker, projection);
                    canvas.drawBitmap(b, r.left, r.top, null);
                }
            }
        }

        /**
         * Only marker taps are handled; the real map also pans and zooms by gesture.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP && mMap != null) {
                Projection projection = mMap.getProjection();
                List<Marker> markers = mMap.getMarkers();
                for (int i = markers.size() - 1; i >= 0; i--) {
                    if (boundsOf(markers.get(i), projection).contains((int) event.getX(), (int) event.getY())) {
                        mMap.performMarkerClick(markers.get(i));
                        return true;
                    }
                }
            }
            return true;
        }
    }
}
