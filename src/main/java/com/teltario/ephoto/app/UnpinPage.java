/*
 * Shows the pinned folders and friends in a PinLayout so the user can mark entries to unpin, and
 * deletes the marked entries through the stamp manager when Done is chosen. onCreate runs
 * initialViews, which shows the activity's unpin page and calls reloadPinned to load both lists
 * and bind a PinnedAdapter. The adapter lists folders first and then friends, so one combined
 * index is split at mFolderCount. onBackPressed hides the page before handing back to the base
 * state.
 */
package com.teltario.ephoto.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltario.ephoto.R;
import com.teltario.ephoto.main.PinFolderData;
import com.teltario.ephoto.main.PinFriendData;
import com.teltario.ephoto.main.PinLayout;
import com.teltario.ephoto.main.PinnedAdapter;
import com.teltario.ephoto.provider.EPhotoStampManager;

import java.util.List;

public class UnpinPage extends ActivityState {

    private final String TAG = "UnpinPage";

    private ActionBar mActionBar;

    private PinnedAdapter mPinnedAdapter;
    private PinLayout mPinnedLayout;
    ImageView mMainButton;
    LinearLayout mUnPinPage;
    private List<PinFolderData> mFolderList;
    private List<PinFriendData> mFriendList;

    /**
     * Number of folders plus friends; it bounds the loop over the adapter's unpin marks.
     */
    private int mCount = 0;

    /**
     * Number of folders; combined indexes below it are folders and the rest are friends.
     */
    private int mFolderCount = 0;

    @Override
    public void onCreate(Bundle data, Bundle restoreState) {
        initialViews();

        mActionBar = ((Activity) mActivity).getActionBar();
        mActionBar.setTitle(R.string.tap_to_unpin);
    }

    private void initialViews() {
        mUnPinPage = mActivity.getUnpinPage();
        mPinnedLayout = (PinLayout)mUnPinPage.findViewById(R.id.asus_main_pinned);
        mUnPinPage.setVisibility(View.VISIBLE);
        reloadPinned();
    }

    private void loadPinnedData() {
        EPhotoStampManager StampManager =
                mActivity.getEPhotoApplication().getEPhotoStampManager();
        mFolderList = StampManager.getPinFolderList();
        mFriendList = StampManager.getPinFriendList();
    }

    /**
     * With 3 folders and 2 friends mCount is 5; when nothing is pinned no adapter is made, so
     * mPinnedAdapter stays null and the Done handler skips the deletions.
     */
    private void reloadPinned() {
        mPinnedLayout.recycle();
        loadPinnedData();
        mFolderCount = mFolderList.size();
        mCount = mFolderCount + mFriendList.size();
        if (mCount > 0) {
            mPinnedAdapter = new PinnedAdapter(mActivity, mFolderList, mFriendList, true);
            mPinnedLayout.removeAllViews();
            mPinnedLayout.setAdapter(mPinnedAdapter);
        }
    }

    @Override
    protected void onResume() {
        // Shows the page again, because onBackPressed hides the same view.
        mUnPinPage.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onConfigurationChanged(Configuration config) {
        // The child views are rebuilt for the new configuration while the same adapter is kept, so
        // marks already made carry over.
        mPinnedLayout.recycle();
        mPinnedLayout.removeAllViews();
        mPinnedLayout.setAdapter(mPinnedAdapter);
        super.onConfigurationChanged(config);
    }

    @Override
    protected boolean onCreateActionBar(Menu menu) {
        Activity activity = (Activity) mActivity;
        activity.getMenuInflater().inflate(R.menu.unpinpage_menu, menu);
        return true;
    }

    @Override
    protected boolean onItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_done: {
                EPhotoStampManager StampManager =
                        mActivity.getEPhotoApplication().getEPhotoStampManager();
                if (mPinnedAdapter != null) {
                    boolean[] unPinned = mPinnedAdapter.getUnPinnedMap();
                    // Index i maps to a folder when below mFolderCount and to a friend otherwise;
                    // with 3 folders, i = 4 is friend 4 - 3 = 1.
                    for (int i = 0; i < mCount; i++) {
                        if (unPinned[i]) {
                            if (i >= mFolderCount) {
                                int pos = i - mFolderCount;
                                PinFriendData friend = mFriendList.get(pos);
                                StampManager.deletePinFriend(friend.getFriendId());
                            } else {
                                PinFolderData folder = mFolderList.get(i);
                                StampManager.deletePinFolder(folder.getFolderPath());
                            }
                        }
                    }
                }
                // After the deletions the page closes whether or not anything was marked.
                onBackPressed();
                break;
              }
            default:
                break;
        }
        return false;
    }

    public void onBackPressed() {
        mUnPinPage.setVisibility(View.INVISIBLE);
        super.onBackPressed();
    }
}
