// Tablet settings: two panes open on the asked page, full screen hides the status bar, and both
// phone screens hand a tablet over to their tablet screen.
package com.teltario.ephoto.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.CNPlaceActivityTest;
import com.teltario.ephoto.app.EPhotoAppImpl;
import com.teltario.ephoto.app.SettingActivity;
import com.teltario.ephoto.viewpagersettings.ViewPagerSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The qualifiers give a landscape screen with a 720dp smallest width, so the settings screens take
 * their tablet layouts in these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
public class SettingActivityTabletTest {

    /**
     * START_PAGE picks the page and HAS_FACE is false; idling the main looper lets posted work run
     * before the test reads views.
     */
    private SettingActivity open(int startPage) {
        Intent intent = new Intent();
        intent.putExtra(SettingActivity.START_PAGE, startPage);
        intent.putExtra(SettingActivity.HAS_FACE, false);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, intent)
                .setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void opensTwoPanesOnTablet() {
        SettingActivity activity = open(0);
        assertFalse(activity.isFinishing());
        // The titles list has three rows, the first being the gallery home title, and that row is
        // checked.
        ListView titles = (ListView) activity.findViewById(android.R.id.list);
        assertEquals(3, titles.getCount());
        assertEquals(activity.getString(R.string.gallery_home),
                ((TextView) titles.getChildAt(0)).getText().toString());
        assertEquals(0, titles.getCheckedItemPosition());
        // The details pane shows the gallery home page, whose show recent check is present.
        SettingActivity.DetailsFragment details = (SettingActivity.DetailsFragment)
                activity.getFragmentManager().findFragmentById(R.id.details);
        assertEquals(SettingActivity.GALLERY_HOME_SETTING, details.getShownIndex());
        assertNotNull(activity.findViewById(R.id.show_recent_check));
    }

    @Test
    public void fullScreenHidesStatusBar() {
        // Page 1 holds the full screen check, which starts unchecked.
        SettingActivity activity = open(1);
        CheckedTextView fullScreen = (CheckedTextView) activity.findViewById(R.id.full_screen_check);
        assertFalse(fullScreen.isChecked());

        // One click checks the box and sets FLAG_FULLSCREEN on the window attributes.
        fullScreen.performClick();

        assertTrue(fullScreen.isChecked());
        int flags = activity.getWindow().getAttributes().flags;
        assertNotEquals(0, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void phoneScreensForwardToTabletScreens() {
        // create alone is enough: the phone activity starts SettingActivity and finishes itself.
        ViewPagerSettingActivity phone = Robolectric
                .buildActivity(ViewPagerSettingActivity.class, new Intent()).create().get();
        Intent next = shadowOf(phone).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(phone.isFinishing());

        // The phonesettings screen, given start-page 0, forwards to the padsettings
        // SettingActivity.
        com.teltario.ephoto.settings.phonesettings.ViewPagerSettingActivity other = Robolectric
                .buildActivity(com.teltario.ephoto.settings.phonesettings.ViewPagerSettingActivity.class,
                        new Intent().putExtra("start-page", 0)).create().get();
        next = shadowOf(other).getNextStartedActivity();
        assertEquals(com.teltario.ephoto.settings.padsettings.SettingActivity.class.getName(),
                next.getComponent().getClassName());
    }

    @Test
    public void addAccountRowOffersTheCloudsNotLoggedIn() {
        // The application must be an EPhotoAppImpl for installClouds to set up the cloud services.
        CNPlaceActivityTest.installClouds((EPhotoAppImpl) RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(
                com.teltario.ephoto.settings.padsettings.SettingActivity.class, new Intent()).setup().get();
        ShadowLooper.idleMainLooper();
        // The padsettings screen's account list; setup and an idle main looper fill it first.
        ListView accounts = (ListView) activity.findViewById(R.id.setting_account_listView);
        // The list holds no account yet, only its add row.
        accounts.getChildAt(accounts.getChildCount() - 1).performClick();

        // Clicking the add row shows a dialog whose rows are the three cloud services in this
        // order.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(java.util.List.of("Dropbox", "Google Drive", "Google+ Picasa"),
                CNPlaceActivityTest.dialogRows(dialog));
    }
}
