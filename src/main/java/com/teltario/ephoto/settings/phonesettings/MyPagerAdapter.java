/*
 * Supplies the settings pager with one page per title. It picks the page type by comparing each
 * title with SettingUtils strings 0, 1 and 2. Each page gets a fixed tag, so getView(tag) can find
 * it among the pager's current children. The page count comes from the title array through
 * setCount's range check.
 */
package com.teltario.ephoto.settings.phonesettings;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.settings.SettingUtils;

public class MyPagerAdapter extends PagerAdapter {

    private Context mContext;
    private EPhotoApp mApp;
    private String[] mTitles = null;
    /**
     * Holds the last container passed to instantiateItem. getView returns null until the first
     * page has been built.
     */
    private View mContainer;
    private Handler mActivityHandler;
    private int mCount = 0;
    
    public MyPagerAdapter(Context context, EPhotoApp app, String[] titles, Handler handler) {
        mContext = context;
        mApp = app;
        mTitles = titles;
        // setCount ignores a length of 0 or more than 10, and in that case the count stays 0.
        setCount(mTitles.length);
        mActivityHandler = handler;
    }
    
    @Override
    public Object instantiateItem(View container, int position) {
    	mContainer = container;
    	ViewGroup group = null;
    	// Titles are matched by content. A title that matches none of the three strings gives
    	// null, and no page is added for it.
    	if (mTitles[position].equals(SettingUtils.getString(mContext, 0))) {
    		group = new AccountSettingView(mContext,mActivityHandler);
    		// These tags are the string literals ViewPagerSettingActivity passes to getView.
    		group.setTag("account_setting_view");
        	((ViewPager) container).addView(group, 0);
    	} else if (mTitles[position].equals(SettingUtils.getString(mContext, 1))) {
    		group = new FaceDetectionView(mContext, mApp);
    		group.setTag("face_detect_setting_view");
    		((ViewPager) container).addView(group, 0);
    	} else if (mTitles[position].equals(SettingUtils.getString(mContext, 2))) {
    		group = new NearbySourceView(mContext, mApp);
    		group.setTag("nearby_source_setting_view");
    		((ViewPager) container).addView(group, 0);
    	}
        return group;
    }
    
    // Forces the pager to recreate every page on notifyDataSetChanged()
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo keeps the index inside the array. For example, position 4 with 3 titles reads
        // title 1.
        return mTitles[position % mTitles.length];
    }

    @Override
    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        // Only counts from 1 to 10 are accepted. For example, 12 is ignored and mCount keeps its
        // previous value.
        if (count > 0 && count <= 10) {
            mCount = count;
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page view is its own key object, as returned by instantiateItem.
        return view == object;
    }
    
    @Override
    public void destroyItem(View container, int position, Object object) {       
        ((ViewGroup) container).removeView((View) object);
    }
    
    public View getView(String tag) {
        if (mContainer != null) {
        	int size = ((ViewPager) mContainer).getChildCount();
        	for (int i = 0; i < size; i++) {
                View childAt = ((ViewPager) mContainer).getChildAt(i);
                String viewTag = (String) childAt.getTag();
                // This compares references, so a match depends on the caller passing the same
                // string literal that was used in setTag.
                if (tag == viewTag) {
                	return childAt;
                }
            }
        	return null;
        } else {
        	return null;
        }
    }
}
