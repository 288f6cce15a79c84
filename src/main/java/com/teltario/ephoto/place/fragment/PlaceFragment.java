package com.teltario.ephoto.place.fragment;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Point;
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
import android.widget.ImageButton;
import android.widget.TextView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.PlaceActivity;
import com.teltario.ephoto.place.fragment.cache.LruCacheBitmap;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.Overlay;

import java.util.List;

/**
 * UI controller of place module.
 */
public class PlaceFragment extends Fragment implements
    LoaderManager.LoaderCallbacks<Cursor>, PlaceMapView.ZoomLevelChangeListener,
    ImageOverlay.ItemizedOverlayListener, EditGeotag.GeotagChangeListener {

    /** debug information switch */
    public static boolean DEBUG = false;

    /** debug information of lifecycle switch */
    public static boolean DEBUG_LIFECYCLE = false;

    /** more detail information switch */
    public static boolean DEBUG_DETAIL = false;

    /** debug log tag */
    private static final String TAG = "PlaceFragment";

    /** cursor loader ID  of MediaDatabase*/
    private static final int IMAGE_ITEM_LOAD_ID = 0;

    /** cursor loader ID  of media database which file is not geotagged */
    private static final int UNGEOTAGGED_IMAGE_LOAD_ID = 1;

    /** handler's message id indicates zoom level changed */
    private static final int HANDLE_ZOOM_LEVEL_CHANGE = 0;

    /** handler's message id indicates locating time out */
    private static final int HANDLE_LOCATING_TIME_OUT = 1;

    /** handler's message id indicates content changed */
    public static final int HANDLE_CONTENT_CHANGE = 2;

    /** handler's message id indicates a image group list  has created*/
    public static final int HANDLE_IMAGE_GROUP_LIST_CREATED = 3;

    /** state of EDIT tag status */
    private static final String STATE_IS_EDIT_LOCATION = "state_is_edit_location";

    /** state of initial position */
    private static final String STATE_INIT_POSITION = "state_init_position";

    /** state of my location latitude E6 of the user */
    // NB:The abbreviation "E6" means value*10^6, the integer form used by the Google Maps API v1.
    private static final String STATE_MY_LOCATION_LATITUDE = "state_my_location_latitude";

    /** state of my location longitude E6 of the user */
    private static final String STATE_MY_LOCATION_LONGITUDE = "state_my_location_longitude";

    /** map view body */
    private PlaceMapView mMapView;

    /** my location overlay */
    private MyLocation mMyLocationOverlay;

    /** drawable of markers */
    private Drawable mDefaultMarker;

    /** overlay of current zoom level */
    private ImageOverlay mCurrentOverlay;

    /** adapter providing image groups per zoom level */
    private ImageItemZoomLevelAdapter mImageItemZoomLevelAdapter;

    /** ungeotagged image list adapter */
    private UngeotaggedImageAdapter mUngeotaggedImageAdapter;

    /** ungeotagged image list */
    private UngeotaggedListView mUngeotaggedListView;

    /** ungeotagged image geotag controller */
    private EditGeotag mEditGeotag;

    /** current location button */
    private ImageButton mBtnCurrent;

    /** handler performs job of background */
    private Handler mHandler;

    /** memory cache which stores images */
    private LruCacheBitmap mLruCache;

    /** cached image overlays related to zoom level */
    private SparseArray<ImageOverlay> mImageOverlayZoomLevelMap;

    /**
     * Shown only while the image loader returns zero rows; hidden otherwise.
     */
    private TextView mNoGeotaggedImage;

    /** the edit location staus */
    private boolean mIsEditLocation;

    /** the image list initial position */
    private int mUngeotaggedImageListPosition = -1;

    /** record the time of first time start this task*/
    private boolean mFirstStart = true;

    /** Marker whether user has ever interacted with the map */
    private boolean mInteractioned = false;

    /** Marker whether ImageItem has updated */
    private boolean mImageItemUpdated = false;

    /** click listener used to deliver image group*/
    private ImageGroupClickListener mImageGroupClickListener;

    /** configure PlaceFragment */
    public PlaceFragment() {
        // Fragments are recreated through this no-argument constructor, so state set here must not
        // depend on arguments.
        mImageOverlayZoomLevelMap = new SparseArray<ImageOverlay>();
        mIsEditLocation = false;
    }

    public void setImageGroupClickListener(ImageGroupClickListener mImageGroupClickListener) {
        this.mImageGroupClickListener = mImageGroupClickListener;
    }

    /* (non-Javadoc)
     * @see android.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DEBUG_LIFECYCLE) {
            Log.d(TAG, "onCreate");
        }
        // Without this the fragment never receives the switch-map-type and edit-location items in
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
        mHandler = new PlaceFragmentHandler(this);
        mDefaultMarker = this.getResources().getDrawable(R.drawable.asus_place_default_marker);
        if (savedInstanceState != null) {
            // A restored instance is not a first start, so onStart will not show the network
            // notice again after recreation.
            mFirstStart = false;
        }

        // PlaceMapView sets this flag on the first touch ever, and once it
        // is true the first load no longer fits the map to the images.
        mInteractioned = this.getActivity().getSharedPreferences(PlaceMapView.PREFERENCE_NAME, Context.MODE_PRIVATE).getBoolean(PlaceMapView.KEY_INTERACTIONED, false);
    }

    /* (non-Javadoc)
     * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        if(DEBUG_LIFECYCLE) {
            Log.d(TAG, "onCreateView");
        }
        View view = inflater.inflate(R.layout.asus_place_fragment, container, false);
        mMapView = (PlaceMapView) view.findViewById(R.id.mapview);
        mMapView.setBuiltInZoomControls(false);
        mMapView.setSatellite(false);

        mMapView.addZoomLevelChangeListener(this);
        // A single overlay is reused for every zoom level; only its group list is replaced when a
        // new list arrives.
        mCurrentOverlay = new ImageOverlay(mDefaultMarker, this);
        mMapView.getOverlays().add(mCurrentOverlay);
        mMyLocationOverlay = new MyLocation(getActivity(), mMapView);
        // Both keys are written only when a location was known, so a partial pair is never used.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(STATE_MY_LOCATION_LATITUDE)
                && savedInstanceState.containsKey(STATE_MY_LOCATION_LONGITUDE)) {
            GeoPoint gp = new GeoPoint(savedInstanceState
                    .getInt(STATE_MY_LOCATION_LATITUDE),
                    savedInstanceState.getInt(STATE_MY_LOCATION_LONGITUDE));
            mMyLocationOverlay.setMyCurrentLocation(gp);
        }

        if (DEBUG) {
            Log.d(TAG, "Max Zoom Level = " + mMapView.getMaxZoomLevel());
        }

        mUngeotaggedListView = (UngeotaggedListView) view.findViewById(R.id.ungeotagged_list_view);
        mBtnCurrent = (ImageButton) view.findViewById(R.id.btn_current_location);
        mBtnCurrent.setBackgroundDrawable(null);
        mBtnCurrent.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLocating();
            }
        });

        // consume touches on the "no geotagged image" notice so they don't reach the map
        mNoGeotaggedImage = (TextView) view.findViewById(R.id.no_geotagged_image);
        mNoGeotaggedImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return view;
    }

    /* (non-Javadoc)
     * @see android.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (DEBUG_LIFECYCLE) {
            Log.d(TAG, "onActivityCreated");
        }
        mLruCache = ((PlaceActivity) getActivity()).getLruCache();
        getLoaderManager().initLoader(IMAGE_ITEM_LOAD_ID, null, this);

        // Edit mode is re-entered after recreation. The saved list position is kept until the
        // ungeotagged loader first finishes.
        if (savedInstanceState != null
                && savedInstanceState.getBoolean(STATE_IS_EDIT_LOCATION, false)) {
            mUngeotaggedImageListPosition = savedInstanceState.getInt(
                    STATE_INIT_POSITION, -1);
            startEditLocation();
        }
    }

    /* (non-Javadoc)
     * @see android.app.Fragment#onCreateOptionsMenu(android.view.Menu, android.view.MenuInflater)
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The activity reports every item as handled, so the item brings its clicks here itself.
        menu.add(Menu.NONE, R.id.edit_location, Menu.NONE, R.string.menu_title_edit_location)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onOptionsItemSelected(item);
            }
        });
    }

    /* (non-Javadoc)
     * @see android.app.Fragment#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        boolean flag = true;
        switch(itemId) {
            case R.id.switch_map_type:
                if (DEBUG) {
                    Log.d(TAG, "onOptionsItemSelected(Switch Map Type)");
                }
                // The map type changes only after a redraw, hence the invalidate.
                mMapView.setSatellite( !mMapView.isSatellite() );
                mMapView.invalidate();
                break;
            case R.id.edit_location:
                if (DEBUG) {
                    Log.d(TAG, "onOptionsItemSelected(Edit Location)");
                }
                // The same menu item toggles edit mode on and off.
                if (mIsEditLocation) {
                    endEditLocation();
                } else {
                    startEditLocation();
                }
                break;
            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }
        return flag;
    }

    /**
     * start locating
     */
    private void startLocating(){
        // If locating cannot be enabled, the settings notice is shown and no timeout is armed.
        if (!mMyLocationOverlay.enableMyLocation()) {
            showLocationSettingDialog();
        } else {
            // Removing first keeps at most one pending timeout, so repeated clicks restart the
            // countdown instead of stacking dialogs.
            mHandler.removeMessages( HANDLE_LOCATING_TIME_OUT );
            // The delay is in milliseconds, read from a resource.
            mHandler.sendEmptyMessageDelayed(HANDLE_LOCATING_TIME_OUT, getResources().getInteger(R.integer.locating_time_out_duration));
        }
    }

    /**
     * show location setting notice
     */
    private void showLocationSettingDialog() {
        DialogFragment dialog = new LocationSettingFragment();
        dialog.show(getFragmentManager(), "location_setting_dialog");
    }

    /**
     * show locating time out notice
     */
    private void showLocatingTimeOutDialog() {
        DialogFragment dialog = new LocatingTimeOutFragment();
        dialog.show( getFragmentManager(), "locating_time_out_dialog" );
    }

    private void showNetworkSettingDialog() {
        // The notice is skipped for good once this flag is true in the activity's preferences.
        boolean isDoNotShowAgain = getActivity().getPreferences(0).getBoolean("network_do_not_show_again", false);
        if (!isDoNotShowAgain) {
            DialogFragment dialog = new NetworkSettingFragment();
            dialog.show(getFragmentManager(), "network_setting_dialog");
        }
    }

    /**
     * start editting location
     */
    private void startEditLocation() {
        // Each entry creates a fresh EditGeotag and adapter. The map's drag listener routes drops
        // to EditGeotag, which reports back through onGeotagChange.
        mUngeotaggedListView.setVisibility(View.VISIBLE);
        mEditGeotag = new EditGeotag();
        mEditGeotag.addGeotagChangeListener(this);
        mMapView.setOnDragListener(mEditGeotag);

        // The adapter starts with no cursor and is filled in onUngeotaggedImageLoaderLoadFinished.
        mUngeotaggedImageAdapter = new UngeotaggedImageAdapter(getActivity(), null, 0);
        mUngeotaggedListView.setAdapter(mUngeotaggedImageAdapter);
        getLoaderManager().initLoader(UNGEOTAGGED_IMAGE_LOAD_ID, null, this);

        mIsEditLocation = true;
    }

    /**
     * stop editting location.
     */
    private void endEditLocation() {
        // Precondition: edit mode is active, so mEditGeotag and mUngeotaggedImageAdapter are
        // non-null. The loader is destroyed before the adapter is released.
        mUngeotaggedListView.setVisibility(View.GONE);
        getLoaderManager().destroyLoader(UNGEOTAGGED_IMAGE_LOAD_ID);

        mMapView.setOnDragListener(null);
        mEditGeotag.removeGeotagChangeListener(this);
        mEditGeotag = null;
        mUngeotaggedImageAdapter.onDestory();
        mUngeotaggedImageAdapter = null;

        mIsEditLocation = false;
    }

    /* (non-Javadoc)
     * @see android.app.Fragment#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (DEBUG) {
            // The first visible position is saved even outside edit mode. It is read back only
            // when the edit flag is true.
            Log.d( TAG, "edit=" + mIsEditLocation + ", pos=" + mUngeotaggedListView.getFirstVisiblePosition());
        }
        outState.putBoolean(STATE_IS_EDIT_LOCATION, mIsEditLocation);
        outState.putInt(STATE_INIT_POSITION,
                mUngeotaggedListView.getFirstVisiblePosition() );
        // The location is saved only once known; otherwise no location keys are written.
        GeoPoint gp = mMyLocationOverlay.getMyCurrentLocation();
        if( gp != null ) {
            outState.putInt(STATE_MY_LOCATION_LATITUDE, gp.getLatitudeE6());
            outState.putInt(STATE_MY_LOCATION_LONGITUDE, gp.getLongitudeE6());
        }
    }

    /* (non-Javadoc)
     * @see android.app.Fragment#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(DEBUG_LIFECYCLE) {
            Log.d(TAG, "onDestroy");
        }
        // Both loaders are destroyed; the ungeotagged one may never have existed.
        getLoaderManager().destroyLoader(IMAGE_ITEM_LOAD_ID);
        getLoaderManager().destroyLoader(UNGEOTAGGED_IMAGE_LOAD_ID);

        // Each of these may be null if no load finished or edit mode was never entered.
        if(mImageItemZoomLevelAdapter != null) {
            mImageItemZoomLevelAdapter.onDestory();
        }
        if(mEditGeotag != null) {
            mEditGeotag.removeGeotagChangeListener(this);
        }
        if(mUngeotaggedImageAdapter != null) {
            mUngeotaggedImageAdapter.onDestory();
        }
    }

    /*
     * (non-Javadoc) Shows the network setting notice on the first start when no network is connected.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (DEBUG_LIFECYCLE) {
            Log.d(TAG, "onStart");
        }

        // A null NetworkInfo means there is no active network, which is treated the same as not
        // connected.
        ConnectivityManager cm = (ConnectivityManager) this.getActivity().
		                               getSystemService(getActivity().CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (mFirstStart
        		&& (info == null || !info.isConnected())) {
            showNetworkSettingDialog();
        }

        //reset for the following onstart() , like go back to appllication from home key
        mFirstStart = false;
    }

    /* (non-Javadoc)
     * @see android.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        if (DEBUG_LIFECYCLE) {
            Log.d(TAG, "onResume");
        }
    }

    /* (non-Javadoc)
     * @see android.app.Fragment#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        if(DEBUG_LIFECYCLE) {
            Log.d(TAG, "onPause");
        }
    }

    /**
     * create instances of Loader
     * @see LoaderManager.LoaderCallbacks#onCreateLoader(int, android.os.Bundle)
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (DEBUG_LIFECYCLE) {
            Log.d(TAG, "onCreateLoader");
        }
        Loader<Cursor> loader = null;
        switch (id) {
        case IMAGE_ITEM_LOAD_ID:
            loader = new ImageItemLoader(getActivity(), mHandler);
            break;
        case UNGEOTAGGED_IMAGE_LOAD_ID:
            loader = new UngeotaggedImageLoader(getActivity());
            break;
        // An unknown ID falls back to the image loader rather than returning null.
        default:
            loader = new ImageItemLoader(getActivity(), mHandler);
            break;
        }
        return loader;
    }

    /* (non-Javadoc)
     * @see LoaderManager.LoaderCallbacks#onLoadFinished(Loader, Object)
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (DEBUG_LIFECYCLE) {
            Log.d(TAG, "onLoadFinished id=" + loader.getId() + " ,cursor=" + cursor);
        }
        if(DEBUG_DETAIL){
            dumpCursor(cursor);
        }
        // A null cursor is logged and otherwise ignored; no adapter or view state changes.
        if (cursor == null) {
            Log.e(TAG, "Cursor should not be null at loader " + loader);
        } else {
            int id = loader.getId();
            switch (id) {
            case IMAGE_ITEM_LOAD_ID:
                onImageItemLoaderLoadFinished(loader, cursor);
                break;
            case UNGEOTAGGED_IMAGE_LOAD_ID:
                onUngeotaggedImageLoaderLoadFinished(loader, cursor);
                break;
            default:
                break;
            }
        }
    }

    /**
     * swap cursor to adapter and trigger #changeImageGroupByZoomLevel(int) to
     * display in MapView
     */
    private void onImageItemLoaderLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (DEBUG) {
            Log.d(TAG, "onImageItemLoaderLoadFinished adapter="
                    + mImageItemZoomLevelAdapter + ", mInteractioned="
                    + mInteractioned);
        }
        // The adapter is created on the first load. Later loads reuse it and evict all cached
        // bitmaps first.
        if (mImageItemZoomLevelAdapter == null) {
            mImageItemZoomLevelAdapter = new ImageItemZoomLevelAdapter(
                    getActivity(), mDefaultMarker, mMapView, cursor,
                    mLruCache);
        } else {
            mLruCache.evictAll();
            mImageItemUpdated = mImageItemZoomLevelAdapter.update(cursor);
            // Overlays cached per zoom level are dropped only when the adapter reports that its
            // data changed.
            if (mImageItemUpdated) {
                mImageOverlayZoomLevelMap.clear();
            }
        }

        // This runs at most once, and only if the map was never touched and at least one image
        // exists. The map is zoomed to the bounding box of all images and centred on it. Example:
        // latitudes from 25000000 to 26000000 E6 give a span of 1000000 and a centre latitude of
        // 25500000.
        if (!mInteractioned
        && cursor.getCount() != 0) {
            mInteractioned = true;

            int MinLatitude = mImageItemZoomLevelAdapter.getMinLatitude();
            int MaxLatitude = mImageItemZoomLevelAdapter.getMaxLatitude();
            int MinLongitude = mImageItemZoomLevelAdapter.getMinLongitude();
            int MaxLongitude = mImageItemZoomLevelAdapter.getMaxLongitude();

            int latSpan = Math.abs(MaxLatitude - MinLatitude);
            int longSpan = Math.abs(MaxLongitude - MinLongitude);

            mMapView.getController().zoomToSpan(Math.abs(latSpan), Math.abs(longSpan));

            mMapView.getController().animateTo(new GeoPoint(MinLatitude + (latSpan / 2), MinLongitude + (longSpan / 2)));
        }

        // If the cursor is empty, reset the zoom level to 4
        if(cursor.getCount() == 0) {
            // PlaceMapView raises any level below its minimum back to that minimum while drawing.
            mMapView.getController().setZoom(4);
        }

        // The overlay is refreshed for the current zoom level after every reload, even when the
        // data is unchanged.
        changeImageGroupByZoomLevel(mMapView.getZoomLevel());

        if(cursor.getCount() == 0 ) {
            mNoGeotaggedImage.setVisibility(View.VISIBLE);
        } else {
            mNoGeotaggedImage.setVisibility(View.GONE);
        }
    }

    /**
     * swap cursor to adapter and set position of list view
     */
    private void onUngeotaggedImageLoaderLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mUngeotaggedImageAdapter.swapCursor(cursor);
        // -1 means no restore is pending. The position is applied once and then cleared, so later
        // reloads keep the user's scroll position.
        if (mUngeotaggedImageListPosition >= 0) {
            mUngeotaggedListView.setSelectionFromTop( mUngeotaggedImageListPosition, 0);
            mUngeotaggedImageListPosition = -1;
        }
    }

    /* (non-Javadoc)
     * @see LoaderManager.LoaderCallbacks#onLoaderReset(Loader)
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (DEBUG_LIFECYCLE) {
            Log.d(TAG, "onLoaderReset id=" + loader.getId());
        }
    }

    /**
     * Assumes ImageItemLoader's column order: int, string, string, double, double, int. The cursor
     * is left on its first row.
     */
    private void dumpCursor(Cursor cursor){
        int num = cursor.getCount();
        Log.d(TAG, "dumpCursor count = " + num);
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < ImageItemLoader.PROJECTION.length; i++) {
            sb.append(ImageItemLoader.PROJECTION[i]);
            if(i != ImageItemLoader.PROJECTION.length - 1) {
                sb.append(", ");
            }
        }
        Log.d(TAG, sb.toString());

        cursor.moveToFirst();
        for(int i = 0; i < num; i ++){
            cursor.moveToPosition(i);
            Log.d(TAG, cursor.getInt(0)
                    + ", " + cursor.getString(1)
                    + ", " + cursor.getString(2)
                    + ", " + cursor.getDouble(3)
                    + ", " + cursor.getDouble(4)
                    + ", " + cursor.getInt(5));
        }
        cursor.moveToFirst();
    }

    /**
     * trigger event when MapView's zoom level changed
     *
     * @see PlaceMapView.ZoomLevelChangeListener#onZoomLevelChange(int, int)
     */
    @Override
    public void onZoomLevelChange(int oldZoomLevel, int newZoomLevel) {
        if (DEBUG_DETAIL) {
            Log.d(TAG, "onZoomLevelChange old=" + oldZoomLevel + ", new=" + newZoomLevel);
        }
        // Zoom events can arrive from drawing before the first load finishes; they are ignored
        // until the adapter exists.
        if (mImageItemZoomLevelAdapter == null) {
            if (DEBUG) {
                Log.d(TAG, "onZoomLevelChange mImageItemZoomLevelAdapter has not created!");
            }
            return;
        }
        changeImageGroupByZoomLevel(newZoomLevel);
    }

    /**
     * prepare to change image group
     *
     * @param newZoomLevel
     *            the MapView's new zoom level
     */
    public void changeImageGroupByZoomLevel(int newZoomLevel) {
        if (DEBUG) {
            Log.d(TAG, "changeImageGroupByZoomLevel " + newZoomLevel);
        }
        if (mImageItemZoomLevelAdapter != null) {
            // The requested zoom level travels in arg1 so the reply can be matched against the
            // map's level when it arrives.
            Message msg = mHandler.obtainMessage(HANDLE_IMAGE_GROUP_LIST_CREATED);
            msg.arg1 = newZoomLevel;
            mImageItemZoomLevelAdapter.requestImageItemGroupList(msg);
        }
    }

    /**
     * Callback method to be invoked when an item in this
     * ImageOverlay has been clicked.
     *
     * @param index index of the ImageItemGroup that was clicked
     * @param group the ImageItemGroup that was clicked
     */
    @Override
    public void onItemTap(int index, ImageItemGroup group) {
        if (DEBUG) {
            Log.d(TAG, "onItemTap " + index + " ,group size " + group.getGroupCount());
        }
        List<Overlay> overlays = mMapView.getOverlays();
        // Make sure current overlay is the last one
        overlays.remove(mCurrentOverlay);
        overlays.add(mCurrentOverlay);

        // Converts the group's GeoPoint to screen pixels under the current projection.
        android.graphics.Point info = new android.graphics.Point();
        mMapView.getProjection().toPixels(group.getPoint(), info);
        // setImageGroupClickListener must be called before any tap arrives.
        mImageGroupClickListener.onImageGroupClicked(mMapView.getZoomLevel(), group.getGroupIds(), info);
    }

    /**
     * restart all loaders, because geo-tags has changed
     * @see EditGeotag.GeotagChangeListener#onGeotagChange()
     */
    @Override
    public void onGeotagChange() {
        // Each loader is checked for null because the ungeotagged loader exists only in edit mode.
        Loader<Cursor> loader = getLoaderManager().getLoader(
                IMAGE_ITEM_LOAD_ID);
        if (loader != null) {
            loader.forceLoad();
        }
        loader = getLoaderManager().getLoader(UNGEOTAGGED_IMAGE_LOAD_ID);
        if (loader != null) {
            loader.forceLoad();
        }
    }

    /**
     * cancel locating when stopped
     */
    @Override
    public void onStop() {
        super.onStop();
        if (DEBUG_LIFECYCLE) {
            Log.d(TAG, "onStop()");
        }
        // Stops locating and cancels the pending timeout, so the timeout dialog cannot fire while
        // the fragment is stopped.
        if( mMyLocationOverlay.isMyLocationEnabled() ){
            mMyLocationOverlay.disableMyLocation();
            mHandler.removeMessages( HANDLE_LOCATING_TIME_OUT );
        }
    }

    /**
     * Handler dispatching zoom level, locating time out, content change and
     * image group list messages to PlaceFragment while it is attached.
     * @see Handler
     */
    private static class PlaceFragmentHandler extends Handler {

        private PlaceFragment mPlaceFragment;

        PlaceFragmentHandler(PlaceFragment placeFragment) {
            mPlaceFragment = placeFragment;
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages are delayed or come from loaders, so they can arrive after the fragment is
            // gone. They are dropped then, because the views may no longer be valid.
            if( mPlaceFragment.isDetached() || !mPlaceFragment.isAdded() ) {
                return;
            }
            if (msg.what == HANDLE_ZOOM_LEVEL_CHANGE) {
                // Stale messages for a zoom level the map has already left are ignored.
                if (msg.arg1 == mPlaceFragment.mMapView.getZoomLevel()) {
                    mPlaceFragment.changeImageGroupByZoomLevel(msg.arg1);
                }
            } else if (msg.what == HANDLE_LOCATING_TIME_OUT) {
                // If the location arrived and locating was disabled before the timeout, nothing is
                // shown.
                if (mPlaceFragment.mMyLocationOverlay.isMyLocationEnabled()) {
                    mPlaceFragment.mMyLocationOverlay.disableMyLocation();
                    mPlaceFragment.showLocatingTimeOutDialog();
                }
            } else if (msg.what == HANDLE_CONTENT_CHANGE) {
                // Content changes force both loaders to reload, the same way onGeotagChange does.
                Loader<Cursor> loader = mPlaceFragment.getLoaderManager().getLoader(IMAGE_ITEM_LOAD_ID);
                if (loader != null) {
                    loader.forceLoad();
                }
                loader = mPlaceFragment.getLoaderManager().getLoader(UNGEOTAGGED_IMAGE_LOAD_ID);
                if (loader != null) {
                    loader.forceLoad();
                }
            } else if (msg.what == HANDLE_IMAGE_GROUP_LIST_CREATED) {
                // Lists built for a zoom level other than the current one are discarded, so a slow
                // earlier request cannot overwrite a newer one.
                if (mPlaceFragment.mMapView.getZoomLevel() == msg.arg1) {
                    mPlaceFragment.mCurrentOverlay.setImageItemGroupList((List<ImageItemGroup>) msg.obj);
                    mPlaceFragment.mMapView.invalidate();
                }
            }
        }
    };

    /**
     * Receives the map zoom level, the IDs in the tapped group, and the group's screen position in
     * pixels.
     */
    public interface ImageGroupClickListener {
        public void onImageGroupClicked(int mapZoomLevel, long[] idList, Point point);
    }
}
