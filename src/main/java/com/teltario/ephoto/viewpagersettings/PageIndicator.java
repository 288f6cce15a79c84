package com.teltario.ephoto.viewpagersettings;

import android.support.v4.view.ViewPager;

/**
 * Implement this interface to create a custom page indicator for {@link ViewPager}.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    /**
     * Bind the indicator to the ViewPager.
     *
     * @param view
     */
    public void setViewPager(ViewPager view);

    /**
     * Bind the indicator to the ViewPager.
     *
     * @param view
     * @param initialPosition
     */
    public void setViewPager(ViewPager view, int initialPosition);

    /**
     * Set the current item.
     *
     * @param initialPosition
     */
    public void setCurrentItem(int initialPosition);

    /**
     * <p>Set a page change listener which will receive forwarded events.</p>
     *
     * @param listener listener to set
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * <p>Notify the indicator that the page list has changed.</p>
     */
    public void notifyDataSetChanged();
}
