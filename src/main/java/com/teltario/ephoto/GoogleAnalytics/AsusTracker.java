/*
 * Sends Google Analytics screen views and events through one tracker, created lazily and chosen by
 * build type. Repeats of the current screen name or drop-down label are skipped. Static flags
 * suppress drop-down events around screen changes: ScreenClear and markCTAreject set suppression,
 * and ScreenDirdy lifts it, except for the one call it skips after a reject. Create and Destory
 * count live activities. When the count reaches zero, the trackers and the remembered screen and
 * menu are dropped, so the next send builds a fresh tracker.
 */
package com.teltario.ephoto.GoogleAnalytics;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.teltario.ephoto.util.AsusSystemProperties;

public class AsusTracker {

    /**
     * When false, every send only logs and nothing reaches a tracker.
     */
    public static boolean isEnable = true;
    private static Tracker sTracker_user = null;
    private static Tracker sTracker_userdebug = null;
    
    // build type
    private static boolean UserTracker = android.os.Build.TYPE.equals("user") ? true : false;
    
    // dimension value
    private static final String APP_VERSION = getString("ro.build.app.version");
    /**
     * Read once at class load; a missing property becomes "unknown".
     */
    private static final String ASUS_SKU = getString("ro.build.asus.sku");
    private static final String ASUS_VERSION = getString("ro.build.asus.version");
    private static final String BUILD_PRODUCT = getString("ro.build.product");
    private static final String PRODUCT_NAME = getString("ro.product.name");
    
    // Screen name
    private static String Cur_Screen = null;
    // DropDown name
    private static String Cur_DropDownMenu = null;
    // while set, drop-down menu events are not sent
    private static boolean EnterAScreen = false;
    // reject at a screen
    private static boolean CTAreject = false;

    /**
     * Sets suppression and flags the reject, so the next ScreenDirdy keeps drop-down events
     * suppressed instead of lifting it.
     */
    public static void markCTAreject() {
        ScreenClear();
        CTAreject = true;
    }
    
    /**
     * After markCTAreject, the first call keeps drop-down events suppressed; the following call
     * re-enables them.
     */
    public static void ScreenDirdy() {
        if (CTAreject) {
            // Only drop this receive message
            CTAreject = false;
        } else {
            // This is the normal path, which lets drop-down events be sent again.
            EnterAScreen = false;
        }
    }
    
    public static void ScreenClear(){
        EnterAScreen = true;
    }
    
    public static void sendEvents(Context mContext, String Cat,
            String ACT, String lab, Long val) {
        
        if (isEnable) {
            
            // The action must equal this literal exactly for the drop-down rules to apply, and ACT
            // and lab must be non-null here.
            if (ACT.equals("DropDownMennu")) {
                if (lab.equals(Cur_DropDownMenu)) {
                    return;
                }
                // The label is remembered before the suppression check. If label "A" arrives while
                // suppressed, a later "A" is still treated as a repeat after suppression lifts,
                // unless another label or sendView resets it first.
                Cur_DropDownMenu = lab;
                
                if (EnterAScreen) {
                    return;
                }
            }
            
            Tracker Tracker = getInstanceTracker(mContext);
            
            Tracker.sendEvent(Cat, ACT, lab, val);
            Log.d("Google Analytics", "Send Event: " + Cat + " , " + ACT + " , " + lab);
        } else {
            Log.d("Google Analytics", "Inspire is false");
        }
    }
    
    public static void sendView(Context mContext, String name) {
        
        if (isEnable) {
            // Sending "Home" twice in a row sends one view, and name must be non-null.
            if (!name.equals(Cur_Screen)) {
                
                Tracker Tracker = getInstanceTracker(mContext);
                
                Tracker.sendView(name);
                Cur_Screen = name;
                // Resetting the menu lets the first drop-down label on a new screen be sent even
                // if it matched the previous screen's label.
                Cur_DropDownMenu = null;
                Log.d("Google Analytics", "Send Screen: " + name);
            }
        } else {
            Log.d("Google Analytics", "Inspire is false");
        }
    }

    /**
     * Creates the tracker for the build type on first use, sets its custom
     * dimensions and dispatch period, and starts a session.
     */
    private static Tracker getInstanceTracker(Context mContext) {

        // True only for build type "user"; any other type uses the second property id.
        if (UserTracker) {
            if (sTracker_user == null) {
                Log.w("Google Analytics", "sTracker_user == null");
                sTracker_user = GoogleAnalytics.getInstance(mContext).getTracker("UA-00000000-1");
                // This sets the period on the shared service manager, so hits are dispatched in
                // batches every 14400 seconds.
                GAServiceManager.getInstance().setDispatchPeriod(14400);
                setCustomDimension(sTracker_user);
                sTracker_user.setStartSession(true);
            }
            return sTracker_user;
        } else {
            if (sTracker_userdebug == null) {
                Log.w("Google Analytics", "sTracker_userdebug==null");
                sTracker_userdebug = GoogleAnalytics.getInstance(mContext).getTracker("UA-00000000-2");
                GAServiceManager.getInstance().setDispatchPeriod(14400);
                setCustomDimension(sTracker_userdebug);
                sTracker_userdebug.setStartSession(true);
            }
            return sTracker_userdebug;
        }
    }
    
    /**
     * Create and Destory must be paired with activity creation and destruction. With two created
     * and one destroyed, the count is 1 and the trackers stay.
     */
    private static int ActivityStackCount = 0;
    public static void Create(){
        ActivityStackCount ++;
        Log.i("Google Analytics", "onCreate ActivityStackCount: " + ActivityStackCount);
    }
    public static void Destory(){
        ActivityStackCount --;
        Log.i("Google Analytics", "onDestory ActivityStackCount: " + ActivityStackCount);
        
        // The comparison uses <=, so unmatched extra Destory calls that push the count below zero
        // still reset state.
        if (ActivityStackCount <= 0) {
            if (sTracker_user != null) {
                sTracker_user = null;
            }
            if (sTracker_userdebug != null) {
                sTracker_userdebug = null;
            }
            
            Cur_Screen = null;
            Cur_DropDownMenu = null;
        }
    }
    

    /**
     * Indexes 1 to 9 must match the custom dimension slots defined for the analytics property.
     */
    private static void setCustomDimension(Tracker mTracker) {
        mTracker.setCustomDimension(1, Build.MODEL);
        mTracker.setCustomDimension(2, APP_VERSION);
        mTracker.setCustomDimension(3, ASUS_SKU);
        mTracker.setCustomDimension(4, ASUS_VERSION);
        mTracker.setCustomDimension(5, Build.FINGERPRINT);
        mTracker.setCustomDimension(6, BUILD_PRODUCT);
        mTracker.setCustomDimension(7, Build.TYPE);
        mTracker.setCustomDimension(8, Build.DEVICE);
        mTracker.setCustomDimension(9, PRODUCT_NAME);
    }
    
    private static String getString(String property) {
        return AsusSystemProperties.get(property, "unknown");
    }
}
