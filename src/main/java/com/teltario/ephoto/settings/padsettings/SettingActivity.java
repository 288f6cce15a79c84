/*
 * Tablet settings of the phone-settings version: the titles on the left, the chosen page
 * (accounts, face detection, nearby sharing, as phonesettings builds them) on the right.
 * Opened with the "start-page" extra.
 */
package com.teltario.ephoto.settings.padsettings;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.settings.SettingUtils;
import com.teltario.ephoto.settings.phonesettings.AccountSettingView;
import com.teltario.ephoto.settings.phonesettings.FaceDetectionView;
import com.teltario.ephoto.settings.phonesettings.NearbySourceView;

/**
 * Builds its two-pane layout in code: the title list and a detail frame that holds at most one
 * page at a time. Pages are chosen by matching title text, not by position.
 */
public class SettingActivity extends Activity {

    private static final String START_PAGE = "start-page";
    /**
     * Written in onSaveInstanceState and preferred over the start-page extra when the activity is
     * recreated.
     */
    private static final String SAVED_PAGE_INDEX = "saved-page-index";

    private EPhotoApp mApp;
    private String[] mTitles;
    private int mCurrentPage = 0;
    private ListView mTitleList;
    private FrameLayout mDetails;
    /**
     * Kept so the account page can be given onDestroy when it is replaced or the activity ends.
     */
    private AccountSettingView mAccountView;

    // The account page sends 1 after a login or sync change: the page is built again.
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // showPage releases the current account view before building a new one.
            if (msg.what == 1) {
                showPage(mCurrentPage);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = (EPhotoApp) getApplication();
        mTitles = SettingUtils.getItems(this);
        // The saved index wins, so a recreated activity keeps the page the user last chose rather
        // than returning to the start page.
        if (savedInstanceState != null) {
            mCurrentPage = savedInstanceState.getInt(SAVED_PAGE_INDEX);
        } else {
            mCurrentPage = getIntent().getIntExtra(START_PAGE, 0);
        }
        // An out-of-range index, including a negative extra, falls back to the first page, so
        // mTitles[position] in showPage stays in bounds.
        if (mCurrentPage < 0 || mCurrentPage >= mTitles.length) {
            mCurrentPage = 0;
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.HORIZONTAL);
        mTitleList = new ListView(this);
        // Single choice with the activated row layout keeps the current title highlighted.
        mTitleList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mTitleList.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_activated_1, mTitles));
        mTitleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showPage(position);
            }
        });
        mDetails = new FrameLayout(this);
        // Zero widths with weights 1 and 2 give the list one third of the width and the details
        // two thirds.
        root.addView(mTitleList, new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT, 1));
        root.addView(mDetails, new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT, 2));
        setContentView(root);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.settings);
        }
        // Called last because showPage uses both mTitleList and mDetails.
        showPage(mCurrentPage);
    }

    private void showPage(int position) {
        // The old account view is released before its view is removed, and a new one is created
        // only afterwards.
        releaseAccountView();
        mDetails.removeAllViews();
        mCurrentPage = position;
        // Keeps the highlight in step when the page changes from onCreate or the handler, not only
        // from a tap.
        mTitleList.setItemChecked(position, true);

        String title = mTitles[position];
        View page;
        // A title that matches none of the three strings leaves the frame empty, but mCurrentPage
        // and the highlight still move to it.
        if (title.equals(SettingUtils.getString(this, 0))) {
            mAccountView = new AccountSettingView(this, mHandler);
            page = mAccountView;
        } else if (title.equals(SettingUtils.getString(this, 1))) {
            page = new FaceDetectionView(this, mApp);
        } else if (title.equals(SettingUtils.getString(this, 2))) {
            page = new NearbySourceView(this, mApp);
        } else {
            // Like the phone pager, other titles have no page.
            return;
        }
        mDetails.addView(page, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void releaseAccountView() {
        if (mAccountView != null) {
            mAccountView.onDestroy();
            mAccountView = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(SAVED_PAGE_INDEX, mCurrentPage);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button goes through onBackPressed, so it also sets RESULT_OK.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Every item counts as handled.
        return true;
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set on every exit by back, whether or not a setting changed.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Releases a still-open account page before the activity goes away.
        releaseAccountView();
        super.onDestroy();
    }
}
