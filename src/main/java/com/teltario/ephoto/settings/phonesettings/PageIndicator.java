/*
 * A page-change listener that can be bound to a pager and moved to a page.
 */
package com.teltario.ephoto.settings.phonesettings;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager view);
 
    void setCurrentItem(int item);
}
