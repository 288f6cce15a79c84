// FlipActivity starts on an album: its first page shows the album's name, the next one the album's
// photos in bricks, and a tap on a photo opens it in EPhoto's PhotoPage.
package com.teltario.ephoto.flip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhoto;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.app.PhotoPage;
import com.teltario.ephoto.app.SlideshowPage;
import com.teltario.ephoto.app.TestPictures;
import com.teltario.ephoto.data.DataManager;
import com.teltario.ephoto.data.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Native graphics mode gives real bitmaps, so Bitmap.compress in the first test writes actual JPEG
 * bytes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlipActivityTest {

    @Test
    public void startsOnAnAlbumAndATapOpensThePhoto() throws Exception {
        // Each test starts from fresh process state; here three 64x48 JPEGs, each filled with a
        // different colour, are written to Pictures/Trip and scanned into the media store.
        TestPictures.newProcess();
        File trip = new File(Environment.getExternalStorageDirectory(), "Pictures/Trip");
        trip.mkdirs();
        for (int i = 0; i < 3; i++) {
            Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.rgb(80 * i, 100, 200));
            FileOutputStream out = new FileOutputStream(new File(trip, "IMG_" + i + ".jpg"));
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        }
        TestPictures.scan(Environment.getExternalStorageDirectory());
        // Takes the first image id the query returns; all three images lie in the Trip folder, so
        // any of them leads to the same album.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.ImageColumns._ID}, null, null, null);
        assertTrue(cursor.moveToFirst());
        long id = cursor.getLong(0);
        cursor.close();
        DataManager dm = ((EPhotoApp) RuntimeEnvironment.getApplication()).getDataManager();
        // The image's content URI becomes a data path and then the default set that holds it, the
        // Trip album.
        Path album = dm.getDefaultSetOf(dm.findPathByUri(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlipActivity.class)
                .putExtra("media-path", album.toString()).putExtra("from-album", true);
        // setup() takes the activity through create, start and resume, so its pages exist before
        // the view tree is searched.
        FlipActivity activity = Robolectric.buildActivity(FlipActivity.class, intent).setup().get();

        View dispatcher = activity.findViewById(R.id.framedispatcher);
        ArrayList<View> names = new ArrayList<View>();
        // flip_frame_start_text occurs twice in the tree, and the first one shows the album name
        // Trip.
        collect((ViewGroup) dispatcher, R.id.flip_frame_start_text, names);
        assertEquals(2, names.size());
        assertEquals("Trip", ((TextView) names.get(0)).getText().toString());
        ArrayList<View> posts = new ArrayList<View>();
        // One iv_photo01 view per photo, 3 in all, across the brick pages.
        collect((ViewGroup) dispatcher, R.id.iv_photo01, posts);
        assertEquals(3, posts.size());

        ((View) posts.get(1).getParent()).performClick();
        // The photo page is started for a result; its intent targets EPhoto with PhotoPage as the
        // state, the album as the set path and a local image item path.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(EPhoto.class.getName(), started.getComponent().getClassName());
        assertEquals(PhotoPage.class.getName(), started.getStringExtra("action_target_state"));
        assertEquals(album.toString(), started.getStringExtra("media-set-path"));
        assertTrue(started.getStringExtra("media-item-path").startsWith("/local/image/item/"));
    }

    @Test
    public void aRememberedMusicWithoutATitleIsLeftOutAndStartPlaysNone() throws Exception {
        TestPictures.newProcess();
        File trip = new File(Environment.getExternalStorageDirectory(), "Pictures/Trip");
        // One picture, a provider under untitled.music whose row has no title column, and a
        // last-music URI in key_sharepref that points at it.
        TestPictures.jpeg(trip, "IMG_0.jpg", 64, 48, 1000000000000L);
        TestPictures.scan(Environment.getExternalStorageDirectory());
        DataManager dm = ((EPhotoApp) RuntimeEnvironment.getApplication()).getDataManager();
        Path album = dm.getDefaultSetOf(TestPictures.localItems(dm, 1)[0]);
        Robolectric.setupContentProvider(UntitledMusic.class, "untitled.music");
        RuntimeEnvironment.getApplication().getSharedPreferences("key_sharepref", 0).edit()
                .putString("key_sharepref_last_music", "content://untitled.music/1").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlipActivity.class)
                .putExtra("media-path", album.toString()).putExtra("from-album", true);
        FlipActivity activity = Robolectric.buildActivity(FlipActivity.class, intent).setup().get();

        // The slideshow action opens the music dialog, and its positive button accepts the
        // preselected row.
        shadowOf(activity).clickMenuItem(R.id.action_slideshow);
        // only "choose" and "none" are listed; the preselected row 1 is "none"
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE)
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SlideshowPage.class.getName(), started.getStringExtra("action_target_state"));
        // No music string reaches the slideshow, and the remembered URI is gone from the
        // preferences.
        assertNull(started.getStringExtra("key_music_string"));
        assertNull(activity.getSharedPreferences("key_sharepref", 0)
                .getString("key_sharepref_last_music", null));
    }

    @Test
    public void afterTheAlbumChangesTouchesWaitForTheNewSurface() throws Exception {
        TestPictures.newProcess();
        File trip = new File(Environment.getExternalStorageDirectory(), "Pictures/Trip");
        TestPictures.jpeg(trip, "IMG_0.jpg", 64, 48, 1000000000000L);
        TestPictures.scan(Environment.getExternalStorageDirectory());
        DataManager dm = ((EPhotoApp) RuntimeEnvironment.getApplication()).getDataManager();
        Path album = dm.getDefaultSetOf(TestPictures.localItems(dm, 1)[0]);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlipActivity.class)
                .putExtra("media-path", album.toString()).putExtra("from-album", true);
        // The controller is kept so the activity can be paused and resumed later on the same
        // instance.
        ActivityController<FlipActivity> controller =
                Robolectric.buildActivity(FlipActivity.class, intent).setup();
        FrameDispatcher dispatcher =
                (FrameDispatcher) controller.get().findViewById(R.id.framedispatcher);
        // what the renderer reports once the first GL surface exists
        dispatcher.startSurface();
        shadowOf(Looper.getMainLooper()).idle();

        // back with one photo more: the pages are built again on a new GL surface
        TestPictures.jpeg(trip, "IMG_1.jpg", 64, 48, 1000000001000L);
        TestPictures.scan(Environment.getExternalStorageDirectory());
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        // A down event at (300, 800) after the rebuild; onInterceptTouchEvent returning true means
        // the dispatcher keeps the touch instead of passing it to the pages.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 800, 0);
        assertTrue(dispatcher.onInterceptTouchEvent(down));
    }

    /** Has the row but no "title" column. */
    public static class UntitledMusic extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Returns the same one-row cursor for any URI and ignores projection, selection and order,
         * so the only column ever offered is _display_name.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection,
                String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_display_name"});
            cursor.addRow(new Object[] {"song.mp3"});
            return cursor;
        }
        /**
         * Reports audio/mpeg for any URI.
         */
        @Override public String getType(Uri uri) { return "audio/mpeg"; }
        /**
         * Insert, delete and update change nothing and report no row.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Depth-first walk of the whole tree under group in child order, adding every view whose id
     * matches; it recurses into matching groups as well, so nested views with the same id are all
     * collected.
     */
    private static void collect(ViewGroup group, int id, ArrayList<View> found) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getId() == id) found.add(child);
            if (child instanceof ViewGroup) collect((ViewGroup) child, id, found);
        }
    }
}
