/*
 * Ties a DrawerLayout to the action bar: while the drawer indicator is on, the home button shows
 * the drawer image and opens or closes the start drawer. Screens subclass it for the open/close
 * callbacks.
 */
package com.teltario.ephoto.drawer;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.view.GravityCompat;
import android.view.MenuItem;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {
    private final Activity mActivity;
    private final DrawerLayout mDrawerLayout;
    private final int mDrawerImageResource;
    private final int mOpenDrawerContentDescRes;
    private final int mCloseDrawerContentDescRes;
    private boolean mDrawerIndicatorEnabled = true;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int drawerImageRes,
            int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        mActivity = activity;
        mDrawerLayout = drawerLayout;
        mDrawerImageResource = drawerImageRes;
        mOpenDrawerContentDescRes = openDrawerContentDescRes;
        mCloseDrawerContentDescRes = closeDrawerContentDescRes;
    }

    public void setDrawerIndicatorEnabled(boolean enable) {
        ActionBar actionBar = mActivity.getActionBar();
        if (!enable && mDrawerIndicatorEnabled && actionBar != null) {
            actionBar.setHomeAsUpIndicator(0);
            actionBar.setHomeActionContentDescription(0);
        }
        mDrawerIndicatorEnabled = enable;
        syncState();
    }

    /** Shows the drawer image as the home indicator while the indicator is on. */
    public void syncState() {
        ActionBar actionBar = mActivity.getActionBar();
        if (actionBar == null || !mDrawerIndicatorEnabled) return;
        actionBar.setHomeAsUpIndicator(mDrawerImageResource);
        boolean open = mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START);
        actionBar.setHomeActionContentDescription(open ? mCloseDrawerContentDescRes : mOpenDrawerContentDescRes);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        syncState();
    }

    /** The home button toggles the start drawer while the indicator is on. */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == android.R.id.home && mDrawerIndicatorEnabled
                && mDrawerLayout != null) {
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            } else {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        syncState();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        syncState();
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
