/*
 * Drives the action bar's "group by" spinner and dialog for the photo pages. The constructor
 * builds several sets of cluster entries and matching int arrays, choosing among them by face and
 * map support and by cloud SKU. The show/hide methods swap which set is active and reset the
 * selected index. The spinner adapter, the dialog and the navigation callback all read that active
 * set. Picking an entry calls back into a ClusterRunner with the entry's action. The item arrays
 * are static, so every instance shares whatever set the latest constructor or show/hide call
 * installed.
 */
package com.teltario.ephoto.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ShareActionProvider;
import android.widget.TextView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.cloud.CloudUtils;
import com.teltario.ephoto.face.FaceUtils;
import com.teltario.ephoto.ui.GLRootView;
import com.teltario.ephoto.util.AsusThemeUtility;
import com.teltario.ephoto.util.EPhotoUtils;
import com.teltario.ephoto.util.Log;

import java.util.ArrayList;
import com.teltario.ephoto.util.Log;

public class EPhotoActionBar implements ActionBar.OnNavigationListener {
    private static final String TAG = "EPhotoActionBar";
    /**
     * Public and non-final, so any caller can reassign this extra key.
     */
    public static String EXTRA_ACTIONBAR_SCROLLER_X = "extra_actionbar_scroller_x";

    private AbstractEPhotoActivity mActivity;
    private ActionBar mActionBar;
    private Context mContext;
    private ClusterRunner mClusterRunner;
    private ClusterAdapter mAdapter = new ClusterAdapter();

    private CharSequence[] mTitles;
    private ArrayList<Integer> mActions;
    private int mCurrentIndex;
    private LayoutInflater mInflater;
    public boolean mDoInverseAnimate;

    /**
     * Static, yet rebuilt by each constructor call, so the newest instance's choices replace those
     * of earlier instances.
     */
    private static ActionItem[] mNormalItems;
    private static ActionItem[] mCloudItems;
    private static ActionItem[] mGetContentWithPeopleItems;
    private static ActionItem[] mGetContentPicItems;
    private static ActionItem[] mGetContentVideoItems;

    /**
     * The active entry set, read by the adapter, the dialog builder and the static
     * getClusterByTypeString. It stays null until an instance has been constructed.
     */
    private static ActionItem[] sClusterItems;
    /**
     * Points at one of the *ClusterType arrays below, always swapped together with sClusterItems
     * and read by mCurrentIndex.
     */
    private int[] mClusterType;
    private int[] mNormalClusterType;
    private int[] mCloudClusterType;
    private int[] mGetContentWithPeopleClusterType;
    private int[] mGetContentPicClusterType;
    private int[] mGetContentVideoClusterType;

    public interface ClusterRunner {
        void doCluster(int clusterKind);
    }

    /**
     * One grouping choice: action is the value passed to doCluster, spinnerTitle labels the
     * spinner row, dialogTitle labels the dialog row, and clusterBy names the grouping for
     * getClusterByTypeString.
     */
    private static class ActionItem {
        public int action;
        public boolean enabled;
        public boolean visible;
        public int spinnerTitle;
        public int dialogTitle;
        public int clusterBy;

        /**
         * Uses title for both the spinner and the dialog. The applied argument is passed on but
         * never stored.
         */
        public ActionItem(int action, boolean applied, boolean enabled, int title, int clusterBy) {
            this(action,applied, enabled, title, title, clusterBy);
        }

        public ActionItem(int action, boolean applied, boolean enabled, int spinnnerTitle,
                   int dialogTitle, int clusterBy) {
            this.action = action;
            this.enabled = enabled;
            this.spinnerTitle = spinnnerTitle;
            this.dialogTitle = dialogTitle;
            this.clusterBy = clusterBy;
            this.visible = true;
        }
    }

    /**
     * Returns 0 when the activity has no action bar.
     */
    public static int getHeight(Activity activity) {
        ActionBar actionBar = activity.getActionBar();
        return actionBar != null ? actionBar.getHeight() : 0;
    }

    /**
     * Rebuilds mTitles and mActions in one pass, so index i in both refers to the same item. Every
     * item is built with enabled false, so the lists stay empty until setClusterItemEnabled turns
     * items on.
     */
    private void createDialogData() {
        ArrayList<CharSequence> dialogItems = new ArrayList<CharSequence>();
        mActions = new ArrayList<Integer>();
        for (ActionItem item : sClusterItems) {
            if (!item.enabled || !item.visible) {
                continue;
            }
            dialogItems.add(mContext.getString(item.dialogTitle));
            mActions.add(item.action);
        }
        mTitles = new CharSequence[dialogItems.size()];
        dialogItems.toArray(mTitles);
    }

    /**
     * Changes only the first item with a matching action in the active set, and does nothing for
     * an unknown action. The items are shared statically, so all instances see the change.
     */
    public void setClusterItemEnabled(int itemAction, boolean enabled) {
        for (ActionItem item : sClusterItems) {
            if (item.action != itemAction) {
                continue;
            }
            item.enabled = enabled;
            break;
        }
    }

    public void setClusterItemVisibility(int itemAction, boolean visible) {
        for (ActionItem item : sClusterItems) {
            if (item.action != itemAction) {
                continue;
            }
            item.visible = visible;
            break;
        }
    }

    public int getClusterTypeAction(){
        return mClusterType[mCurrentIndex];
    }
    /**
     * Returns -1 when mCurrentIndex lies beyond the active set, which can happen after
     * setClusterType.
     */
    public int getActionType(){
        if (mCurrentIndex>=sClusterItems.length)
            return -1;
        return sClusterItems[mCurrentIndex].action;
    }
    /**
     * Searches whichever set is active, so the result depends on the last show/hide call. Returns
     * null when no item has the action.
     */
    public static String getClusterByTypeString(Context context,int type) {
        for (ActionItem item:sClusterItems) {
            if (item.action == type) {
                return context.getString(item.clusterBy);
            }
        }
        return null;
    }

    /**
     * Returns null when the menu has no share item.
     */
    public static ShareActionProvider initializeShareActionProvider(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_share);
        return (item != null) ? (ShareActionProvider) item.getActionProvider() : null;
    }

    /**
     * The runner stays null while the selection is set, so any navigation callback fired by
     * setSelectedAction fails the runner check and triggers no regrouping. It is assigned only
     * afterwards.
     */
    public void showClusterMenu(int curAction, ClusterRunner clusterRunner) {
        Log.v(TAG, "showClusterMenu: runner=" + clusterRunner);
        mClusterRunner = null;
        mActionBar.setListNavigationCallbacks(mAdapter, this);
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        setSelectedAction(curAction);
        mClusterRunner = clusterRunner;
    }

    public void hideClusterMenu() {
        mClusterRunner = null;
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    /**
     * mActions is copied into a final local, so clicks map to the list that built these titles
     * even if createDialogData runs again. Example: with items 0, 1 and 2 and item 1 disabled, the
     * titles are [albums, locations] and the actions are [0, 2], so clicking position 1 calls
     * doCluster(2).
     */
    public void showClusterDialog(final ClusterRunner clusterRunner) {
        createDialogData();
        final ArrayList<Integer> actions = mActions;
        new AlertDialog.Builder(mContext, AsusThemeUtility.AlertDialogTheme)
        .setTitle(R.string.group_by)
        .setItems(mTitles, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int position) {
                clusterRunner.doCluster(actions.get(position));
            }
        })
        .create().show();
    }

    /**
     * The setters below check for a null action bar, because getActionBar may return null. The tab
     * and view helpers further down do not check.
     */
    public void setTitle(String title) {
        if (mActionBar != null) mActionBar.setTitle(title);
    }

    public void setTitle(int titleId) {
        if (mActionBar != null) mActionBar.setTitle(titleId);
    }
    public void setSubtitle(String title) {
        if (mActionBar != null) mActionBar.setSubtitle(title);
    }

    public void setNavigationMode(int mode) {
        if (mActionBar != null) mActionBar.setNavigationMode(mode);
    }

    /**
     * Picks one of four normal sets from face support and map support. Action 2 (locations) needs
     * map support and action 3 (people) needs face support.
     */
    public EPhotoActionBar(AbstractEPhotoActivity activity) {
        mActionBar = ((Activity) activity).getActionBar();
        mContext = activity.getAndroidContext();
        mActivity = activity;
        mInflater = ((Activity) mActivity).getLayoutInflater();
        mCurrentIndex = 0;
        boolean isSupportFaceFeature = FaceUtils.IsSoFileExist();
		boolean isSupportMap = EPhotoUtils.isSupportMap();
        if (!isSupportFaceFeature && !isSupportMap) {
            mNormalItems = new ActionItem[] {
                    new ActionItem(
                            0, true, false, R.string.albums,R.string.group_by_album),
                    new ActionItem(
                            1, true, false, R.string.times,R.string.time,R.string.group_by_time)
            };
        } else if (!isSupportFaceFeature && isSupportMap) {
            mNormalItems = new ActionItem[] {
                    new ActionItem(
                            0, true, false, R.string.albums,R.string.group_by_album),
                    new ActionItem(
                            1, true, false, R.string.times,R.string.time,R.string.group_by_time),
                    new ActionItem(
                            2, true, false, R.string.locations,R.string.locations,R.string.name_place_group_by)
            };
        } else if (isSupportFaceFeature && !isSupportMap) {
          mNormalItems = new ActionItem[] {
                  new ActionItem(
                          0, true, false, R.string.albums,R.string.group_by_album),
                  new ActionItem(
                          1, true, false, R.string.times,R.string.time,R.string.group_by_time),
                  new ActionItem(
                          3, true, false, R.string.people,R.string.people,R.string.people)
          };
        }
        else {
            mNormalItems = new ActionItem[] {
                    new ActionItem(
                            0, true, false, R.string.albums,R.string.group_by_album),
                    new ActionItem(
                            1, true, false, R.string.times,R.string.time,R.string.group_by_time),
                    new ActionItem(
                            2, true, false, R.string.locations,R.string.locations,R.string.name_place_group_by),
                    new ActionItem(
                            3, true, false, R.string.people,R.string.people,R.string.people)
            };
        }
        // CN SKU or CTA builds yield three cloud entries instead of five.
        if (CloudUtils.isCNSku() || CloudUtils.isCTA()) {
            mCloudItems = new ActionItem[] {
                    new ActionItem(
                            14, true, false, R.string.asus_webstorage,R.string.group_by_album),
                    new ActionItem(
                            13, true, false, R.string.dropbox,R.string.group_by_album),
                    new ActionItem(
                            15, true, false, R.string.skydrive,R.string.group_by_album)
            };
        } else {
            mCloudItems = new ActionItem[] {
                    new ActionItem(
                            14, true, false, R.string.asus_webstorage,R.string.group_by_album),
                    new ActionItem(
                            11, true, false, R.string.facebook,R.string.group_by_album),
                    new ActionItem(
                            12, true, false, R.string.googlepluspicasa,R.string.group_by_album),
                    new ActionItem(
                            13, true, false, R.string.dropbox,R.string.group_by_album),
                    new ActionItem(
                            15, true, false, R.string.skydrive,R.string.group_by_album)
            };
        }
        mGetContentWithPeopleItems = new ActionItem[]{
                new ActionItem(0,true,false, R.string.albums,R.string.group_by_album),
                new ActionItem(1,true,false, R.string.times,R.string.time,R.string.group_by_time),
                new ActionItem(3,true,false, R.string.people,R.string.people,R.string.people),
                new ActionItem(21,true,false, R.string.tag_page_title,R.string.tag_page_title,R.string.group_by_tags)
        };
        mGetContentPicItems = new ActionItem[]{
                new ActionItem(0,true,false, R.string.albums,R.string.group_by_album),
                new ActionItem(1,true,false, R.string.times,R.string.time,R.string.group_by_time),
                new ActionItem(21,true,false, R.string.tag_page_title,R.string.group_by_tags)
        };
        mGetContentVideoItems = new ActionItem[]{
                new ActionItem(0,true,false, R.string.albums,R.string.group_by_album),
                new ActionItem(1,true,false, R.string.times,R.string.time,R.string.group_by_time),
                new ActionItem(21,true,false, R.string.tag_page_title,R.string.group_by_tags)
        };
        sClusterItems = mNormalItems;
        // Only the face-without-map case gets a three-element array. The other three cases share
        // the five-element one.
        if (isSupportFaceFeature && !isSupportMap) {
            mNormalClusterType = new int[]{0, 1, 3};
        } else {
            mNormalClusterType = new int[]{0, 1, 2, 3, 4};
        }
        if (CloudUtils.isCNSku() || CloudUtils.isCTA()) {
            mCloudClusterType = new int[]{0, 0, 0};
        } else {
            mCloudClusterType = new int[]{0, 0, 0, 0, 0};
        }
        // These arrays are indexed in step with the GetContent item sets. Only the people slot
        // holds 3, and the rest are 0.
        mGetContentWithPeopleClusterType =  new int[]{0, 0, 3, 0};
        mGetContentPicClusterType = new int[]{0, 0, 0};
        // Video mode shares the picture array object rather than a copy.
        mGetContentVideoClusterType = mGetContentPicClusterType;
        mClusterType = mNormalClusterType;
    }

    /**
     * Serves the spinner from the active set, so callers must swap sets before the list is shown.
     */
    private class ClusterAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return sClusterItems.length;
        }

        @Override
        public Object getItem(int position) {
            return sClusterItems[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The closed spinner always shows the title at mCurrentIndex, whatever position it is
         * asked for. The drop-down rows below use position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.action_bar_text, parent, false);
            }
            TextView textView = (TextView) convertView;
            textView.setText(sClusterItems[mCurrentIndex].spinnerTitle);
            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.action_bar_text, parent, false);
            }
            TextView textView = (TextView) convertView;
            textView.setText(sClusterItems[position].spinnerTitle);
            return convertView;
        }
    }

    // returns true if an item with the given action is found
    public boolean setSelectedAction(int action) {
        int n = sClusterItems.length;
        for (int i = 0; i < n; i++) {
            ActionItem item = sClusterItems[i];
            if (item.action == action) {
                mActionBar.setSelectedNavigationItem(i);
                mCurrentIndex = i;
                return true;
            }
        }
        return false;
    }

    /**
     * Ignores reselecting the current entry and calls that arrive while no runner is set. The
     * render thread stays locked for the whole doCluster call and is released in finally even if
     * doCluster throws. mCurrentIndex is not updated here.
     */
    @Override
    public boolean onNavigationItemSelected(int position, long id) {
        if (position != mCurrentIndex && mClusterRunner != null) {
            GLRootView glRootView = (GLRootView) mActivity.getGLRoot();
            if (glRootView != null) {
                glRootView.lockRenderThread();
            }
            try {
                mClusterRunner.doCluster(sClusterItems[position].action);
            } finally {
                if (glRootView != null) {
                    glRootView.unlockRenderThread();
                }
            }
        }
        return false;
    }

    public void addTab(ActionBar.Tab tab) {
        mActionBar.addTab(tab);
    }

    public ActionBar.Tab newTab() {
        return mActionBar.newTab();
    }

    public void setDisplayShowHomeEnabled(boolean useLogo) {
        mActionBar.setDisplayShowHomeEnabled(useLogo);
    }

    public void setCustomView(View view, ActionBar.LayoutParams layoutparam) {
        mActionBar.setCustomView(view, layoutparam);
    }

    public void hide() {
        mActionBar.hide();
    }

    /**
     * Stores the value directly as the index into the active set, without checking bounds.
     */
    public void setClusterType(int clusterType) {
        mCurrentIndex = clusterType;
    }
    public void setGetContentMode(int mode){
        mGetContentMode = mode;
    }
    public int getContentMode(){
        return mGetContentMode;
    }

    /**
     * Stays -1 until setGetContentMode is called.
     */
    private int mGetContentMode = -1;

    /**
     * Each show/hide method resets the index to 0 and swaps items and cluster types together, so
     * the two arrays stay aligned.
     */
    public void hidePickerItem() {
        mCurrentIndex = 0; // location is only in the non-GetContent model
        sClusterItems = mNormalItems;
        mClusterType = mNormalClusterType;
    }

    public void showPickerItem() {
        mCurrentIndex = 0; // album should be the first item for GetContent
        // Face support is checked again at call time rather than reused from the constructor.
        if(!FaceUtils.IsSoFileExist()){
            sClusterItems = mGetContentPicItems;
            mClusterType = mGetContentPicClusterType;

        } else {
            sClusterItems = mGetContentWithPeopleItems;
            mClusterType = mGetContentWithPeopleClusterType;
        }
    }

    public void showVideoPickerItem(){
        mCurrentIndex = 0;
        sClusterItems = mGetContentVideoItems;
        mClusterType = mGetContentVideoClusterType;
    }

    public void hideCloudItem() {
        mCurrentIndex = 0; // album is the first normal item
        sClusterItems = mNormalItems;
        mClusterType = mNormalClusterType;
    }

    public void showCloudItem() {
        mCurrentIndex = 0; // start at the first cloud item
        sClusterItems = mCloudItems;
        mClusterType = mCloudClusterType;
    }

    /**
     * Reads the active set at mCurrentIndex, so it throws if the index lies outside that set.
     */
    public int getClusterTitle(){
        return sClusterItems[mCurrentIndex].spinnerTitle;
    }
}
