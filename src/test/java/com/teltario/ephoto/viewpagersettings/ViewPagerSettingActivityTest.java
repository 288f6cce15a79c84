// Phone settings: the pager opens on its pages, the title strip moves between them, turning recent
// photos off writes what the home page reads, full screen hides the status bar, and a signed-in
// cloud's row shows and toggles its sync.
package com.teltario.ephoto.viewpagersettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.app.EPhotoAppImpl;
import com.teltario.ephoto.cloud.CompanionTestSupport;
import com.teltario.gallerynet.stub.CompanionDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Qualifiers give a 360 by 640 dp phone screen, so the pager and title strip are laid out with
 * real widths.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ViewPagerSettingActivityTest {

    /**
     * Each test opens the screen on a chosen page with HAS_FACE false, runs setup and idles the
     * main looper, so posted work ends before views are read.
     */
    private ViewPagerSettingActivity open(int startPage) {
        Intent intent = new Intent();
        intent.putExtra(ViewPagerSettingActivity.START_PAGE, startPage);
        intent.putExtra(ViewPagerSettingActivity.HAS_FACE, false);
        ViewPagerSettingActivity activity = Robolectric
                .buildActivity(ViewPagerSettingActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void opensOnPhoneAndTitleStripTurnsPages() {
        ViewPagerSettingActivity activity = open(0);
        assertFalse(activity.isFinishing());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Three pages, and the action bar starts with page 0's title.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(activity.getString(R.string.gallery_home),
                activity.getActionBar().getTitle().toString());

        TitlePageIndicator indicator = (TitlePageIndicator) activity.findViewById(R.id.indicator);
        assertTrue(indicator.getWidth() > 0);
        // A tap at the title strip's right edge, one pixel down, turns to the next page.
        float x = indicator.getWidth() - 1;
        long now = SystemClock.uptimeMillis();
        indicator.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        indicator.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
        ShadowLooper.idleMainLooper();

        // The action bar title follows the page the pager moved to.
        assertEquals(ViewPagerSettingActivity.DISPLAY_SETTING, pager.getCurrentItem());
        assertEquals(activity.getString(R.string.display_settings),
                activity.getActionBar().getTitle().toString());
    }

    @Test
    public void turningRecentOffWritesWhatHomeReads() {
        ViewPagerSettingActivity activity = open(0);
        EPhotoApp app = (EPhotoApp) activity.getApplication();
        assertTrue(app.isShowRecent());

        CheckedTextView recent = (CheckedTextView) activity.findViewById(R.id.show_recent_check);
        assertTrue(recent.isChecked());
        // One click toggles the row, writes the setting to the app object and disables the
        // dependent row.
        recent.performClick();

        assertFalse(recent.isChecked());
        assertFalse(app.isShowRecent());
        // The row for device photos depends on recent photos and turns off with it.
        assertFalse(activity.findViewById(R.id.show_recent_device_photos_check).isEnabled());
    }

    @Test
    public void fullScreenHidesStatusBar() {
        ViewPagerSettingActivity activity = open(1);
        int flags = activity.getWindow().getAttributes().flags;
        // The window starts without the full-screen flag.
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        CheckedTextView fullScreen = (CheckedTextView) activity.findViewById(R.id.full_screen_check);
        fullScreen.performClick();

        assertTrue(fullScreen.isChecked());
        // The key's absence reads as true, so false proves the click stored the choice.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean("status_bar_visibility", true));
        flags = activity.getWindow().getAttributes().flags;
        // The flag is applied to the window right away, with no restart.
        assertNotEquals(0, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void signedInAccountRowShowsAndTogglesSync() {
        EPhotoAppImpl app = (EPhotoAppImpl) RuntimeEnvironment.getApplication();
        CompanionTestSupport.installNetWorkService(app);
        // The companion service has to be installed before login, and account 1 is then signed in
        // with sync on.
        CompanionDb.get(app).login(1, "tester");
        ViewPagerSettingActivity activity = open(2);
        ListView accounts = (ListView) activity.findViewById(R.id.setting_account_list);
        View row = null;
        // Only rows currently laid out are searched; row stays null if no name matches.
        for (int i = 0; i < accounts.getChildCount(); i++) {
            TextView name = (TextView) accounts.getChildAt(i).findViewById(R.id.webName);
            if ("Facebook".contentEquals(name.getText())) row = accounts.getChildAt(i);
        }
        TextView sync = (TextView) row.findViewById(R.id.account_sync_item);
        CheckBox box = (CheckBox) row.findViewById(R.id.account_checkbox);
        assertEquals(View.VISIBLE, sync.getVisibility());
        assertEquals(activity.getString(R.string.settings_sync_on), sync.getText().toString());
        assertEquals(View.VISIBLE, box.getVisibility());
        // A signed-in account shows its sync state as on with a ticked box.
        assertTrue(box.isChecked());

        // Unticking turns sync off in the companion store at once, with no dialog.
        box.performClick();
        assertFalse(CompanionDb.get(app).isSyncable(1));
    }

    @Test
    public void cancellingAnotherRowsReminderLeavesSyncOn() {
        EPhotoAppImpl app = (EPhotoAppImpl) RuntimeEnvironment.getApplication();
        CompanionTestSupport.installNetWorkService(app);
        CompanionDb.get(app).login(1, "tester");
        CompanionDb.get(app).setSyncable(1, false);
        CompanionDb.get(app).login(3, "tester");
        // Two accounts are signed in, both with sync off.
        CompanionDb.get(app).setSyncable(3, false);
        ViewPagerSettingActivity activity = open(2);
        // Ticking an unsynced row's box opens a dialog, and its positive button turns sync on for
        // account 1.
        ListView accounts = (ListView) activity.findViewById(R.id.setting_account_list);
        ((CheckBox) row(accounts, "Facebook").findViewById(R.id.account_checkbox)).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(CompanionDb.get(app).isSyncable(1));

        View dropbox = row(accounts, "Dropbox");
        // Clicking another row opens that row's dialog; cancelling it leaves account 1's sync as
        // it was.
        accounts.performItemClick(dropbox, accounts.getPositionForView(dropbox), 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(CompanionDb.get(app).isSyncable(1));
    }

    /**
     * Returns null when no laid-out child's name matches.
     */
    private static View row(ListView accounts, String name) {
        for (int i = 0; i < accounts.getChildCount(); i++) {
            TextView text = (TextView) accounts.getChildAt(i).findViewById(R.id.webName);
            if (name.contentEquals(text.getText())) return accounts.getChildAt(i);
        }
        return null;
    }
}
