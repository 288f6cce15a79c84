/* Stand-in for the Baidu map SDK's com.baidu.mapapi.map.ItemizedOverlay (vendor SDK, not available here): markers drawn at their points, a tap on one calls onTap(index). */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final Drawable mDefaultMarker;
    protected final MapView mMapView;
    private final List<Item> mItems = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
        mDefaultMarker = defaultMarker;
        mMapView = mapView;
    }

    public synchronized void addItem(Item item) {
        mItems.add(item);
    }

    public synchronized void addItem(List<Item> items) {
        mItems.addAll(items);
    }

    public synchronized boolean removeItem(Item item) {
        return mItems.remove(item);
    }

    public synchronized boolean removeAll() {
        mItems.clear();
        return true;
    }

    /** Takes the item's new marker; false when the item is not on this overlay. */
    public synchronized boolean updateItem(Item item) {
        return mItems.contains(item);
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
        Drawable marker = item.getMarker() != null ? item.getMarker() : mDefaultMarker;
        int w = marker != null ? Math.max(marker.getIntrinsicWidth(), 1) : 1;
        int h = marker != null ? Math.max(marker.getIntrinsicHeight(), 1) : 1;
        // A marker stands centred above its point.
        return new Rect(p.x - w / 2, p.y - h, p.x + w - w / 2, p.y);
    }

    @Override
    protected void draw(Canvas canvas, MapView mapView) {
        Projection projection = mapView.getProjection();
        for (Item item : getAllItem()) {
            Drawable marker = item.getMarker() != null ? item.getMarker() : mDefaultMarker;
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
