/*
 * Supplies the settings ViewPager with three or four pages, depending on whether face detection is
 * available: gallery home, optional face detection, display and account. The constructor fills the
 * title array and page count. instantiateItem builds the view for a position by matching it
 * against ViewPagerSettingActivity's static position constants, and tags the view with one of the
 * string constants so getView can find it later. The container passed to instantiateItem is
 * remembered, and getView searches it. Because getItemPosition reports POSITION_NONE, each
 * notifyDataSetChanged makes the pager drop and rebuild every page.
 */
package com.teltario.ephoto.viewpagersettings;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;

public class MyPagerAdapter extends PagerAdapter {

	/**
	 * Tag values set on page views and used as lookup keys by getView; lookups compare by
	 * reference, so callers must pass these same constants.
	 */
	public static final String GalleryHomeSettingView = "gallery_home_setting_view";
	public static final String FaceDetectSettingView = "face_detect_setting_view";
	public static final String DisplaySettingView = "display_setting_view";
    public static final String AccountSettingView = "account_setting_view";
    
    private int mCount;
    private Context mContext;
    private EPhotoApp mApp;
    /**
     * Sized for the four-page case; with three pages the last slot stays null.
     */
    private String[] mTitle = new String[4];
    private boolean mHasFace;
    /**
     * Assigned on each instantiateItem call and read by getView, so getView must not be called
     * before the first page has been created.
     */
    private View mContainer;
    
    public MyPagerAdapter(Context ctx, EPhotoApp app, boolean hasFace) {
    	mContext = ctx;
    	mApp = app;
    	mHasFace = hasFace;
    	if(mHasFace) {
    		mTitle[0] = ctx.getResources().getString(R.string.gallery_home);
    		mTitle[1] = ctx.getResources().getString(R.string.face_detection);
    		mTitle[2] = ctx.getResources().getString(R.string.display_settings);
            mTitle[3] = ctx.getResources().getString(R.string.account);
    		setCount(4);
    	} else {
    		mTitle[0] = ctx.getResources().getString(R.string.gallery_home);
    		mTitle[1] = ctx.getResources().getString(R.string.display_settings);
            mTitle[2] = ctx.getResources().getString(R.string.account);
            setCount(3);    		
    	}
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // Stays null when the position matches no constant, which happens if the activity's
        // position constants do not fit the current count.
        ViewGroup v = null;
        System.out.println("instantiateItem: " + position + ", mCount: " + mCount);
        mContainer = container;
        // The page count picks the layout; in the three-page layout FACE_DETECT_SETTING is -1, so
        // positions 0, 1 and 2 map to gallery home, display and account.
        if(mCount == 4) {
            if(position== ViewPagerSettingActivity.GALLERY_HOME_SETTING) {
            	v = new GalleryHomeSettingView(mContext, mApp);
            	v.setTag(GalleryHomeSettingView);
                ((ViewPager) container).addView(v, 0);
            }
            else if(position== ViewPagerSettingActivity.FACE_DETECT_SETTING) {
                FaceDetectionView v_fd = new FaceDetectionView(mContext,mApp);
                v_fd.setTag(FaceDetectSettingView);
            	((ViewPager) container).addView(v_fd, 0);
            	v = v_fd;
            }
            else if(position== ViewPagerSettingActivity.DISPLAY_SETTING) {
                DisplaySettingView v_d = new DisplaySettingView(mContext,mApp);
                v_d.setTag(DisplaySettingView);
            	((ViewPager) container).addView(v_d, 0);
            	v = v_d;
            }
            else if(position== ViewPagerSettingActivity.ACCOUNT_SETTING) {
                AccountSettingView v_a = new AccountSettingView(mContext);
                v_a.setTag(AccountSettingView);
                ((ViewPager) container).addView(v_a, 0);
                v = v_a;
            }
        }
        else {
            if(position== ViewPagerSettingActivity.GALLERY_HOME_SETTING) {
                GalleryHomeSettingView v_h = new GalleryHomeSettingView(mContext,mApp);
                v_h.setTag(GalleryHomeSettingView);
                ((ViewPager) container).addView(v_h, 0);
                v = v_h;
            }
            else if(position== ViewPagerSettingActivity.DISPLAY_SETTING) {
                DisplaySettingView v_d = new DisplaySettingView(mContext,mApp);
                v_d.setTag(DisplaySettingView);
                ((ViewPager) container).addView(v_d, 0);
                v = v_d;
            }
            else if(position== ViewPagerSettingActivity.ACCOUNT_SETTING) {
                AccountSettingView v_a = new AccountSettingView(mContext);
                v_a.setTag(AccountSettingView);
                ((ViewPager) container).addView(v_a, 0);
                v = v_a;
            }
        }

        return v;
    }
      @Override
      public void destroyItem(View container, int position, Object object) {
    	  ((ViewGroup) container).removeView((View) object);
      }
      
      @Override
      public CharSequence getPageTitle(int position) {
    	  // Example: with the four-slot array, position 5 gives index 1.
    	  return mTitle[position % mTitle.length];
      }
      
      @Override
      public int getItemPosition(Object object) {
        // Marks every page as stale, so notifyDataSetChanged destroys and re-instantiates all
        // pages rather than keeping the existing views.
        return POSITION_NONE;
      }

      @Override
      public boolean isViewFromObject(View view, Object object) {
        // The key object returned by instantiateItem is the page view itself, so an identity
        // comparison is enough.
        return (view == object);
      }
      
      @Override
      public int getCount() {
    	return mCount;
      }

      public void setCount(int count) {
        // Counts outside 1 to 10 are ignored and the previous count is kept.
        if (count > 0 && count <= 10) {
          mCount = count;
          notifyDataSetChanged();
        }
      }

    public View getView(String equalTag) {
        int num_child = ((ViewPager)mContainer).getChildCount();
        for(int i = 0; i < num_child; i++) {
            View view = ((ViewPager)mContainer).getChildAt(i);
            String tag = (String) view.getTag();
            // Reference comparison: this matches only when equalTag is the same String object as
            // the tag set in instantiateItem.
            if (equalTag == tag)
                return view;
        }
        // Null when no page with that tag is currently attached to the pager.
        return null;
    }
}
