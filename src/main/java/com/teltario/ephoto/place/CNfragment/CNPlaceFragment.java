/*
 * Shows geotagged images as grouped markers on a Baidu map and passes marker taps to a listener.
 * Once the map reports it has loaded, loader 0 queries images with the current selection string.
 * onLoadFinished builds or updates the zoom-level adapter, fits the map to the images on the first
 * load and asks the adapter for groups at the current zoom. The results come back through the
 * handler as message 3 (a group list) and message 4 (one group's thumbnail), and are applied to
 * the single ImageOverlay. Zoom changes reported by CNPlaceMapView start the same regrouping, and
 * setImageGroupClickListener must be called before the first load finishes because the listener is
 * used without a null check.
 */
package com.teltario.ephoto.place.CNfragment;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.CNPlaceActivity;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.place.CNfragment.cache.LruCacheBitmap;
import com.teltario.ephoto.util.DebugLog;
import com.teltario.ephoto.util.EPhotoUtils;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * The Main GUI fragment.
 * 
 */

public class CNPlaceFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Cursor>, CNPlaceMapView.ZoomLevelChangeListener, ImageOverlay.ItemizedOverlayListener {

	/**
	 * Logging switches shared with the other classes in this package; DEBUG_DETAIL also makes
	 * every finished load dump the whole cursor to the log.
	 */
	public static boolean DEBUG = false;
	public static boolean DEBUG_LIFECYCLE = true;
	public static boolean DEBUG_DETAIL = true;

	private TextView mNoGeotaggedImage;
	private CNPlaceMapView mMapView;
	private ImageOverlay mCurrentOverlay;
	private Drawable mDefaultMarker;
	private ImageItemZoomLevelAdapter mImageItemZoomLevelAdapter;
	/**
	 * Cleared on destroy and whenever the adapter reports that a new cursor changed its data.
	 */
	private SparseArray<ImageOverlay> mImageOverlayZoomLevelMap = new SparseArray<ImageOverlay>();

	private Handler mHandler;
	
	private LruCacheBitmap mLruCache;

	/**
	 * Receives the tapped group's zoom level, image ids and on-screen marker position, and the
	 * image count after each load.
	 */
	public interface ImageGroupClickListener {
		public void onImageGroupClicked(int zoomLevel, long[] ids, Point point);
		public void updateActionBarTitle(int count);
	}

	private ImageGroupClickListener mImageGroupClickListener;
	
	public void setImageGroupClickListener(ImageGroupClickListener imageGroupClickListener) {
		mImageGroupClickListener = imageGroupClickListener;
	}

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		if (DEBUG_LIFECYCLE) {
			Log.d("CNPlaceFragment", "onCreate");
		}

		setHasOptionsMenu(true);

		// Created before any loader exists, so onCreateLoader and the adapter can both post
		// results to it.
		mHandler = new CNPlaceFragmentHandler(this);

		// This one drawable is shared by the overlay, the adapter and the groups as their fallback
		// marker.
		mDefaultMarker = getResources().getDrawable(R.drawable.map_favorite);
		
		markerbitmap = new ArrayList<Bitmap>();

		// A non-null saved state means the fragment is being recreated, so the network dialog is
		// not shown again and the restored map position is kept instead of being refitted to the
		// images.
		if (savedState != null) {
			mFirstStart = false;
			mFirstenter = false;
		}
	}

	/**
	 * Handles messages on the thread that created it, which is onCreate's thread, and picks the
	 * action by what: 0 regroups, 2 reloads, 3 applies a group list and 4 applies a thumbnail. It
	 * is a non-static inner class, so it also reaches the fragment's own fields and methods
	 * directly.
	 */
	private class CNPlaceFragmentHandler extends Handler {
		private CNPlaceFragment mPlaceFragment;

		CNPlaceFragmentHandler(CNPlaceFragment fragment) {
			mPlaceFragment = fragment;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Drops messages that arrive after the fragment has left its activity, when the map
			// and overlay may already be torn down.
			if (mPlaceFragment.isDetached() || !mPlaceFragment.isAdded()) {
				return;
			}

			if (msg.what == 0) {
				// regroup only if the zoom level is still the requested one
				if (msg.arg1 == (int) mPlaceFragment.mMapView.getZoomLevel()) {
					// The zoom check above uses (int) truncation, so a requested level of 12 still
					// matches a current zoom of 12.6.
					mPlaceFragment.changeImageGroupByZoomLevel(msg.arg1);
				}
			} else if (msg.what == 2) {
				// reload the images with a fresh selection
				Loader<Cursor> loader = mPlaceFragment.getLoaderManager().getLoader(0);
				if (loader != null) {
					// Rebuilds the selection before forcing the load; updateSQLSelectionString can
					// itself restart loader 0.
					updateSQLSelectionString();
					loader.forceLoad();
				}
			} else if (msg.what == 3) {
				// group list for a zoom level is ready
				if ((int) mPlaceFragment.mMapView.getZoomLevel() == msg.arg1) {
					// Lists computed for a zoom level the user has already left are discarded by
					// the check above; otherwise the overlay's groups are replaced as a whole.
					mPlaceFragment.mCurrentOverlay.setImageItemGroupList((List<ImageItemGroup>) msg.obj);
					mPlaceFragment.mMapView.refresh();
				}
			} else if (msg.what == 4) {
				// thumbnail of a group is ready
				ImageItemGroup group = (ImageItemGroup)msg.obj;
				// Tracked so that the next regroup and onDestroy can recycle it.
				markerbitmap.add(group.getBitmap());
				BitmapDrawable b = new BitmapDrawable(group.getContext().getResources(), group.getBitmap());
				// The group's thumbnail becomes its marker, and updateItem swaps it into the
				// overlay; any overlay exception is only logged, and the map is refreshed either
				// way.
				group.setMarker(b);
				try {
					mPlaceFragment.mCurrentOverlay.updateItem(group);
					group.getBitmap().recycle();
				} catch (Exception e) {
					Log.e("CNPlaceFragment", "Jungle: " + e.getLocalizedMessage());
				}
				mPlaceFragment.mMapView.refresh();
			}
		}
	}

	/**
	 * Thumbnails delivered by message 4; the list is created in onCreate, emptied on every
	 * regroup, and set to null in onDestroy.
	 */
	private ArrayList<Bitmap> markerbitmap = null;
	/**
	 * Limits the network dialog to the first onStart.
	 */
	private boolean mFirstStart = true;
	/**
	 * Limits fitting the map to the images to the first non-empty load.
	 */
	private boolean mFirstenter = true;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedState) {

		if (DEBUG_LIFECYCLE) {
			Log.d("CNPlaceFragment", "onCreateView");
		}

		View view = inflater.inflate(R.layout.fragment_cn_place, parent, false);

		mMapView = (CNPlaceMapView) view.findViewById(R.id.bmapView);
        mMapView.setSatellite(false); //default normal map
		mMapView.setClickable(true);

		// Built-in zoom buttons are shown only on tablets.
		if(EPhotoUtils.isTablet()) {
			mMapView.setBuiltInZoomControls(true);
		} else {
			mMapView.setBuiltInZoomControls(false);
		}

		// The view listens to its own status changes so it can clamp the zoom and raise
		// onZoomLevelChange for this fragment.
		mMapView.regMapStatusChangeListener(mMapView);
		
		mMapView.addZoomLevelChangeListener(this);

	    // One overlay serves every zoom level, and only its group list changes; clearing the list
	    // first leaves it as the map's only overlay.
	    mCurrentOverlay = new ImageOverlay(mDefaultMarker, mMapView, this);

        mMapView.getOverlays().clear();
        mMapView.getOverlays().add(mCurrentOverlay);

		if(DEBUG) Log.d("CNPlaceFragment", "Max Zoom Level = " + mMapView.getMaxZoomLevel());

		mNoGeotaggedImage = (TextView) view.findViewById(R.id.no_geo_tagged_image);
		// Consumes every touch, so the map underneath cannot be dragged while the no-image text is
		// visible.
		mNoGeotaggedImage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		return view;
	}

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (DEBUG_LIFECYCLE) {
            Log.d("CNPlaceFragment","onViewStateRestored");
        }
        // Restores the map state written by onSaveInstanceState.
        mMapView.onRestoreInstanceState(savedInstanceState);
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		if (DEBUG_LIFECYCLE) {
			Log.d("CNPlaceFragment", "onActivityCreated");
		}

		// Loading waits for the map: the cache and loader 0 are set up only in onMapLoadFinish, so
		// until then mLruCache is null and restartLoader does nothing.
		mMapView.regMapViewListener(((CNPlaceActivity)getActivity()).getBMapManager(), new MKMapViewListener() {
			@Override
			public void onMapMoveFinish() {
			}

			/**
			 * 在地图完成初始化后会回调此接口
			 *
			 * after map completes initialization, it will call this interface
			 */
			@Override
			public void onMapLoadFinish() {
				mLruCache = ((CNPlaceActivity)getActivity()).getLruCache();
				getLoaderManager().initLoader(0, null, CNPlaceFragment.this);
			}

			@Override
			public void onMapAnimationFinish() {
			}

			@Override
			public void onGetCurrentMap(Bitmap b) {
			}

			@Override
			public void onClickMapPoi(MapPoi mapPoi) {
			}
		});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	

	/**
	 * The dialog is skipped once "network_do_not_show_again" is true in the activity's private
	 * preferences.
	 */
	private void showNetworkSettingDialog() {
		SharedPreferences settings = getActivity().getPreferences(Context.MODE_PRIVATE);
		if(!settings.getBoolean("network_do_not_show_again", false))
		{
			DialogFragment dlg = new NetworkSettingFragment();
			dlg.show(getFragmentManager(), "network_setting_dialog");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        Log.e("test", "onSaveInstanceState");
        mMapView.onSaveInstanceState(outState);
	   
	}
	/**
	 * Tears down in this order: the listener and overlay, the map view, the marker bitmaps, loader
	 * 0, the adapter, the cache, and finally the last cursor.
	 */
	@Override
	public void onDestroy() {
	    mImageGroupClickListener = null;

        mCurrentOverlay.removeAll();
        mCurrentOverlay.Destroy();
        mMapView.getOverlays().clear();
        mMapView.removeZoomLevelChangeListener(this);

		mMapView.destroy();
		super.onDestroy();

		if (DEBUG_LIFECYCLE) {
			Log.d("CNPlaceFragment", "onDestroy");
		}
		// markerbitmap is null after this, so the regroup path must not run once onDestroy has
		// finished.
		for (Bitmap mbitmap : markerbitmap) {
			mbitmap.recycle();
		}
		markerbitmap.clear();
		markerbitmap=null;

		getLoaderManager().destroyLoader(0);

		if (mImageItemZoomLevelAdapter != null) {
			mImageItemZoomLevelAdapter.onDestory();
		}
		mImageOverlayZoomLevelMap.clear();

		if (mLruCache != null) {
			mLruCache.evictAll();
		}

		// mCursor is the last cursor handed to onLoadFinished.
		Utils.closeSilently(mCursor);

	}

	@Override
	public void onStart() {
		super.onStart();

		if (DEBUG_LIFECYCLE) {
			Log.d("CNPlaceFragment", "onStart");
		}

		// only offer the network settings on the first start without a connection
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (mFirstStart && (info == null || !info.isConnected())) {
			showNetworkSettingDialog();
		}
		// Cleared after the first call whatever the network state, so later starts never show the
		// dialog, even while still offline.
		mFirstStart = false;
	}

	@Override
	public void onResume() {
		// The map view gets its own resume and pause calls, made before the fragment's super
		// calls.
		mMapView.onResume();
		super.onResume();

		if (DEBUG_LIFECYCLE) {
			Log.d("CNPlaceFragment", "onResume");
		}
	}

	@Override
	public void onPause() {
		mMapView.onPause();
		super.onPause();

		if (DEBUG_LIFECYCLE) {
			Log.d("CNPlaceFragment", "onPause");
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		if (DEBUG_LIFECYCLE) {
			Log.d("CNPlaceFragment", "onCreateLoader");
		}
		Loader<Cursor> loader = null;
		// Every id builds an ImageItemLoader with whatever selection updateSQLSelectionString last
		// built, which is null if it has not run yet.
		switch(id) {
			case 0:
			default:
				loader = new ImageItemLoader(getActivity(), mHandler, mSQLSelectionString);
				break;
		}
		return loader;
	}

	private Cursor mCursor = null;
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Kept so that onDestroy can close it.
		mCursor = data;

		if (DEBUG_LIFECYCLE) {
			Log.d("CNPlaceFragment", "onLoadFinished id=" + loader.getId() + " ,cursor=" + data);
		}
		
		if (DEBUG_DETAIL) {
			dumpCursor(data);
		}

		// A null cursor is only logged; the adapter, overlay, map and title stay as they were.
		if (data == null) {
			Log.e("CNPlaceFragment", "Cursor should not be null at loader " + loader);
		} else {
			int id = loader.getId();

			switch(id) {
				case 0:
					onImageItemLoaderLoadFinished(loader, data);
					break;
			}
		}
	}

	private String mSQLSelectionString;
	private boolean mImageItemUpdated = false;
	private void onImageItemLoaderLoadFinished(Loader<Cursor> loader,
			Cursor data) {
		if (DEBUG) {
			Log.d("CNPlaceFragment", "onImageItemLoaderLoadFinished adapter=" + mImageItemZoomLevelAdapter);
		}

		// The first load creates the adapter. Later loads empty the thumbnail cache and pass the
		// new cursor to update, and the per-zoom overlay map is cleared only when update reports a
		// change.
		if (mImageItemZoomLevelAdapter == null) {
			mImageItemZoomLevelAdapter = new ImageItemZoomLevelAdapter(getActivity(), mDefaultMarker, mMapView, data, mLruCache, mHandler);
		} else {
			mLruCache.evictAll();
			mImageItemUpdated = mImageItemZoomLevelAdapter.update(data);
			if (mImageItemUpdated) {
				mImageOverlayZoomLevelMap.clear();
			}
		}

		// Runs once, on the first non-empty load. Example: latitudes 30000000 to 30200000 and
		// longitudes 120000000 to 120400000 give spans of 200000 and 400000, so the map zooms to
		// that span and animates to 30100000, 120200000.
		if(mFirstenter && data.getCount() != 0) {
			int vertical = Math.abs(mImageItemZoomLevelAdapter.getMaxLatitude() - mImageItemZoomLevelAdapter.getMinLatitude());
			int horizontal = Math.abs(mImageItemZoomLevelAdapter.getMaxLongitude() - mImageItemZoomLevelAdapter.getMinLongitude());
			mMapView.getController().zoomToSpan(Math.abs(vertical), Math.abs(horizontal));
			mMapView.getController().animateTo(new GeoPoint(mImageItemZoomLevelAdapter.getMinLatitude() + vertical / 2,
					   mImageItemZoomLevelAdapter.getMinLongitude() + horizontal / 2));
			mFirstenter = false;
		}

		// No matched data, jump to the initial map status
		if(data.getCount() == 0) {
			mMapView.getController().setZoom(4.0f);
		}

		// Runs for empty results too, so the overlay is regrouped against the new data.
		changeImageGroupByZoomLevel((int) mMapView.getZoomLevel());

		if (data.getCount() == 0) {
			mNoGeotaggedImage.setVisibility(View.VISIBLE);
		} else {
			mNoGeotaggedImage.setVisibility(View.GONE);
		}
		mImageGroupClickListener.updateActionBarTitle(data.getCount());
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (DEBUG_LIFECYCLE) {
			Log.d("CNPlaceFragment", "onLoaderReset id=" + loader.getId());
		}
	}

	/**
	 * Logs the projection names, then every row, reading columns 0 to 6 with fixed types; this
	 * assumes the loader's projection has at least seven columns in that order. The final
	 * moveToFirst puts the cursor back on its first row.
	 */
	private void dumpCursor(Cursor data) {
		final int count = data.getCount();
		DebugLog.d("CNPlaceFragment", "dumpCursor count = " + count);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ImageItemLoader.PROJECTION.length; i++) {
			sb.append(ImageItemLoader.PROJECTION[i]);
			if (i != ImageItemLoader.PROJECTION.length - 1) {
				sb.append(", ");
			}
		}
		DebugLog.d("CNPlaceFragment", sb.toString());
		data.moveToFirst();
		for (int i = 0; i < count; i++) {
			data.moveToPosition(i);
			DebugLog.d("CNPlaceFragment", data.getInt(0)
					+ ", " + data.getString(1)
					+ ", " + data.getString(2)
					+ ", " + data.getDouble(3)
					+ ", " + data.getDouble(4)
					+ ", " + data.getInt(5)
					+ ", " + data.getInt(6));
		}
		data.moveToFirst();
	}

	@Override
	public void onZoomLevelChange(int oldZoomLevel, int newZoomLevel) {
		if (DEBUG_DETAIL) {
			Log.d("CNPlaceFragment", "onZoomLevelChange old=" + oldZoomLevel + ", new=" + newZoomLevel);
		}
	    // Zoom events that arrive before the first load has created the adapter are ignored; that
	    // load groups for the current level itself.
	    if (mImageItemZoomLevelAdapter == null) {
			if (DEBUG) {
				Log.d("CNPlaceFragment", "onZoomLevelChange mImageItemZoomLevelAdapter has not created!");
			}
	    	return;
	    }

		changeImageGroupByZoomLevel(newZoomLevel);
	}

	/**
	 * Recycles the previous groups' thumbnails, then asks the adapter to group images for the new
	 * level. The answer arrives later as message 3, with arg1 holding the requested level, and the
	 * handler applies it only if that is still the current zoom.
	 */
	public void changeImageGroupByZoomLevel(int newZoomLevel) {
		for (Bitmap mbitmap : markerbitmap) {
			mbitmap.recycle();
		}
		markerbitmap.clear();
		if (DEBUG) {
			Log.d("CNPlaceFragment", "changeImageGroupByZoomLevel " + newZoomLevel);
		}
		if (mImageItemZoomLevelAdapter != null) {
            Message msg = mHandler.obtainMessage(3);
            msg.arg1 = newZoomLevel;
            mImageItemZoomLevelAdapter.requestImageItemGroupList(msg);
		}
	}

	@Override
	public void onItemTap(int index, ImageItemGroup imageGroup) {
		if (DEBUG) {
			Log.d("CNPlaceFragment", "onItemTap " + index + " ,group size " + imageGroup.getGroupCount());
		}

		//when user click a marker on map, the Image Id's are passed to the listener
		Point point = new Point();
		// Converts the group's geo point to screen pixels, so the listener gets the marker's
		// on-screen position.
		mMapView.getProjection().toPixels(imageGroup.getPoint(), point);
		mImageGroupClickListener.onImageGroupClicked((int) mMapView.getZoomLevel(), imageGroup.getGroupIds(), point);
	}

	@Override
	public void onStop() {
		super.onStop();

		if (DEBUG_LIFECYCLE) {
			Log.d("CNPlaceFragment", "onStop()");
		}

		// Pending group lists and thumbnails are dropped while the fragment is stopped; messages 0
		// and 2 are kept.
		mHandler.removeMessages(3);
		mHandler.removeMessages(4);
	}

	private MediaSet mMediaSet = null;
	public void setMediaSet(MediaSet set) {
		mMediaSet = set;
	}

	/**
	 * Without a media set, the selection keeps images whose coordinates are non-zero and within
	 * range, except paths under /DCIM/Camera/ in a folder whose name starts with "P_" ('!' escapes
	 * the LIKE wildcard '_'). With a media set, it also restricts _id to that set's items.
	 */
	public void updateSQLSelectionString() {
		if (mMediaSet == null) {
			mSQLSelectionString = "latitude IS NOT NULL AND longitude IS NOT NULL AND latitude != 0 AND latitude < 90 AND latitude > -90 AND longitude <> 0 AND longitude < 180 AND longitude > -180 AND ( NOT ( _data LIKE '%/DCIM/Camera/P!_%/%' ESCAPE '!' ) )";
			restartLoader();
		} else {
			mMediaSet.reload();
			ArrayList<MediaItem> array = mMediaSet.getMediaItem(0, mMediaSet.getTotalMediaItemCount());

			// An empty media set keeps the previous selection and starts no reload.
			if (array.isEmpty()) {
				return;
			}

			// Example: path suffixes 5, 9 and 12 produce "_id = 5 OR _id = 9 OR _id = 12"; a
			// non-numeric suffix makes Integer.valueOf throw NumberFormatException.
			String ids = "";
			int id = Integer.valueOf(array.get(0).getPath().getSuffix());
			ids += "_id = " + id;
			for (int i = 1; i < array.size(); i++) {
				id = Integer.valueOf(array.get(i).getPath().getSuffix());
				ids += " OR _id = " + id;
			}

			mSQLSelectionString = "latitude IS NOT NULL AND longitude IS NOT NULL AND latitude != 0 AND latitude < 90 AND latitude > -90 AND longitude <> 0 AND longitude < 180 AND longitude > -180 AND ( NOT ( _data LIKE '%/DCIM/Camera/P!_%/%' ESCAPE '!' ) ) AND  ( " + ids + " ) ";
			restartLoader();
			array.clear();
		}
	}

	/**
	 * Restarts only once loader 0 exists, which is after the map has loaded; before that,
	 * onCreateLoader simply picks up the new string.
	 */
	private void restartLoader() {
		if (getLoaderManager().getLoader(0) != null) {
			getLoaderManager().restartLoader(0, null, this);
		}
	}
}
