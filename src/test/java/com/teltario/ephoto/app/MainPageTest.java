// The home page's jobs as EPhoto runs them: recent strip and slot covers, most viewed after views, pinned folders
// that open their album, unpinning, the quick doors (the location one with the maps app installed), the about
// dialog, the recent tutorial and the pane switches of its menu; the pages it opens show their own menus, and a
// photo from its strip shows without the home.
package com.teltario.ephoto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.main.FriendSlotView;
import com.teltario.ephoto.main.GalleryAdapter;
import com.teltario.ephoto.main.PinFolderData;
import com.teltario.ephoto.provider.EPhotoStampManager;
import com.teltario.ephoto.ui.SelectionManager;
import com.teltario.ephoto.util.FragmentTutorial;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The fixed portrait screen gives the home page a known size for its strips and quick doors; each
 * test starts from the launcher intent built in setUp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
public class MainPageTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * Kept so tests can drive the lifecycle themselves, as pinTrip's pause and resume and the
     * destroy in the friends test do.
     */
    private ActivityController<EPhoto> mController;
    private EPhoto mEPhoto;
    /**
     * The home page view, in which every child helper below looks up layouts.
     */
    private View mHome;

    @Before
    public void setUp() throws Exception {
        TestPictures.newProcess();
        // the camera's picture is the newest, then the trip's c and b
        File root = mFolder.newFolder("sdcard");
        // Three pictures in two folders give a Camera album with a and a Trip album with b and c;
        // the scan runs only after all three are written.
        TestPictures.jpeg(new File(root, "DCIM/Camera"), "a.jpg", 64, 48, 3000000000000L);
        TestPictures.jpeg(new File(root, "Trip"), "b.jpg", 64, 48, 1000000000000L);
        TestPictures.jpeg(new File(root, "Trip"), "c.jpg", 64, 48, 2000000000000L);
        TestPictures.scan(root);
        // Installed before the activity is built, so the home already finds the maps package when
        // it sets up its location entry.
        installMaps(RuntimeEnvironment.getApplication());

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start and resume; the pages then fill on
        // their own threads, which is why the tests wait.
        mController = Robolectric.buildActivity(EPhoto.class, intent).setup();
        mEPhoto = mController.get();
        mHome = mEPhoto.getMainPage();
    }

    /** Installs the maps app, whose presence shows the home's location entry. */
    public static void installMaps(Application app) {
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        maps.applicationInfo = new ApplicationInfo();
        maps.applicationInfo.packageName = maps.packageName;
        shadowOf(app.getPackageManager()).installPackage(maps);
    }

    /** Runs the main looper (the pages load on their own threads) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        // Up to 200 rounds, each a 20 ms real sleep that lets background loaders progress plus 20
        // ms of looper time that runs what they post: about four seconds of wall time at most. An
        // interrupt ends the loop early, leaving the verdict to the final check.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The condition is checked once more, so one that became true in the last round still
        // passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    private ActivityState top() {
        return mEPhoto.getStateManager().getTopState();
    }

    private View child(int layoutId, int index) {
        return ((ViewGroup) mHome.findViewById(layoutId)).getChildAt(index);
    }

    private int childCount(int layoutId) {
        return ((ViewGroup) mHome.findViewById(layoutId)).getChildCount();
    }

    /**
     * Reloads the local set so albums scanned in setUp are listed, then returns the first sub-set
     * with that name; no match throws AssertionError and fails the test.
     */
    private MediaSet album(String name) {
        MediaSet all = mEPhoto.getDataManager().getMediaSet("/local/all");
        all.reload();
        for (int i = 0; i < all.getSubMediaSetCount(); i++) {
            if (name.equals(all.getSubMediaSet(i).getName())) return all.getSubMediaSet(i);
        }
        throw new AssertionError("no album " + name);
    }

    private void pinTrip() {
        MediaSet trip = album("Trip");
        // The pin records the album's path, its cover item's path and its name.
        mEPhoto.getEPhotoStampManager().addPinFolder(new PinFolderData(trip.getPath(),
                trip.getCoverMediaItem().getPath(), trip.getName()));
        // back on the home page (as after pinning in the album grid) it reloads its pins
        mController.pause().resume();
        // Waits for exactly one pinned child; a second pin, or none, would time out.
        waitFor(() -> childCount(R.id.asus_main_pinned) == 1);
    }

    /**
     * A loaded cover is a BitmapDrawable whose bitmap exists and is wider than one pixel; an empty
     * drawable or a one-pixel bitmap does not count.
     */
    private static boolean hasPicture(View image) {
        Drawable drawable = ((ImageView) image).getDrawable();
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null
                && ((BitmapDrawable) drawable).getBitmap().getWidth() > 1;
    }

    private static void touch(View view, int action, float rawX) {
        // Down time 0 and y 10 are fixed; only x varies, which is all the door drag reads. The
        // event is dispatched straight to the view and recycled afterwards.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, rawX, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void homeShowsRecentItemsAndSlotCovers() {
        assertTrue(top() instanceof MainPage);
        // Three children, one for each picture written in setUp.
        waitFor(() -> childCount(R.id.asus_main_recent_galleryLayout) == 3);
        assertEquals(View.VISIBLE, mHome.findViewById(R.id.asus_main_recent_view).getVisibility());
        GalleryAdapter recent = mEPhoto.getRecent();
        // Newest first: a, the camera picture, sits at index 0 and b, the oldest, at 2.
        assertTrue(recent.getItem(0).getFilePath().endsWith("a.jpg"));
        assertTrue(recent.getItem(2).getFilePath().endsWith("b.jpg"));

        // Covers decode in the background, so the strip can have its children before their
        // pictures arrive.
        waitFor(() -> hasPicture(child(R.id.asus_main_recent_galleryLayout, 0)
                .findViewById(R.id.main_gallery_image_slot)));

        // the camera and mine tiles show covers in place of their default icons
        final View camera = mHome.findViewById(R.id.asus_main_slot_camera);
        final View mine = mHome.findViewById(R.id.asus_main_slot_mine);
        waitFor(() -> hasPicture(camera.findViewById(R.id.main_slot_image))
                && hasPicture(mine.findViewById(R.id.main_slot_image)));
        // Once the camera tile has its cover, its default icon is hidden with GONE.
        assertEquals(View.GONE, camera.findViewById(R.id.main_slot_default_icon).getVisibility());

        // the mine tile opens the album grid of all local photos
        mine.performClick();
        // The click pushes the grid at once, so top() can be read without waiting.
        assertTrue(top() instanceof AlbumSetPage);
        assertEquals(mEPhoto.getDataManager().getTopSetPath(7), top().getData().getString("media-path"));
    }

    @Test
    public void closingTheHomeLeavesTheFriendsDefaultPictureUsable() {
        // with no friends' picture the tile shows the app's default picture, shared by its users
        BitmapDrawable shared = (BitmapDrawable) mEPhoto.getDrawable(R.drawable.asus_friends_home_default);
        ((FriendSlotView) mHome.findViewById(R.id.asus_main_slot_friend)).setImage(null);
        mController.pause().stop().destroy();
        assertFalse(shared.getBitmap().isRecycled());
    }

    @Test
    public void mostViewedShowsThePhotosViewedMost() {
        // the menu's switch turns the strip on; it is off until then
        assertEquals(View.GONE, mHome.findViewById(R.id.asus_main_most_view).getVisibility());
        // clickMenuItem runs the activity's menu handling as a real tap on the item would.
        shadowOf(mEPhoto).clickMenuItem(R.id.most_pane);
        assertTrue(mEPhoto.getEPhotoApplication().isShowMostViewed());
        waitFor(() -> childCount(R.id.asus_main_recent_galleryLayout) == 3);

        // c (recent index 1) is viewed twice, b (index 2) once, each from the recent strip
        int[] views = {1, 2, 1};
        for (int index : views) {
            child(R.id.asus_main_recent_galleryLayout, index).performClick();
            assertTrue(top() instanceof PhotoPage);
            // Each round returns to MainPage before the next click, so every view starts from the
            // recent strip.
            mEPhoto.onBackPressed();
            assertTrue(top() instanceof MainPage);
        }
        // Two children, since a, never viewed, is not listed.
        waitFor(() -> childCount(R.id.asus_main_most_galleryLayout) == 2);
        assertEquals(View.VISIBLE, mHome.findViewById(R.id.asus_main_most_view).getVisibility());
        GalleryAdapter most = mEPhoto.getMost();
        assertTrue(most.getItem(0).getFilePath().endsWith("c.jpg"));
        assertTrue(most.getItem(1).getFilePath().endsWith("b.jpg"));
    }

    @Test
    public void albumPagesShowTheirOwnMenus() throws Exception {
        // the album grid's menu is its own, and its select item starts a selection
        mHome.findViewById(R.id.asus_main_slot_mine).performClick();
        assertNull(TestPictures.menu(mEPhoto).findItem(R.id.about));
        assertTrue(TestPictures.menu(mEPhoto).performIdentifierAction(R.id.action_select, 0));
        // The selection manager is private to the page and read by reflection.
        assertTrue(((SelectionManager) TestPictures.field(top(), "mSelectionManager")).inSelectionMode());
        // back leaves the selection, then the grid; a pinned album's sort item asks for the order
        mEPhoto.onBackPressed();
        mEPhoto.onBackPressed();
        pinTrip();
        child(R.id.asus_main_pinned, 0).performClick();
        // The sort item answers with a dialog, checked as the latest one shown.
        assertTrue(TestPictures.menu(mEPhoto).performIdentifierAction(R.id.action_sort, 0));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPhotoFromTheRecentStripShowsAlone() {
        waitFor(() -> childCount(R.id.asus_main_recent_galleryLayout) == 3);
        child(R.id.asus_main_recent_galleryLayout, 0).performClick();
        assertTrue(top() instanceof PhotoPage);
        // The home is hidden with INVISIBLE, not GONE, while the photo shows, and made visible
        // again after back.
        assertEquals(View.INVISIBLE, mHome.getVisibility());
        mEPhoto.onBackPressed();
        assertEquals(View.VISIBLE, mHome.getVisibility());
    }

    @Test
    public void pinnedFolderShowsAndOpensItsAlbum() {
        pinTrip();
        View pin = child(R.id.asus_main_pinned, 0);
        // The pin's title is the folder's name as stored by pinTrip.
        assertEquals("Trip", ((TextView) pin.findViewById(R.id.main_pin_slot_title)).getText().toString());

        pin.performClick();
        assertTrue(top() instanceof AlbumPage);
        // The album page opens on the pinned folder's own path.
        assertEquals(album("Trip").getPath().toString(), top().getData().getString("media-path"));
    }

    @Test
    public void unpinningRemovesThePin() {
        pinTrip();
        // The unpin page shows its own pinned row; a tap marks the pin, and done applies the
        // removal and returns to the home.
        shadowOf(mEPhoto).clickMenuItem(R.id.unpin_album);
        assertTrue(top() instanceof UnpinPage);
        View pin = ((ViewGroup) mEPhoto.getUnpinPage()
                .findViewById(R.id.asus_main_pinned)).getChildAt(0);
        pin.performClick();
        shadowOf(mEPhoto).clickMenuItem(R.id.action_done);

        assertTrue(top() instanceof MainPage);
        EPhotoStampManager stamps = mEPhoto.getEPhotoStampManager();
        // Both the stored pin list and the home's pinned row must now be empty.
        assertTrue(stamps.getPinFolderList().isEmpty());
        assertEquals(0, childCount(R.id.asus_main_pinned));
    }

    @Test
    public void quickDoorsOpenByTapAndDrag() {
        // The doors are the handles' parent views; a closed door sits left of the screen, at a
        // negative x.
        final View local = (View) mHome.findViewById(R.id.main_quickdoor_local_handle).getParent();
        final View cloud = (View) mHome.findViewById(R.id.main_quickdoor_cloud_handle).getParent();
        assertTrue(local.getX() < 0);

        // a tap on the handle slides the local door open
        View handle = mHome.findViewById(R.id.main_quickdoor_local_handle);
        // A down and an up at the same x count as a tap on the handle.
        touch(handle, MotionEvent.ACTION_DOWN, 10);
        touch(handle, MotionEvent.ACTION_UP, 10);
        waitFor(() -> local.getX() == 0);

        // dragging the cloud door's handle past halfway opens it, and closes the local door
        View cloudHandle = mHome.findViewById(R.id.main_quickdoor_cloud_handle);
        touch(cloudHandle, MotionEvent.ACTION_DOWN, 10);
        // Moves to x 2000, well past the door's halfway point on this screen.
        touch(cloudHandle, MotionEvent.ACTION_MOVE, 2000);
        try {
            // held longer than a tap (the door times the touch by the wall clock)
            Thread.sleep(400);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        touch(cloudHandle, MotionEvent.ACTION_UP, 2000);
        // Opening one door closes the other: cloud at 0, local back off-screen.
        waitFor(() -> cloud.getX() == 0 && local.getX() < 0);

        // the local door's time button opens the time page
        mHome.findViewById(R.id.main_quickdoor_local_button_time).performClick();
        // The time button pushes the times page.
        assertTrue(top() instanceof TimesAlbumSetPage);
    }

    @Test
    public void locationDoorOpensThePlaces() {
        // The location button exists because setUp installed the maps package; it pushes PlacePage
        // and also starts PlaceActivity, which the shadow records as the next started activity.
        mHome.findViewById(R.id.main_quickdoor_local_button_location).performClick();
        assertTrue(top() instanceof PlacePage);
        assertEquals(PlaceActivity.class.getName(),
                shadowOf(mEPhoto).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutDialogShowsNameAndVersion() {
        shadowOf(mEPhoto).clickMenuItem(R.id.about);
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        String name = ((TextView) about.findViewById(R.id.about_app_name)).getText().toString();
        // The title is the app name, " v" and the version name string, joined with no other text.
        assertEquals(mEPhoto.getString(R.string.app_name) + " v"
                + mEPhoto.getString(R.string.app_versionName), name);
    }

    @Test
    public void recentTutorialShowsUntilOk() {
        waitFor(() -> childCount(R.id.asus_main_recent_galleryLayout) == 3);
        // The recent tutorial is shown as a fragment under the tag "FragmentTutorial", which
        // appears only after the strip has loaded.
        waitFor(() -> mEPhoto.getFragmentManager().findFragmentByTag("FragmentTutorial") != null);
        FragmentTutorial tutorial =
                (FragmentTutorial) mEPhoto.getFragmentManager().findFragmentByTag("FragmentTutorial");
        // The recent tutorial's type code is asserted as 11.
        assertEquals(11, tutorial.getTutoType());
        assertTrue(tutorial.getDialog().isShowing());

        tutorial.getDialog().findViewById(R.id.tuto_button).performClick();
        // Idling runs the dismissal the button posts, so the fragment is removed before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tutorial.isAdded());
        // The default of false makes this fail unless the OK press stored the key in that
        // preference file.
        assertTrue(mEPhoto.getSharedPreferences("com.teltario.Ephoto_preferences", 0)
                .getBoolean("PREF_TUTORIAL_RECENT", false));
    }

    @Test
    public void recentSwitchHidesTheStrip() {
        waitFor(() -> childCount(R.id.asus_main_recent_galleryLayout) == 3);
        // A checked RoboMenuItem goes straight to onOptionsItemSelected; the handler toggles it to
        // unchecked, turns recent off in the application and hides the strip.
        RoboMenuItem recent = new RoboMenuItem(R.id.recent_pane);
        recent.setChecked(true);
        mEPhoto.onOptionsItemSelected(recent);

        assertFalse(recent.isChecked());
        assertFalse(mEPhoto.getEPhotoApplication().isShowRecent());
        assertEquals(View.GONE, mHome.findViewById(R.id.asus_main_recent_view).getVisibility());
    }
}
