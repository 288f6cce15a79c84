/*
 * Renders map markers for image clusters. A single item and a cluster get their icon the same way.
 * The thumbnail is loaded by image id through the shared LRU cache and wrapped in an
 * ImageItemDrawable with a count. That drawable is drawn into an ARGB bitmap of its own size,
 * which becomes the marker icon. Items are grouped only when a cluster holds two or more.
 */
package com.teltario.ephoto.mapv2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.teltario.ephoto.R;
import com.teltario.ephoto.mapv2.clustering.Cluster;
import com.teltario.ephoto.mapv2.clustering.ClusterManager;
import com.teltario.ephoto.mapv2.clustering.view.DefaultClusterRenderer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

public class ImageItemRenderer extends DefaultClusterRenderer<ImageItem>{
	private Context mContext;
	private final LruCacheBitmap mLruCache;
	private int mImageWidth;
	private int mImageHeight;
	private Drawable mDrawable;

	public ImageItemRenderer(MapActivity mActivity, GoogleMap map,
			ClusterManager<ImageItem> clusterManager, LruCacheBitmap cache) {
		super(mActivity.getApplicationContext(), map, clusterManager);
		this.mContext = mActivity.getApplicationContext();
		mLruCache = cache;
		
		mDrawable = mContext.getResources().getDrawable(R.drawable.map_image_bg);
		// Thumbnail size fits inside the background: its width minus the horizontal padding on
		// both sides, and 65% of its height, so a 200×160 background with 10 px padding gives
		// 180×104.
		mImageWidth = (int)(mDrawable.getIntrinsicWidth() - 2*mContext.getResources().getDimension(R.dimen.map_clustering_backround_padding_x));
		mImageHeight = (int)(mDrawable.getIntrinsicHeight() *  0.65 );
	}

	@Override
	protected void onBeforeClusterItemRendered(final ImageItem imageItem,
			MarkerOptions markerOptions) {
		BitmapWorkerTask bitmapWorkerTask = new BitmapWorkerTask(mLruCache, null);
		Bitmap bitmap = bitmapWorkerTask.loadBitmap(mContext, imageItem.getImageId(),mImageWidth,mImageHeight, null, mLruCache);
		
		Drawable mDrawable = new ImageItemDrawable(mContext, bitmap, 1);
		// The bitmap takes the drawable's intrinsic size, and the bounds fill it so drawing starts
		// at its top-left corner.
		Bitmap icon = Bitmap.createBitmap(mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon);
		mDrawable.setBounds(0,0,canvas.getWidth(),canvas.getHeight());
		mDrawable.draw(canvas);
		
		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
	}

	@Override
	protected void onBeforeClusterRendered(Cluster<ImageItem> cluster,MarkerOptions markerOptions) {
		int mCount = 0;
		// Only the first item of the cluster is used for the icon.
		for(final ImageItem mImageItem : cluster.getItems()){
			// The loop stops after its first pass, but the label passed below still shows the size
			// of the whole cluster.
			if(mCount == 1){
				break;
			}
			
			BitmapWorkerTask bitmapWorkerTask = new BitmapWorkerTask(mLruCache, null);
			Bitmap bitmap = bitmapWorkerTask.loadBitmap(mContext,mImageItem.getImageId(),
					mImageWidth,mImageHeight,null, mLruCache);
			
			Drawable mDrawable = new ImageItemDrawable(mContext, bitmap, cluster.getSize());
			Bitmap icon = Bitmap.createBitmap(mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight(),
			                Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(icon);
			mDrawable.setBounds(0,0,canvas.getWidth(),canvas.getHeight());
			mDrawable.draw(canvas);

			markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));

			mCount++;
		}
	}

	@Override
	protected boolean shouldRenderAsCluster(Cluster cluster) {
		// A cluster of one is drawn as a single item with a count of 1.
		return cluster.getSize() > 1;
	}
}
