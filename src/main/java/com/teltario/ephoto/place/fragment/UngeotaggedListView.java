/*
 * Makes a list whose rows can be dragged out as image content URIs. The view registers itself as
 * its own item click and long-click listener. A click only logs, while a long press starts a
 * system drag carrying a ClipData built from the row id, with the shadow touch point at the
 * shadow's bottom edge.
 */
package com.teltario.ephoto.place.fragment;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class UngeotaggedListView
        extends ListView implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private final static String TAG = "UngeotaggedListView";

    public UngeotaggedListView(Context context) {
        this(context, null);
    }

    public UngeotaggedListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UngeotaggedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Both listeners are set here, so any listener a caller sets later replaces this class's
        // handling.
        this.setOnItemClickListener(this);
        this.setOnItemLongClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
        if (PlaceFragment.DEBUG) {
            Log.d(TAG, "onItemClick position=" + position + " ,id=" + id);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> listView, View view, int position, long id) {
        if (PlaceFragment.DEBUG) {
            Log.d(TAG, "onItemLongClick position=" + position + " ,id=" + id);
        }

        DragShadowBuilder dragShadowBuilder = new DragShadowBuilder(view) {
            @Override
            public void onProvideShadowMetrics (Point shadowSize, Point shadowTouchPoint) {
                super.onProvideShadowMetrics(shadowSize, shadowTouchPoint);
                // The default puts the touch point at the shadow's centre; keeping x and moving y
                // to the full height places it on the bottom edge, for example (200, 120) for a
                // 400x120 row.
                shadowTouchPoint.set(shadowTouchPoint.x, shadowSize.y);
            }
        };

        listView.startDrag(createClipData(id), dragShadowBuilder, null, 0);
        // Returning true consumes the long press, so onItemClick does not also fire for it.
        return true;
    }

    private ClipData createClipData(long id) {
        ClipData.Item item = new ClipData.Item(Uri.withAppendedPath(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id)));
        ClipDescription clipDescription = new ClipDescription(
                "An Image URI", new String[] { ClipDescription.MIMETYPE_TEXT_URILIST });
        return new ClipData(clipDescription, item);
    }
}
