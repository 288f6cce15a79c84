/*
 * Handler that, for a message whose obj is an ImageItemGroup, gives the base loader that group's
 * image id. When a thumbnail drawable arrives, it wraps the drawable and the group count into the
 * group's map marker and asks the map to redraw.
 */
package com.teltario.ephoto.place.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.android.maps.MapView;

public class ImageItemGroupThumbnailLoaderHandler extends ThumbnailLoaderHandler {
	private static final String TAG = "ThumbnailLoaderHandler";
	
	private final Context mContext;
	private final MapView mMapView;
	
	public ImageItemGroupThumbnailLoaderHandler(Looper looper, Context context, int imageSize, MapView mapView) {
		super(looper, context, imageSize);
		mContext = context;
		mMapView = mapView;
	}

	@Override
	public long getImageId(Message msg) {
		return ((ImageItemGroup) msg.obj).getImageId();
	}

	@Override
	public void setupThumbnailDrawable(Drawable drawable, Message msg) {
		ImageItemGroup item = (ImageItemGroup) msg.obj;
		if (item != null) {
			item.setMarker(ImageOverlay.boundCenterBottom(
					new ImageItemGroupDrawable(mContext, drawable, item.getGroupCount())));
			// postInvalidate queues the redraw on the UI thread, so this works whatever looper the
			// handler was built on.
			mMapView.postInvalidate();
		} else {
			Log.e(TAG, "setupThumbnailDrawable ImageItemGroup is null!!");
		}
	}

}
