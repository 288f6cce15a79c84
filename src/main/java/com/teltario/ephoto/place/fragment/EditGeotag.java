/*
 * A map view's drag listener that accepts drags carrying a URI list. On drop it converts the drop
 * point to map coordinates and writes them as the latitude and longitude of the image named by the
 * first clip item. It then notifies every registered listener. The listener list has no
 * synchronization.
 */
package com.teltario.ephoto.place.fragment;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore.Images.ImageColumns;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Projection;

import java.util.ArrayList;
import java.util.List;

public class EditGeotag implements View.OnDragListener{
    private static final String TAG = "EditGeotagListener";

    /**
     * Listeners fire in the order they were added; one added twice fires twice, and removal drops
     * only the first copy.
     */
    private List<GeotagChangeListener> mListener = new ArrayList<GeotagChangeListener>();

    @Override
    public boolean onDrag(View v, DragEvent ev) {
        switch (ev.getAction()) {
        // Returning false here means this view gets no further events for the current drag.
        case DragEvent.ACTION_DRAG_STARTED:
            if(PlaceFragment.DEBUG) Log.d(TAG, "ACTION_DRAG_STARTED");
            // Determines if this View can accept the dragged data
            if (ev.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_URILIST)) {
                return true;
            }
            return false;

        case DragEvent.ACTION_DRAG_ENTERED:
            if(PlaceFragment.DEBUG) Log.d(TAG, "ACTION_DRAG_ENTERED");
            break;

        case DragEvent.ACTION_DRAG_LOCATION:
            if(PlaceFragment.DEBUG_DETAIL) Log.d(TAG, "ACTION_DRAG_LOCATION");
            break;

        case DragEvent.ACTION_DRAG_EXITED:
            if(PlaceFragment.DEBUG) Log.d(TAG, "ACTION_DRAG_EXITED");
            break;

        case DragEvent.ACTION_DROP:
            if(PlaceFragment.DEBUG) Log.d(TAG, "ACTION_DROP");
            // Gets the item containing the dragged data
            ClipData.Item item = ev.getClipData().getItemAt(0);
            // Gets the Uri from the item.
            Uri imageLocation = item.getUri();
            // Only the first clip item is used; further dropped URIs are ignored.
            updateLocationInfo(v,ev.getX(),ev.getY(), imageLocation);
            break;

        case DragEvent.ACTION_DRAG_ENDED:
            if(PlaceFragment.DEBUG) Log.d(TAG, "ACTION_DRAG_ENDED");
            break;

        default:
            break;
        }
        // Every action except DRAG_STARTED reports the event as handled.
        return true;
    }

    /**
     * The view must be the MapView this listener is set on. The drop x and y are view-relative
     * pixels, and the projection maps them to a GeoPoint in microdegrees.
     */
    private void updateLocationInfo(View view, float x, float y , Uri uri ){
        MapView mapView =  (MapView)view;
        Projection mapControl = mapView.getProjection();
        GeoPoint gp = mapControl.fromPixels((int)x, (int)y);

        ContentResolver cr = mapView.getContext().getContentResolver();
        ContentValues values = new ContentValues();
        // Microdegrees divided by 1E6 give decimal degrees; for example, 25033000 becomes 25.033.
        values.put(ImageColumns.LATITUDE, gp.getLatitudeE6()/1E6);
        values.put(ImageColumns.LONGITUDE, gp.getLongitudeE6()/1E6);
        if(PlaceFragment.DEBUG) Log.d(TAG, "updateLocationInfo x="+ x+", y="+y+" ,lat=" + gp.getLatitudeE6()/1E6 + ", long=" + gp.getLongitudeE6()/1E6 + ", uri=" + uri );
        // The row is selected by the URI alone, and listeners are notified whatever row count
        // update returns.
        cr.update(uri, values, null, null);

        notifyGeotagChanged ();
    }

    private void notifyGeotagChanged(){
        for(GeotagChangeListener l : mListener){
            l.onGeotagChange();
        }
    }

    public void addGeotagChangeListener(GeotagChangeListener l){
        mListener.add(l);
    }

    public void removeGeotagChangeListener(GeotagChangeListener l){
        mListener.remove(l);
    }

    public interface GeotagChangeListener{
        public void onGeotagChange();
    }
}
