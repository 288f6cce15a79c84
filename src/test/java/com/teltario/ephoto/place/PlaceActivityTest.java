// The place map (PlaceActivity with PlaceFragment) over photos with GPS positions in Taipei (two) and
// Tokyo (one) and one photo without a position: two groups at the first, low zoom; a tap on the
// Taipei group opens AlbumPage on "/place/<zoom>/<ids>", whose items are those two photos; dropping
// the ungeotagged photo on the map in edit-location mode writes that spot into the media store.
package com.teltario.ephoto.place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.DragEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.ViewConfiguration;
import android.widget.PopupMenu;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.teltario.ephoto.R;
import com.teltario.ephoto.app.AlbumPage;
import com.teltario.ephoto.app.EPhoto;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.app.PlaceActivity;
import com.teltario.ephoto.app.TestPictures;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.place.fragment.ImageItemGroup;
import com.teltario.ephoto.place.fragment.ImageOverlay;
import com.teltario.ephoto.place.fragment.ThumbnailLoaderHandler;
import com.teltario.ephoto.place.fragment.UngeotaggedListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * Each test starts from four JPEGs in a temporary Pictures folder and a PlaceActivity whose
 * ImageOverlay already holds at least one group. Helpers build the photos, poll for conditions
 * that other threads make true, and craft drag events.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaceActivityTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private PlaceActivity mActivity;
    private MapView mMapView;
    /**
     * The map's ImageOverlay, picked from its overlays in setUp; the tests read groups from it.
     */
    private ImageOverlay mOverlay;

    /** EXIF's degrees/minutes/seconds rationals, e.g. 25.5 gives "25/1,30/1,0/1000". */
    private static String dms(double degrees) {
        // The sign is dropped here and goes into the N/S or E/W reference tags instead. 25.0340
        // gives d = 25, m = (int) 2.04 = 2 and s = round(0.04 × 60 × 1000) = 2400, so
        // "25/1,2/1,2400/1000".
        degrees = Math.abs(degrees);
        int d = (int) degrees;
        int m = (int) ((degrees - d) * 60);
        long s = Math.round(((degrees - d) * 60 - m) * 60 * 1000);
        return d + "/1," + m + "/1," + s + "/1000";
    }

    private static void jpeg(File dir, String name, double latitude, double longitude)
            throws Exception {
        // An 8×6 JPEG stamped with the current time; a NaN latitude skips all GPS tags, which is
        // how the photo without a position is made.
        File file = TestPictures.jpeg(dir, name, 8, 6, System.currentTimeMillis());
        if (!Double.isNaN(latitude)) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, dms(latitude));
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitude < 0 ? "S" : "N");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, dms(longitude));
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitude < 0 ? "W" : "E");
            exif.saveAttributes();
        }
    }

    /**
     * Polls the condition, running main-looper tasks and sleeping 10 ms between checks so
     * background work can finish, and fails the test after about 10 seconds.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Two photos a few kilometres apart in Taipei, one in Tokyo and one without position. They
        // are written and scanned before the activity is built, so its first load can find them.
        File root = mFolder.newFolder("Pictures");
        jpeg(root, "taipei101.jpg", 25.0340, 121.5645);
        jpeg(root, "taipeistation.jpg", 25.0478, 121.5170);
        jpeg(root, "tokyo.jpg", 35.6812, 139.7671);
        jpeg(root, "nowhere.jpg", Double.NaN, 0);
        TestPictures.scan(root);

        mActivity = Robolectric.buildActivity(PlaceActivity.class).setup().get();
        mMapView = (MapView) mActivity.findViewById(R.id.mapview);
        for (Overlay overlay : mMapView.getOverlays()) {
            if (overlay instanceof ImageOverlay) mOverlay = (ImageOverlay) overlay;
        }
        // Groups may arrive after setup() returns, so setUp blocks until the overlay has any.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mOverlay.size() > 0;
            }
        });
    }

    private ImageItemGroup taipeiGroup() {
        for (int i = 0; i < mOverlay.size(); i++) {
            // Only the Taipei group holds two photos; Tokyo's holds one and the unplaced photo is
            // in no group, so null means the two Taipei photos were split.
            if (mOverlay.getItem(i).getGroupCount() == 2) return mOverlay.getItem(i);
        }
        return null;
    }

    /**
     * Looks up a media-store row's display name by _id, or null if no row matches; the cursor is
     * closed in every case.
     */
    private String nameOf(long id) {
        Cursor c = mActivity.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {"_display_name"},
                "_id=?", new String[] {String.valueOf(id)}, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    @Test
    public void lowZoomShowsOneGroupPerCity() {
        // At a zoom of 6 or less the Taipei photos fall into one group, giving two groups in all,
        // and the no-geotagged-image notice stays hidden.
        assertTrue("zoom " + mMapView.getZoomLevel(), mMapView.getZoomLevel() <= 6);
        assertEquals(2, mOverlay.size());
        assertNotNull(taipeiGroup());
        assertEquals(View.GONE, mActivity.findViewById(R.id.no_geotagged_image).getVisibility());
    }

    @Test
    public void tapOnGroupOpensItsAlbum() throws Exception {
        ImageItemGroup group = taipeiGroup();
        // Projects the group's geographic point to screen pixels so the tap lands on its marker,
        // two pixels above that point.
        Point at = mMapView.getProjection().toPixels(group.getPoint(), null);
        long now = SystemClock.uptimeMillis();
        mMapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y - 2, 0));
        mMapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y - 2, 0));
        // Advances the main looper's clock past the double-tap timeout, so any delayed single-tap
        // handling runs before the started intent is checked.
        shadowOf(Looper.getMainLooper()).idleFor(
                Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));

        Intent intent = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(EPhoto.class.getName(), intent.getComponent().getClassName());
        assertEquals(AlbumPage.class.getName(), intent.getStringExtra("action_target_state"));
        String path = intent.getStringExtra("media-path");
        // The album path names the current zoom level and the two photo ids, separated by a comma.
        assertTrue(path, path.matches("/place/" + mMapView.getZoomLevel() + "/\\d+,\\d+"));

        // The same path resolves through the data manager to a media set, which is reloaded before
        // its items are read.
        MediaSet album = ((EPhotoApp) mActivity.getApplication()).getDataManager().getMediaSet(path);
        album.reload();
        ArrayList<String> names = new ArrayList<String>();
        for (MediaItem item : album.getMediaItem(0, 10)) names.add(item.getName());
        Collections.sort(names);
        // Item names come without the .jpg extension, and sorting makes the check independent of
        // the album's order.
        assertEquals("[taipei101, taipeistation]", names.toString());
    }

    /**
     * Of all declared obtain methods, the one with the most parameters is used. Its first int is
     * the action and any later int 0, the first two floats are x and y and later ones 0, and
     * booleans are false. ClipData and ClipDescription come from data, and any other type stays
     * null.
     */
    private static DragEvent dragEvent(int action, float x, float y, ClipData data) throws Exception {
        // DragEvent.obtain is hidden: fill its arguments by type
        Method obtain = null;
        for (Method m : DragEvent.class.getDeclaredMethods()) {
            if (m.getName().equals("obtain") && (obtain == null
                    || m.getParameterTypes().length > obtain.getParameterTypes().length)) {
                obtain = m;
            }
        }
        Class<?>[] types = obtain.getParameterTypes();
        Object[] args = new Object[types.length];
        int floats = 0;
        boolean actionSet = false;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == int.class) {
                args[i] = actionSet ? 0 : action;
                actionSet = true;
            } else if (types[i] == float.class) {
                args[i] = floats == 0 ? x : floats == 1 ? y : 0f;
                floats++;
            } else if (types[i] == boolean.class) {
                args[i] = false;
            } else if (types[i] == ClipData.class) {
                args[i] = data;
            } else if (types[i] == ClipDescription.class) {
                args[i] = data.getDescription();
            }
        }
        obtain.setAccessible(true);
        return (DragEvent) obtain.invoke(null, args);
    }

    @Test
    public void droppingUngeotaggedPhotoOnMapGeotagsIt() throws Exception {
        // A PopupMenu only supplies an empty Menu, into which the activity puts its options as it
        // would for the options panel.
        Menu menu = new PopupMenu(mActivity, mMapView).getMenu();
        mActivity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertTrue(menu.performIdentifierAction(R.id.edit_location, 0));
        final UngeotaggedListView list =
                (UngeotaggedListView) mActivity.findViewById(R.id.ungeotagged_list_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The list's adapter is filled after a load, so wait until it holds exactly the one
        // unplaced photo.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }
        });
        long id = list.getAdapter().getItemId(0);
        assertEquals("nowhere.jpg", nameOf(id));

        // drop it on Kyoto
        Point at = mMapView.getProjection().toPixels(new GeoPoint(35011600, 135768100), null);
        // The drop point was projected from 35011600 and 135768100 microdegrees, i.e. 35.0116 and
        // 135.7681. The drag carries the photo's media-store content URI as a text/uri-list clip.
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        ClipData data = new ClipData(new ClipDescription("An Image URI",
                new String[] {ClipDescription.MIMETYPE_TEXT_URILIST}), new ClipData.Item(uri));
        // A view receives the rest of a drag only after it has seen ACTION_DRAG_STARTED, so that
        // event is sent before the drop.
        mMapView.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_STARTED, 0, 0, data));
        mMapView.dispatchDragEvent(dragEvent(DragEvent.ACTION_DROP, at.x, at.y, data));

        // The row is read right after the drop with no wait, so the drop must already have written
        // the location.
        Cursor c = mActivity.getContentResolver().query(uri,
                new String[] {"latitude", "longitude"}, null, null, null);
        try {
            assertTrue(c.moveToFirst());
            // one pixel is about 0.1 degree at this zoom
            assertEquals(35.01, c.getDouble(0), 0.3);
            assertEquals(135.77, c.getDouble(1), 0.3);
        } finally {
            c.close();
        }
        // the reloaded map now has it in a group, and the list is empty
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                int n = 0;
                for (int i = 0; i < mOverlay.size(); i++) n += mOverlay.getItem(i).getGroupCount();
                // All four photos are then grouped on the map, and the unplaced list is empty.
                return n == 4 && list.getAdapter().getCount() == 0;
            }
        });
    }

    @Test
    public void squarePhotoThumbnailIsNotRecycled() throws Exception {
        // An 8×8 photo in its own folder, scanned into the media store to get an id, whose mini
        // thumbnail is then fetched to learn its side.
        File square = TestPictures.jpeg(mFolder.newFolder("Square"), "square.jpg", 8, 8,
                System.currentTimeMillis());
        TestPictures.scan(square.getParentFile());
        final long id = ContentUris.parseId(TestPictures.imageUri(mActivity, square));
        Bitmap thumb = MediaStore.Images.Thumbnails.getThumbnail(mActivity.getContentResolver(),
                id, MediaStore.Images.Thumbnails.MINI_KIND, null);
        // a crop size equal to the square thumbnail's side keeps the thumbnail's own bitmap
        class Loader extends ThumbnailLoaderHandler {
            Loader(int size) {
                super(Looper.getMainLooper(), mActivity, size);
            }
            /**
             * The message hooks answer with the fixed id and an empty body; the test sends no
             * messages and calls createThumbnailDrawable through load().
             */
            public long getImageId(Message msg) {
                return id;
            }
            public void setupThumbnailDrawable(Drawable drawable, Message msg) {
            }
            Drawable load() {
                return createThumbnailDrawable(id);
            }
        }
        // The crop size equals the thumbnail's width, and the drawable's bitmap must still be
        // usable afterwards.
        BitmapDrawable drawable = (BitmapDrawable) new Loader(thumb.getWidth()).load();
        assertFalse(drawable.getBitmap().isRecycled());
    }
}
