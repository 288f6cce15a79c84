// The album page's dialogs as EPhoto runs them: the photo wall layout choice is saved and the
// slideshow settings start the slideshow with the chosen transition; group-by opens the clusters.
package com.teltario.ephoto.app;

import static com.teltario.ephoto.app.TestPictures.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;

import com.teltario.ephoto.R;
import com.teltario.ephoto.util.EPhotoUtils;
import com.teltario.ephoto.util.SortByDialogListAdapter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.Color;
import java.io.File;
import java.util.concurrent.Callable;

/**
 * At xxhdpi (3x density) the 360x640 dp portrait screen is 1080x1920 px, which fixes where the
 * dialogs' views fall.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
public class AlbumDialogsTest {
    /**
     * Gives each test a fresh storage root that is deleted afterwards.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private EPhoto mEPhoto;
    private AlbumPage mPage;

    @Before
    public void setUp() throws Exception {
        File root = mFolder.newFolder("storage");
        File camera = new File(root, "DCIM/Camera");
        // Two 64x48 pictures, one solid red and one solid blue, in the Camera folder.
        TestPictures.jpeg(camera, "a.jpg", 64, 48, Color.RED, Color.RED, 3000000000000L);
        TestPictures.jpeg(camera, "b.jpg", 64, 48, Color.BLUE, Color.BLUE, 2900000000000L);
        TestPictures.mediaStore(root);
        // setup() runs the lifecycle through resume. The media path is "/local/all/" followed by
        // the bucket id of the folder's canonical path, which opens the Camera album.
        mEPhoto = Robolectric.buildActivity(EPhoto.class, new Intent(Intent.ACTION_MAIN)
                .putExtra(EPhoto.ACTION_TARGET_STATE, AlbumPage.class.getName())
                .putExtra(AlbumPage.KEY_MEDIA_PATH, "/local/all/"
                        + EPhotoUtils.getBucketId(camera.getCanonicalPath()))).setup().get();
        mPage = (AlbumPage) mEPhoto.getStateManager().getTopState();
        final AlbumDataAdapter items = (AlbumDataAdapter) field(mPage, "mAlbumDataAdapter");
        // Waits until both items are listed and the second is loaded, so the menus act on a full
        // album.
        TestPictures.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return items.size() == 2 && items.get(1) != null;
            }
        });
    }

    /**
     * Fails if the menu item is not handled. Otherwise it idles the main looper so the dialog is
     * shown, then returns the newest dialog.
     */
    private AlertDialog menu(int itemId) {
        assertTrue(shadowOf(mEPhoto).clickMenuItem(itemId));
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void theChosenPhotoWallLayoutIsSaved() throws Exception {
        AlertDialog dialog = menu(R.id.action_display);
        // the fourth row is layout 2 at scale 0; a press and release on it chooses it
        int[] at = new int[2];
        dialog.findViewById(R.id.wall_btn_layout4).getLocationInWindow(at);
        // Touches go to the decor view at window coordinates 5 px inside the button's corner, the
        // same frame getLocationInWindow reports.
        View window = dialog.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        // The up event comes 50 ms after the down at the same point, so it is a press and release.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        SharedPreferences prefs = mEPhoto.getSharedPreferences("photo_wall_setting", 0);
        assertEquals(2, prefs.getInt("layout", 0));
        // The default of -1 makes a missing "scale" key fail here rather than pass as 0.
        assertEquals(0, prefs.getInt("scale", -1));
        // opened again, the dialog marks the saved row
        menu(R.id.action_display);
        // field reads the page's private selection state, set when the dialog opens.
        assertEquals(2, field(mPage, "mDisplaySelect"));
        assertEquals(0, field(mPage, "mScale"));
    }

    @Test
    public void theSlideshowStartsWithTheChosenTransition() throws Exception {
        AlertDialog dialog = menu(R.id.action_slideshow);
        TabHost tabs = (TabHost) dialog.findViewById(android.R.id.tabhost);
        ViewPager pager = (ViewPager) dialog.findViewById(R.id.main_pager);
        // the music tab turns the pager to the music list, and back
        tabs.setCurrentTab(1);
        assertEquals(1, pager.getCurrentItem());
        tabs.setCurrentTab(0);
        assertEquals(0, pager.getCurrentItem());
        // the fourth transition; no music remembered, so row 1 ("none") stays chosen
        SortByDialogListAdapter types = (SortByDialogListAdapter) field(mPage, "mSlideshowTypeAdapter");
        // A null convertView builds a new row for position 3. Clicking it picks that transition in
        // the adapter.
        types.getView(3, null, pager).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The positive button replaces the album page with the slideshow and saves the transition
        // index under "key_sharepref_last_type".
        assertTrue(mEPhoto.getStateManager().getTopState() instanceof SlideshowPage);
        assertEquals(3, mEPhoto.getSharedPreferences("key_sharepref", Context.MODE_PRIVATE)
                .getInt("key_sharepref_last_type", 0));
    }

    @Test
    public void groupByTimeOpensTheTimeGroups() throws Exception {
        AlertDialog dialog = menu(R.id.action_group_by);
        // the rows are albums, then time
        shadowOf(dialog).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        ActivityState top = mEPhoto.getStateManager().getTopState();
        assertTrue(top instanceof AlbumSetPage);
        // The expected path is the album's own media path clustered by time through FilterUtils.
        assertEquals(FilterUtils.newClusterPath(mPage.getData().getString(AlbumPage.KEY_MEDIA_PATH),
                FilterUtils.CLUSTER_BY_TIME), top.getData().getString(AlbumPage.KEY_MEDIA_PATH));
    }
}
