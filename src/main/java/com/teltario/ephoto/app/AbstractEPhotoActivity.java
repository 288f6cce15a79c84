/*
 * Base activity for screens that host pages. It creates one StateManager on first use and passes
 * resume, pause, saved state, activity results and configuration changes to it. Every one of these
 * except the configuration change runs with the GL root's render thread locked, and the lock is
 * released in a finally block. setContentView looks up the GL root view and the two home-page
 * views by id, so getGLRoot returns null until a subclass sets a layout that has them. The service
 * getters and the shared values (close-book flag, enter mode, background, current photo index) all
 * go through the EPhotoApp application object, so they outlive this activity.
 */
package com.teltario.ephoto.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.data.DataManager;
import com.teltario.ephoto.data.ImageCacheService;
import com.teltario.ephoto.main.GalleryAdapter;
import com.teltario.ephoto.provider.EPhotoStampManager;
import com.teltario.ephoto.ui.GLRoot;
import com.teltario.ephoto.ui.GLRootView;
import com.teltario.ephoto.util.ThreadPool;

/**
 * Base of the activities that host pages: it owns the StateManager and the GL root view of its
 * layout, passes its lifecycle, results and configuration changes to the pages, and gives the
 * pages the application's services and the home page's views.
 */
public abstract class AbstractEPhotoActivity extends Activity implements EPhotoContext {
    private static final String TAG = "AbstractEPhotoActivity";

    // Drawer row icons, normal and selected, paired by position.
    public static final int[] mDeviceListIcon = {
            R.drawable.ic_drawer_devices, R.drawable.ic_drawer_location,
            R.drawable.ic_drawer_albums, R.drawable.ic_drawer_device_people };
    /**
     * Pairs with mDeviceListIcon by index: entry i here is the selected form of entry i there, and
     * both arrays have four entries.
     */
    public static final int[] mDeviceListSelectIcon = {
            R.drawable.ic_drawer_devices_selected, R.drawable.ic_drawer_location_selected,
            R.drawable.ic_drawer_albums_selected, R.drawable.ic_drawer_device_people_selected };
    public static final int[] mShareListIcon = {
            R.drawable.ic_drawer_devices, R.drawable.ic_drawer_omlet, R.drawable.ic_drawer_alum };
    public static final int[] mShareListSelectIcon = {
            R.drawable.ic_drawer_devices_selected, R.drawable.ic_drawer_omlet_selected,
            R.drawable.ic_drawer_explore_selected };

    // Whether the user has accepted the network-use notice for cloud and home-cloud lists.
    private static boolean sCloudCTAflag = false;
    /**
     * Both flags are static, so they are shared by every instance of every subclass in the
     * process. They start false, and no method here sets them back to false once set.
     */
    private static boolean sHomeCloudCTAflag = false;

    /**
     * Built lazily by getStateManager rather than in onCreate, so any callback that runs first
     * still gets a manager.
     */
    private StateManager mStateManager;
    /**
     * Set only in setContentView. It is null before that, or if the layout has no gl_root_view,
     * which is why every lifecycle forward checks the root for null.
     */
    private GLRootView mGLRootView;
    /**
     * Home-page views from the layout; each is null if the layout lacks that id.
     */
    private ScrollView mMainPage;
    private LinearLayout mUnpinPage;

    // Drawer list and row last highlighted
    private int mDrawerHighlightList = -1;
    /**
     * -1 in both fields means no row has been highlighted yet.
     */
    private int mDrawerHighlightPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int resId) {
        // Must come first so that findViewById searches the new layout; the cast on the next line
        // throws if gl_root_view is some other view type.
        super.setContentView(resId);
        mGLRootView = (GLRootView) findViewById(R.id.gl_root_view);
        mMainPage = (ScrollView) findViewById(R.id.asus_main_page);
        mUnpinPage = (LinearLayout) findViewById(R.id.asus_unpin_page);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The lock is held across both saves, and finally releases it even if either save throws,
        // so the render thread is not left locked.
        GLRoot root = getGLRoot();
        if (root != null) root.lockRenderThread();
        try {
            // The activity's own view state goes into outState before the pages add theirs.
            super.onSaveInstanceState(outState);
            getStateManager().saveState(outState);
        } finally {
            if (root != null) root.unlockRenderThread();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // The options menu is invalidated only after the pages have handled the new configuration,
        // so it is rebuilt afterwards.
        getStateManager().onConfigurationChange(config);
        invalidateOptionsMenu();
    }

    @Override
    protected void onResume() {
        // super runs before the pages resume; onPause likewise calls super before the pages pause.
        super.onResume();
        GLRoot root = getGLRoot();
        if (root != null) root.lockRenderThread();
        try {
            getStateManager().resume();
        } finally {
            if (root != null) root.unlockRenderThread();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        GLRoot root = getGLRoot();
        if (root != null) root.lockRenderThread();
        try {
            getStateManager().pause();
        } finally {
            if (root != null) root.unlockRenderThread();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        GLRoot root = getGLRoot();
        if (root != null) root.lockRenderThread();
        try {
            // super.onActivityResult is not called; the result goes only to the StateManager.
            getStateManager().notifyActivityResult(requestCode, resultCode, data);
        } finally {
            if (root != null) root.unlockRenderThread();
        }
    }

    /**
     * synchronized, so two threads calling at the same time cannot each create a manager; every
     * later call returns the same object.
     */
    public synchronized StateManager getStateManager() {
        if (mStateManager == null) {
            mStateManager = new StateManager(this);
        }
        return mStateManager;
    }

    public GLRoot getGLRoot() {
        return mGLRootView;
    }

    public EPhotoApp getEPhotoApplication() {
        // The cast throws if the application object is not an EPhotoApp.
        return (EPhotoApp) getApplication();
    }

    @Override
    public Context getAndroidContext() {
        return this;
    }

    /**
     * Each service getter goes through the application object, so pages in any activity reach the
     * same objects the application holds rather than ones owned by this activity.
     */
    @Override
    public DataManager getDataManager() {
        return getEPhotoApplication().getDataManager();
    }

    @Override
    public ImageCacheService getImageCacheService() {
        return getEPhotoApplication().getImageCacheService();
    }

    @Override
    public ThreadPool getThreadPool() {
        return getEPhotoApplication().getThreadPool();
    }

    public EPhotoStampManager getEPhotoStampManager() {
        return getEPhotoApplication().getEPhotoStampManager();
    }

    public abstract EPhotoActionBar getEPhotoActionBar();

    // The home page's views, from the activity's layout
    public ScrollView getMainPage() {
        return mMainPage;
    }

    public LinearLayout getUnpinPage() {
        return mUnpinPage;
    }

    // The home page's recent and most-viewed strips, kept by the activity across home pages
    public abstract GalleryAdapter getRecent();

    public abstract GalleryAdapter getMost();

    public abstract void CreateRecentMostData();

    public abstract void setFirstinit(boolean firstinit);

    public abstract boolean getFirstinit();

    /**
     * These values are stored on the application, not on the activity, so they survive this
     * activity being recreated.
     */
    @Override
    public void setCloseBookFlag(boolean flag) {
        getEPhotoApplication().setCloseBookFlag(flag);
    }

    @Override
    public boolean getCloseBookFlag() {
        return getEPhotoApplication().getCloseBookFlag();
    }

    @Override
    public void setEnterMode(int mode) {
        getEPhotoApplication().setEnterMode(mode);
    }

    @Override
    public int getEnterMode() {
        return getEPhotoApplication().getEnterMode();
    }

    @Override
    public void setBackground(Bitmap background) {
        getEPhotoApplication().setBackground(background);
    }

    @Override
    public Bitmap getBackground() {
        return getEPhotoApplication().getBackground();
    }

    @Override
    public void setCurrentPhotoIndexInPhotoPage(int index) {
        getEPhotoApplication().setCurrentPhotoIndexInPhotoPage(index);
    }

    @Override
    public int getCurrentPhotoIndexInPhotoPage() {
        return getEPhotoApplication().getCurrentPhotoIndexInPhotoPage();
    }

    // Remembers which drawer list and row to show selected.
    public void setUpDrawerHighlight(int which, int position) {
        // Nothing is checked here: any list and row values, including -1, are kept as given.
        mDrawerHighlightList = which;
        mDrawerHighlightPosition = position;
    }

    public static boolean getmCloudCTAflag() {
        return sCloudCTAflag;
    }

    /**
     * Only ever sets true; getmCloudCTAflag reads the same static field.
     */
    public static void CloudCTAisSet() {
        sCloudCTAflag = true;
    }

    public static boolean getmHomeCloudCTAflag() {
        return sHomeCloudCTAflag;
    }

    public static void HomeCloudCTAisSet() {
        sHomeCloudCTAflag = true;
    }

    /**
     * Helpers for list views placed inside scrolling containers.
     */
    public static class Utility {
        // Sizes the list to show all its rows, since it cannot scroll inside a scroll view.
        public static void setListViewHeightBasedOnChildren(ListView listView, Context context) {
            ListAdapter adapter = listView.getAdapter();
            // With no adapter there is nothing to measure, and the list keeps its current height.
            if (adapter == null) {
                return;
            }
            // Each row may be as wide as the screen but no wider, and its height is left
            // UNSPECIFIED so it reports the full height it needs.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(
                    context.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST);
            int totalHeight = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                // No recycled view is passed, so a fresh row view is built for every position just
                // to measure it; the cost grows with getCount.
                View item = adapter.getView(i, null, listView);
                item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                totalHeight += item.getMeasuredHeight();
            }
            // The list must already have layout params, that is, belong to a layout, before this
            // is called.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Dividers sit only between rows: 3 rows of 48 px with a 2 px divider give 3 × 48 + 2
            // × 2 = 148 px, and an empty adapter gives 0.
            params.height = totalHeight
                    + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
            listView.setLayoutParams(params);
            listView.requestLayout();
        }
    }
}
