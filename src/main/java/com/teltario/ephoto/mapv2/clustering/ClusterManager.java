/*
 * Keeps the map's items, groups them by the grid rule for the camera's zoom level, has the renderer
 * draw the groups, and turns marker taps into cluster or item clicks.
 */
package com.teltario.ephoto.mapv2.clustering;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.teltario.ephoto.mapv2.clustering.view.ClusterRenderer;
import com.teltario.ephoto.mapv2.clustering.view.DefaultClusterRenderer;

import java.util.Collection;
import java.util.Set;

/**
 * Holds the map items in a grid clusterer whose cells are 100 dp wide in pixels, and hands the
 * clusters for the current whole zoom level to a renderer. A camera move regroups only when the
 * integer zoom changes. cluster() may be called from any thread and reruns itself on the main
 * thread. A tap on a marker or an info window is looked up in the renderer and delivered to the
 * cluster listener or the item listener, depending on what the marker stands for.
 */
public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraChangeListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {
    /** A grid cell's side, in dp. */
    private static final int GRID_SIZE_DP = 100;

    private final GoogleMap mMap;
    private final GridClusterer<T> mClusterer;
    /**
     * Bound to the main looper so that cluster() can move its work there from any other thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private ClusterRenderer<T> mRenderer;
    /**
     * The integer zoom last clustered; -1 means none yet, so the first camera change always
     * groups.
     */
    private int mClusteredZoom = -1;
    private OnClusterClickListener<T> mOnClusterClickListener;
    private OnClusterInfoWindowClickListener<T> mOnClusterInfoWindowClickListener;
    private OnClusterItemClickListener<T> mOnClusterItemClickListener;
    private OnClusterItemInfoWindowClickListener<T> mOnClusterItemInfoWindowClickListener;

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterInfoWindowClickListener<T extends ClusterItem> {
        void onClusterInfoWindowClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> {
        void onClusterItemInfoWindowClick(T item);
    }

    public ClusterManager(Context context, GoogleMap map) {
        mMap = map;
        mClusterer = new GridClusterer<T>(
                (int) (GRID_SIZE_DP * context.getResources().getDisplayMetrics().density));
        mRenderer = new DefaultClusterRenderer<T>(context, map, this);
    }

    public void setRenderer(ClusterRenderer<T> renderer) {
        mRenderer = renderer;
    }

    /**
     * Changing the items does not redraw the map; cluster() has to be called afterwards.
     */
    public void addItem(T item) {
        mClusterer.addItem(item);
    }

    public void addItems(Collection<T> items) {
        mClusterer.addItems(items);
    }

    public void removeItem(T item) {
        mClusterer.removeItem(item);
    }

    public void clearItems() {
        mClusterer.clearItems();
    }

    /** Regroups the items for the camera's zoom and redraws them (on the main thread). */
    public void cluster() {
        // Map and marker calls belong on the main thread, so a caller on another thread posts a
        // retry there and returns at once without grouping.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    cluster();
                }
            });
            return;
        }
        float zoom = mMap.getCameraPosition().zoom;
        // Recorded before grouping, so onCameraChange can skip moves that stay within this whole
        // level.
        mClusteredZoom = (int) zoom;
        Set<? extends Cluster<T>> clusters = mClusterer.getClusters(zoom);
        mRenderer.onClustersChanged(clusters);
    }

    /** The groups change only when the whole zoom level does. */
    @Override
    public void onCameraChange(CameraPosition position) {
        // Example: moving between zoom 12.3 and 12.8 stays at level 12 and keeps the markers;
        // reaching 13.0 regroups.
        if ((int) position.zoom != mClusteredZoom) {
            cluster();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = mRenderer.getCluster(marker);
        if (cluster != null) {
            // Without a listener a cluster tap returns false, which leaves the map to its default
            // marker handling.
            return mOnClusterClickListener != null && mOnClusterClickListener.onClusterClick(cluster);
        }
        T item = mRenderer.getClusterItem(marker);
        // A marker the renderer did not place gives null from both lookups, so the result is
        // false.
        return item != null && mOnClusterItemClickListener != null
                && mOnClusterItemClickListener.onClusterItemClick(item);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        Cluster<T> cluster = mRenderer.getCluster(marker);
        if (cluster != null) {
            if (mOnClusterInfoWindowClickListener != null) {
                mOnClusterInfoWindowClickListener.onClusterInfoWindowClick(cluster);
            }
            // Returning here means a cluster marker never reaches the item listener as well.
            return;
        }
        T item = mRenderer.getClusterItem(marker);
        if (item != null && mOnClusterItemInfoWindowClickListener != null) {
            mOnClusterItemInfoWindowClickListener.onClusterItemInfoWindowClick(item);
        }
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        mOnClusterClickListener = listener;
    }

    public void setOnClusterInfoWindowClickListener(OnClusterInfoWindowClickListener<T> listener) {
        mOnClusterInfoWindowClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        mOnClusterItemClickListener = listener;
    }

    public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> listener) {
        mOnClusterItemInfoWindowClickListener = listener;
    }
}
