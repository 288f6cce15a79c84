/*
 * Phone settings screen. onCreate reads the start page, sends tablets to the pad SettingActivity
 * and loads the titles. Each onResume builds a new adapter, pager binding, indicator and action
 * bar. onStop tears the pages down through the adapter's tags, so the pages are rebuilt on every
 * return. Message 1 on mHandler makes the adapter recreate its pages.
 */
package com.teltario.ephoto.settings.phonesettings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.app.EPhotoAppImpl;
import com.teltario.ephoto.settings.SettingUtils;
import com.teltario.ephoto.settings.padsettings.SettingActivity;
import com.teltario.ephoto.util.EPhotoUtils;

public class ViewPagerSettingActivity extends FragmentActivity {

	private ViewPager mPager;
	private PageIndicator mIndicator;
	private EPhotoApp mApp;
	private MyPagerAdapter mAdapter;
    /**
     * The page to show on resume. It is clamped in onCreate and updated in onStop, so the screen
     * returns to the last viewed page.
     */
    private int mStartPage = 0;
    private ActionBar mActionBar;
    private String[] titles = null;
    
    /**
     * Passed to the adapter, which hands it to the account page. Message 1 refreshes the pages,
     * and any other message is ignored.
     */
    public Handler mHandler = new Handler() {  
        @Override  
        public void handleMessage(Message message) {  
            switch (message.what) {
            case 1:
            	refreshAccountList();
            	break;
            default:
            	break;
            }
        } 
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A saved index takes priority over the intent extra, and both default to 0.
        if (savedInstanceState != null) {
            mStartPage = savedInstanceState.getInt("saved-page-index");
        } else {
            mStartPage = getIntent().getIntExtra("start-page", 0);
        }

        // Tablets use the pad settings screen instead
        if (EPhotoUtils.isTablet()) {
        	Intent i = new Intent(this, SettingActivity.class);
        	// The start page is forwarded so the pad screen opens on the same page.
        	i.putExtra("start-page", mStartPage);
        	startActivity(i);
        	finish();
        }
        
        setContentView(R.layout.settings_activity);

        titles = SettingUtils.getItems(this);
        // For example, with 3 titles a start-page of 5 becomes 0.
        if (mStartPage >= titles.length) {
            mStartPage = 0;
        }
        
        mApp = (EPhotoApp) getApplication();
    }
    
    @Override
    public void onBackPressed() {
    	// The up button also reaches this through onOptionsItemSelected, so both ways out return
    	// RESULT_OK.
    	setResult(Activity.RESULT_OK);
    	super.onBackPressed();
    }
    
    @Override
    public void onStop() {
    	// The current page is saved before teardown so that onResume can restore it through
    	// setCurrentItem.
    	mStartPage = mPager.getCurrentItem();
    	freeAndFinish();
    	super.onStop();
        EPhotoAppImpl.activityStopped(this);
    }
    
    private void freeAndFinish() {
    	// getView returns null when no page carries the tag, hence each null check.
    	FaceDetectionView fdv = (FaceDetectionView) mAdapter.getView("face_detect_setting_view");
    	if (fdv != null) {
    		fdv.removeAllViews();
	    	fdv.free();
    	}

    	AccountSettingView asv = (AccountSettingView) mAdapter.getView("account_setting_view");
    	if (asv != null) {
    		// The account page's onDestroy runs before its child views are removed.
    		asv.onDestroy();
    		asv.removeAllViews();
    	}
    	
    	NearbySourceView nsv = (NearbySourceView) mAdapter.getView("nearby_source_setting_view");
    	if (nsv != null) {
    		nsv.removeAllViews();
    	}
    	
    	// All pages are removed here, so onResume must build a new adapter.
    	mPager.removeAllViews();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
        case android.R.id.home:
            onBackPressed();
            break;
        default:
            break;
        }
        // Returns true for every item, including ones not handled above.
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // This key is read back in onCreate.
        savedInstanceState.putInt("saved-page-index", mPager.getCurrentItem());
        super.onSaveInstanceState(savedInstanceState);
    }
    
    @Override
    public void onResume() {
    	super.onResume();

		mAdapter = new MyPagerAdapter(this, mApp, titles, mHandler);
		mActionBar = getActionBar();
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		// The limit equals the page count, so every page stays attached and getView can find any
		// of them by tag.
		mPager.setOffscreenPageLimit(titles.length);
		mIndicator = (TitlePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		mIndicator.setCurrentItem(mStartPage);
		mActionBar.setDisplayShowHomeEnabled(true);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(true);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.color.eviewer_color));
		mActionBar.setHomeAsUpIndicator(R.drawable.ic_ab_back_holo_dark);
		mActionBar.setTitle(R.string.settings);
        mActionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        
        // The pages are refreshed at the end of setup. With POSITION_NONE, notifyDataSetChanged
        // recreates every page.
        refreshAccountList();
    }
    
    public void refreshAccountList() {
    	// Skips the notify while the pager has no child views yet.
    	if (mPager.getChildCount() != 0)
    		mAdapter.notifyDataSetChanged();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        EPhotoAppImpl.activityStarted(this);
    }
}
