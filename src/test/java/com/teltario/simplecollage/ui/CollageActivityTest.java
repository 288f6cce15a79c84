// A collage of three photos, made wide (4:3), is saved as a JPEG of that ratio under Gallery/Collage; its share
// sends the collage's picture to an app of the device, and the collage stays open.
package com.teltario.simplecollage.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.TestPictures;
import com.teltario.hoststubs.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageActivityTest {

    /** A collage of three photos, made wide. */
    private static CollageActivity wideCollage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE};
        File[] files = new File[3];
        for (int i = 0; i < 3; i++) {
            files[i] = new File(camera, "IMG_" + i + ".jpg");
            Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            photo.eraseColor(colours[i]);
            FileOutputStream out = new FileOutputStream(files[i]);
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        }
        MediaStoreProvider store = Robolectric.buildContentProvider(MediaStoreProvider.class)
                .create(MediaStoreProvider.AUTHORITY).get();
        store.scan(Environment.getExternalStorageDirectory());
        // folder rows come first in the media store, so the pictures' ids are looked up
        long[] ids = new long[3];
        for (int i = 0; i < 3; i++) {
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] {MediaStore.Images.ImageColumns._ID},
                    MediaStore.Images.ImageColumns.DATA + "=?",
                    new String[] {files[i].getCanonicalPath()}, null);
            assertTrue(cursor.moveToFirst());
            ids[i] = cursor.getLong(0);
            cursor.close();
        }

        Intent intent = new Intent(context, CollageActivity.class);
        intent.putExtra(CollageActivity.INTENT_GALLERY, ids);
        CollageActivity activity = Robolectric.buildActivity(CollageActivity.class, intent)
                .setup().get();
        TestPictures.idleWhileLoading(); // the collage is laid out under a "loading" dialog

        activity.findViewById(R.id.wide_ratio_button).performClick();
        TestPictures.idleWhileLoading(); // the collage is laid out under a "loading" dialog
        return activity;
    }

    @Test
    public void startedWithoutPhotosTheCollageCloses() {
        CollageActivity activity = Robolectric.buildActivity(CollageActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), CollageActivity.class)).setup().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wideCollageOfThreeIsSavedAsFourByThreeJpeg() throws Exception {
        wideCollage().onOptionsItemSelected(new RoboMenuItem(R.id.save_to_local));

        File[] saved = new File(Environment.getExternalStorageDirectory(), "Gallery/Collage")
                .listFiles();
        assertNotNull(saved);
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("Collage\\d{14}\\.jpg"));
        Bitmap collage = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(4f / 3f, (float) collage.getWidth() / collage.getHeight(), 0.02f);
    }

    @Test
    public void saveThatCannotWriteShowsNoSavedToast() throws Exception {
        CollageActivity activity = wideCollage();
        File gallery = new File(Environment.getExternalStorageDirectory(), "Gallery");
        gallery.mkdirs();
        assertTrue(new File(gallery, "Collage").createNewFile()); // a file where the folder belongs
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.save_to_local));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheCollagesPictureToAnApp() throws Exception {
        // an app of the device that takes pictures, with the default icon (an adaptive icon, not a bitmap)
        ComponentName app = new ComponentName("com.example.share", "com.example.share.Send");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(app).nonLocalizedLabel = "Send";
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/*");
        packages.addIntentFilterForActivity(app, filter);
        CollageActivity activity = wideCollage();
        // the action bar's menu, as the window makes it
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreateOptionsMenu(menu);
        MenuItem share = menu.findItem(R.id.share);
        activity.onOptionsItemSelected(share);
        for (int i = 0; i < share.getSubMenu().size(); i++) {
            if (share.getSubMenu().getItem(i).getTitle().equals("Send")) {
                activity.onOptionsItemSelected(share.getSubMenu().getItem(i));
            }
        }
        // the host's scanner answers with the saved picture's row, which the share sends
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(app, sent.getComponent());
        Cursor row = activity.getContentResolver().query(
                sent.<Uri>getParcelableExtra(Intent.EXTRA_STREAM), null, null, null, null);
        assertTrue(row.moveToFirst());
        File file = new File(row.getString(row.getColumnIndex(MediaStore.MediaColumns.DATA)));
        row.close();
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Gallery/share"), file.getParentFile());
        assertNotNull(BitmapFactory.decodeFile(file.getPath()));
        // the window rebuilds the menu, whose share record takes the app's icon; the collage stays open
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
    }
}
