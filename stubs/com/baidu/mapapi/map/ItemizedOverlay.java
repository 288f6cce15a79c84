/* Stand-in for the Baidu map SDK's com.baidu.mapapi.map.ItemizedOverlay (vendor SDK, not available here): markers drawn at their points, a tap on one calls onTap(index). The overlay takes a copy of each marker's pixels when an item is added or updated, so the caller may recycle its bitmap. */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final Drawable mDefaultMarker;
    protected final MapView mMapView;
    private final List<Item> mItems = new ArrayList<Item>();
    private final Map<Item, Drawable> mMarkers = new HashMap<Item, Drawable>();

    public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
        mDefaultMarker = defaultMarker;
        mMapView = mapView;
    }

    public synchronized void addItem(Item item) {
        mItems.add(item);
        mMarkers.put(item, take(item.getMarker()));
    }

    public synchronized void addItem(List<Item> items) {
        for (Item item : items) {
            addItem(item);
        }
    }

    public synchronized boolean removeItem(Item item) {
        mMarkers.remove(item);
        return mItems.remove(item);
    }

    public synchronized boolean removeAll() {
        mItems.clear();
        mMarkers.clear();
        return true;
    }

    /** Takes the item's new marker; false when the item is not on this overlay. */
    public synchronized boolean updateItem(Item item) {
        if (!mItems.contains(item)) return false;
        mMarkers.put(item, take(item.getMarker()));
        return true;
    }

    /** A copy of a bitmap marker's pixels (null for a recycled one, the default marker then shows). */
    private Drawable take(Drawable marker) {
        if (!(marker instanceof BitmapDrawable)) return marker;
        Bitmap bitmap = ((BitmapDrawable) marker).getBitmap();
        if (bitmap == null || bitmap.isRecycled()) return null;
        return new BitmapDrawable(mMapView.getResources(), bitmap.copy(bitmap.getConfig(), false));
    }

    public synchronized Item getItem(int index) {
        return mItems.get(index);
    }

    public synchronized ArrayList<Item> getAllItem() {
        return new ArrayList<Item>(mItems);
    }

    public synchronized int size() {
        return mItems.size();
    }

    protected boolean onTap(int index) {
        return false;
    }

    private Rect boundsOf(Item item, Point p) {
        Drawable marker = marker(item);
        int w = marker != null ? Math.max(marker.getIntrinsicWidth(), 1) : 1;
        int h = marker != null ? Math.max(marker.getIntrinsicHeight(), 1) : 1;
        // A marker stands centred above its point.
        return new Rect(p.x - w / 2, p.y - h, p.x + w - w / 2, p.y);
    }

    private synchronized Drawable marker(Item item) {
        Drawable marker = mMarkers.get(item);
        return marker != null ? marker : mDefaultMarker;
    }

    @Override
    protected void draw(Canvas canvas, MapView mapView) {
        Projection projection = mapView.getProjection();
        for (Item item : getAllItem()) {
            Drawable marker = marker(item);
            if (marker == null || item.getPoint() == null) continue;
            Point p = projection.toPixels(item.getPoint(), null);
            marker.setBounds(boundsOf(item, p));
            marker.draw(canvas);
        }
    }

    @Override
    protected boolean onTap(int x, int y, MapView mapView) {
        Projection projection = mapView.getProjection();
        List<Item> items = getAllItem();
        // The last drawn marker lies on top.
        for (int i = items.size() - 1; i >= 0; i--) {
            Item item = items.get(i);
            if (item.getPoint() == null) continue;
            if (boundsOf(item, projection.toPixels(item.getPoint(), null)).contains(x, y)) {
                return onTap(i);
            }
        }
        return false;
    }
}
