/*
 * Shows the settings pages in a swipeable pager on phones and forwards to SettingActivity on
 * tablets. onCreate picks the start page from saved state or the launching intent and builds
 * MyPagerAdapter. It assigns the static page-position constants that the adapter reads in
 * instantiateItem. It then binds the title indicator, whose page listener keeps the action bar
 * title and the add-account menu item in step with the selected page. Leaving through back or the
 * home button releases each page view, found by tag, before finishing, and onResume asks the
 * adapter to rebuild its pages.
 */
package com.teltario.ephoto.viewpagersettings;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.app.SettingActivity;
import com.teltario.ephoto.face.FaceUtils;
import com.teltario.ephoto.util.EPhotoUtils;

public class ViewPagerSettingActivity extends FragmentActivity {

    /**
     * Intent extra keys, also used when forwarding to SettingActivity on tablets.
     */
    public static final String START_PAGE       = "start-page";
    public static final String HAS_FACE         = "has-face";

    private static final String SAVED_PAGE_INDEX = "saved-page-index";

    private ViewPager mPager;
    private MyPagerAdapter mAdapter;
    private PageIndicator mIndicator;
    private EPhotoApp mApp;
    private int mStartPage = 0;
    private ActionBar mActionBar;
    private boolean mHasFace;
    private MenuItem mAddAccount;

    /**
     * Page positions for the current layout, assigned in onCreate; MyPagerAdapter compares
     * positions against them, and -1 means the page is absent.
     */
    public static int GALLERY_HOME_SETTING;
    public static int FACE_DETECT_SETTING;
    public static int DISPLAY_SETTING;
    public static int ACCOUNT_SETTING;

    // Hides the add-account menu item after the options menu has been created
    private Handler mMenuItemHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the thread that created the handler, after onCreateOptionsMenu has returned.
            mAddAccount.setVisible(false);
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance reopens the page that was current in onSaveInstanceState; otherwise
        // the intent picks it, defaulting to 0.
        if(savedInstanceState != null) {
            mStartPage = savedInstanceState.getInt(SAVED_PAGE_INDEX);
        }
        else {
            mStartPage = getIntent().getIntExtra(START_PAGE, 0);
        }
        mHasFace = getIntent().getBooleanExtra(HAS_FACE, false);

        if(EPhotoUtils.isTablet()) {
            Intent intent = new Intent(ViewPagerSettingActivity.this, SettingActivity.class);
            // Face availability for the tablet screen comes from FaceUtils, not from the HAS_FACE
            // extra received here.
            intent.putExtra(HAS_FACE, FaceUtils.IsSoFileExist());
            intent.putExtra(START_PAGE, mStartPage);
            startActivity(intent);
            finish();
        }

        setContentView(R.layout.vp_settings);

        mApp = (EPhotoApp) getApplication();
        mAdapter = new MyPagerAdapter(this, mApp, mHasFace);
        mActionBar = getActionBar();
        // The title is looked up by position before the position constants are assigned;
        // getPageTitle needs only the adapter's title array.
        mActionBar.setTitle(mAdapter.getPageTitle(mStartPage));

        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        if(mHasFace) {
            // The limit equals the page count, so every page stays attached and getView can find
            // each page by tag when freeing views or adding accounts.
            mPager.setOffscreenPageLimit(4);
            GALLERY_HOME_SETTING = 0;
            FACE_DETECT_SETTING = 1;
            DISPLAY_SETTING = 2;
            ACCOUNT_SETTING = 3;
        }
        else {
            mPager.setOffscreenPageLimit(3);
            GALLERY_HOME_SETTING = 0;
            FACE_DETECT_SETTING = -1;
            DISPLAY_SETTING = 1;
            ACCOUNT_SETTING = 2;
        }

        mIndicator = (TitlePageIndicator)findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
        mIndicator.setCurrentItem(mStartPage);
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageSelected(int currPage) {
                mActionBar.setTitle(mAdapter.getPageTitle(currPage));

                // Null until onCreateOptionsMenu runs; the add-account item is shown only on the
                // account page.
                if(mAddAccount != null) {
                    if(currPage == ACCOUNT_SETTING) {
                        mAddAccount.setVisible(true);
                    }
                    else {
                        mAddAccount.setVisible(false);
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }
        });

        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed, which finishes the activity; the page
        // views are released afterwards.
        setResult(RESULT_OK);
        super.onBackPressed();
        freeAndFinish();
    }

    private void freeAndFinish() {
        // Each lookup may return null when that page is not attached, as with the face page in the
        // three-page layout.
        GalleryHomeSettingView ghsv = (GalleryHomeSettingView) mAdapter.getView(MyPagerAdapter.GalleryHomeSettingView);
        if (ghsv != null)
            ghsv.removeAllViews();
        FaceDetectionView fdv = (FaceDetectionView) mAdapter.getView(MyPagerAdapter.FaceDetectSettingView);
        if(fdv != null) {
            fdv.removeAllViews();
            fdv.free();
        }
        DisplaySettingView dsv = (DisplaySettingView) mAdapter.getView(MyPagerAdapter.DisplaySettingView);
        if(dsv != null) {
            dsv.removeAllViews();
            dsv.free();
        }
        AccountSettingView asv = (AccountSettingView) mAdapter.getView(MyPagerAdapter.AccountSettingView);
        if(asv != null) {
            asv.removeAllViews();
        }
        mPager.removeAllViews();
        finish();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.setting, menu);
        mAddAccount = menu.findItem(R.id.action_add_account);
        // Hiding is posted through mMenuItemHandler rather than done here, so it takes effect
        // after the menu has been set up.
        if(mStartPage != ACCOUNT_SETTING) {
            mMenuItemHandler.sendEmptyMessage(0);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id) {
            case android.R.id.home: {
                // Up navigation behaves exactly like back, including setting RESULT_OK and
                // releasing the pages.
                onBackPressed();
                break;
            }
            case R.id.action_add_account: {
                AccountSettingView asv = (AccountSettingView) mAdapter.getView(MyPagerAdapter.AccountSettingView);
                // Relies on the account page being attached; getView returns null when it is not.
                asv.showAddAccountDialog();
                break;
            }
            default:
                break;
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The stored index becomes mStartPage when onCreate receives the saved bundle.
        outState.putInt(SAVED_PAGE_INDEX, mPager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        EPhotoUtils.checkStatusBarVisibility(this);
        refreshAccountList();
    }

    public void refreshAccountList(){
        // Skipped before any page is attached; otherwise, because getItemPosition returns
        // POSITION_NONE, every page view, including the account page, is recreated.
        if(mPager.getChildCount() != 0){
            mAdapter.notifyDataSetChanged();
        }
    }

}
