package com.teltario.ephoto.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.app.EPhotoAppImpl;
import com.teltario.ephoto.app.TestPictures;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.provider.EPhotoStampManager;
import com.teltario.hoststubs.MediaStoreProvider;
import com.teltario.ephoto.photoeditor.actions.NegativeAction;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

/**
 * Negative on a photo, then Save: a new JPEG beside the original, handed back as the result; opened
 * from the favourite or a tag album, the new photo is marked the same way.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PhotoEditorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static View find(View view, Class<?> type, CharSequence text) {
        if (type.isInstance(view) && (text == null || text.equals(((Button) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void waitUntil(View view, boolean enabled) throws InterruptedException {
        for (int i = 0; i < 200 && view.isEnabled() != enabled; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void savesTheEditedPhotoBesideTheOriginal() throws Exception {
        File original = new File(folder.getRoot(), "IMG_1.jpg");
        int[] pix = new int[40 * 30];
        java.util.Arrays.fill(pix, Color.rgb(200, 120, 40));
        assertTrue(BitmapUtils.saveBitmap(
                Bitmap.createBitmap(pix, 40, 30, Bitmap.Config.ARGB_8888), original));
        Intent intent = new Intent(Intent.ACTION_EDIT)
                .setDataAndType(Uri.fromFile(original), "image/jpeg")
                .putExtra("sourcepath", original.getPath());
        PhotoEditor editor = Robolectric.buildActivity(PhotoEditor.class, intent).setup().get();
        View root = editor.getWindow().getDecorView();
        Button save = (Button) find(root, Button.class, editor.getString(R.string.save));

        ((NegativeAction) find(root, NegativeAction.class, null))
                .findViewById(R.id.effect_button).performClick();
        waitUntil(save, true);
        save.performClick();
        for (int i = 0; i < 200 && !editor.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        File saved = new File(shadowOf(editor).getResultIntent().getData().getPath());
        assertEquals(original.getParentFile(), saved.getParentFile());
        assertTrue(saved.getName().startsWith("IMG_1_") && saved.length() > 0);
        assertEquals(2, folder.getRoot().list().length);
    }

    @Test
    @Config(application = EPhotoAppImpl.class)
    public void photoEditedFromATagAlbumKeepsFavouriteAndTag() throws Exception {
        TestPictures.newProcess();
        File root = folder.newFolder("storage").getCanonicalFile();
        File trip = new File(root, "Pictures/Trip");
        trip.mkdirs();
        File original = new File(trip, "IMG_2.jpg");
        int[] pix = new int[40 * 30];
        java.util.Arrays.fill(pix, Color.rgb(30, 160, 90));
        assertTrue(BitmapUtils.saveBitmap(
                Bitmap.createBitmap(pix, 40, 30, Bitmap.Config.ARGB_8888), original));
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStoreProvider.AUTHORITY;
        info.name = MediaStoreProvider.class.getName();
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(info).get().scan(root);

        // as the album page starts it from the favourite/tag album
        Intent intent = new Intent(Intent.ACTION_EDIT)
                .setDataAndType(ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId(original)),
                        "image/jpeg")
                .putExtra("sourcepath", original.getPath())
                .putExtra("favorite", true)
                .putExtra("tag", "Trip");
        PhotoEditor editor = Robolectric.buildActivity(PhotoEditor.class, intent).setup().get();
        View decor = editor.getWindow().getDecorView();
        Button save = (Button) find(decor, Button.class, editor.getString(R.string.save));
        ((NegativeAction) find(decor, NegativeAction.class, null))
                .findViewById(R.id.effect_button).performClick();
        waitUntil(save, true);
        save.performClick();
        for (int i = 0; i < 200 && !editor.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        File saved = new File(shadowOf(editor).getResultIntent().getData().getPath());
        Path path = Path.fromString("/local/image/item/" + imageId(saved));
        EPhotoStampManager manager = ((EPhotoApp) editor.getApplication()).getEPhotoStampManager();
        assertTrue(manager.isFavorite(path));
        assertEquals(Arrays.asList("Trip"), manager.getTagNameListByImageId(path));
    }

    private static long imageId(File file) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {"_id"}, "_data=?",
                new String[] {file.getAbsolutePath()}, null);
        try {
            assertTrue(file + " is not in the media store", c.moveToFirst());
            return c.getLong(0);
        } finally {
            c.close();
        }
    }
}
