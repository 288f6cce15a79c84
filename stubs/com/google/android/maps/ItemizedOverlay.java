// Stand-in for Google Maps API v1 (com.google.android.maps), which is a device add-on that can't be
// had: an overlay drawing a list of markers at their points, with taps hit-tested on the markers.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final Drawable mDefaultMarker;
    private ArrayList<Item> mItems = new ArrayList<Item>();
    private int mLastFocusedIndex = -1;

    public ItemizedOverlay(Drawable defaultMarker) {
        mDefaultMarker = defaultMarker;
    }

    /** Sets the bounds so that the bottom centre of the drawable sits on the point. */
    protected static Drawable boundCenterBottom(Drawable balloon) {
        int w = balloon.getIntrinsicWidth();
        int h = balloon.getIntrinsicHeight();
        balloon.setBounds(-w / 2, -h, w - w / 2, 0);
        return balloon;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    /** Reads the items anew through size() and createItem(int). */
    protected final void populate() {
        int n = size();
        ArrayList<Item> items = new ArrayList<Item>(n);
        for (int i = 0; i < n; i++) {
            items.add(createItem(i));
        }
        mItems = items;
    }

    public final Item getItem(int position) {
        return mItems.get(position);
    }

    protected void setLastFocusedIndex(int lastFocusedIndex) {
        mLastFocusedIndex = lastFocusedIndex;
    }

    protected boolean onTap(int index) {
        return false;
    }

    private Drawable markerOf(Item item) {
        Drawable marker = item.getMarker(0);
        return marker != null ? marker : mDefaultMarker;
    }

    @Override
    public boolean onTap(GeoPoint p, MapView mapView) {
        Projection projection = mapView.getProjection();
        Point tap = projection.toPixels(p, null);
        // the last drawn marker is on top, so it is hit first
        for (int i = mItems.size() - 1; i >= 0; i--) {
            Item item = mItems.get(i);
            Drawable marker = markerOf(item);
            if (marker == null) continue;
            Point at = projection.toPixels(item.getPoint(), null);
            if (marker.getBounds().contains(tap.x - at.x, tap.y - at.y)) {
                return onTap(i);
            }
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow) return;
        Projection projection = mapView.getProjection();
        Point at = new Point();
        for (Item item : mItems) {
            Drawable marker = markerOf(item);
            if (marker == null) continue;
            projection.toPixels(item.getPoint(), at);
            canvas.save();
            canvas.translate(at.x, at.y);
            marker.draw(canvas);
            canvas.restore();
        }
    }
}
