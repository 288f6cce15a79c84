/*
 * Drives PhotoEditor as an activity. Each test writes a JPEG into a temporary folder, starts the
 * editor with an ACTION_EDIT intent carrying its path as "sourcepath", and taps effects found by
 * walking the view tree. It then waits for Save to be enabled and for the editor to finish. The
 * saved file is read back from the result intent's data, and its location, pixels or stamp records
 * are checked.
 */
package com.teltario.ephoto.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.app.EPhotoAppImpl;
import com.teltario.ephoto.app.TestPictures;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.provider.EPhotoStampManager;
import com.teltario.ephoto.photoeditor.actions.BlurCenterAction;
import com.teltario.ephoto.photoeditor.actions.MosaicCenterAction;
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
 * from the favourite or a tag album, the new photo is marked the same way. A doodle back from the
 * painter saves alone; partial mosaic and blur apply to their region and save.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PhotoEditorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Depth-first, parent before children: returns the first view of the given type, and when text
     * is given, only a Button whose text equals it; the cast means text may only be passed
     * together with the Button type.
     */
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

    /** A 40 x 30 photo of one colour at name in dir. */
    private static File photo(File dir, String name, int color) {
        File file = new File(dir, name);
        // Every pixel of the 40 x 30 photo gets the one colour; the save must succeed for the test
        // to continue.
        int[] pix = new int[40 * 30];
        java.util.Arrays.fill(pix, color);
        assertTrue(BitmapUtils.saveBitmap(
                Bitmap.createBitmap(pix, 40, 30, Bitmap.Config.ARGB_8888), file));
        return file;
    }

    /** Starts the editor on intent, applies Negative, then Save, and runs it until it finishes. */
    private static PhotoEditor saveNegative(Intent intent) throws InterruptedException {
        // Starts the editor, then clicks the effect button inside the NegativeAction view found in
        // the tree.
        PhotoEditor editor = Robolectric.buildActivity(PhotoEditor.class, intent).setup().get();
        View root = editor.getWindow().getDecorView();
        ((NegativeAction) find(root, NegativeAction.class, null))
                .findViewById(R.id.effect_button).performClick();
        return save(editor);
    }

    /** Save once it is enabled, run until the editor finishes. */
    private static PhotoEditor save(PhotoEditor editor) throws InterruptedException {
        // Save is found by its visible string, matched through find's text test.
        Button save = (Button) find(editor.getWindow().getDecorView(), Button.class,
                editor.getString(R.string.save));
        // Up to 200 passes of 20 ms, about 4 seconds, each running posted main-looper work so the
        // render's result reaches the button.
        for (int i = 0; i < 200 && !save.isEnabled(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(save.isEnabled());
        save.performClick();
        // The same polling after the click, until the editor finishes; the caller checks the
        // result.
        for (int i = 0; i < 200 && !editor.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return editor;
    }

    @Test
    public void savesTheEditedPhotoBesideTheOriginal() throws Exception {
        File original = photo(folder.getRoot(), "IMG_1.jpg", Color.rgb(200, 120, 40));
        PhotoEditor editor = saveNegative(new Intent(Intent.ACTION_EDIT)
                .setDataAndType(Uri.fromFile(original), "image/jpeg")
                .putExtra("sourcepath", original.getPath()));

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        File saved = new File(shadowOf(editor).getResultIntent().getData().getPath());
        // The saved file sits in the original's folder with a name starting "IMG_1_", and the
        // folder holds two files, so the original was kept.
        assertEquals(original.getParentFile(), saved.getParentFile());
        assertTrue(saved.getName().startsWith("IMG_1_") && saved.length() > 0);
        assertEquals(2, folder.getRoot().list().length);
    }

    @Test
    @Config(application = EPhotoAppImpl.class)
    public void photoEditedFromATagAlbumKeepsFavouriteAndTag() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The canonical path keeps file paths consistent with what the media scan records.
        File root = folder.newFolder("storage").getCanonicalFile();
        File trip = new File(root, "Pictures/Trip");
        trip.mkdirs();
        File original = photo(trip, "IMG_2.jpg", Color.rgb(30, 160, 90));
        // Indexes the storage tree so both the original and the saved file have MediaStore ids.
        TestPictures.mediaStore(root);

        // as the album page starts it from the favourite/tag album
        PhotoEditor editor = saveNegative(new Intent(Intent.ACTION_EDIT)
                .setDataAndType(TestPictures.imageUri(context, original), "image/jpeg")
                .putExtra("sourcepath", original.getPath())
                .putExtra("favorite", true)
                .putExtra("tag", "Trip"));

        File saved = new File(shadowOf(editor).getResultIntent().getData().getPath());
        // The saved file's MediaStore id gives the local item path that the stamp manager keys
        // favourites and tags by.
        Path path = Path.fromString("/local/image/item/"
                + ContentUris.parseId(TestPictures.imageUri(context, saved)));
        EPhotoStampManager manager = ((EPhotoApp) editor.getApplication()).getEPhotoStampManager();
        // The favourite and tag extras passed to the editor are applied to the new photo.
        assertTrue(manager.isFavorite(path));
        assertEquals(Arrays.asList("Trip"), manager.getTagNameListByImageId(path));
    }

    @Test
    @Config(application = EPhotoAppImpl.class)
    public void doodleBackFromThePainterIsSavedOnItsOwn() throws Exception {
        File original = photo(folder.getRoot(), "IMG_3.jpg", Color.WHITE);
        Bitmap doodle = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // A blue bitmap is set on the application before the editor starts, the way the painter
        // hands back a doodle.
        doodle.eraseColor(Color.BLUE);
        // as the painter's done hands the picture back
        ((EPhotoApp) RuntimeEnvironment.getApplication()).setPhotoEditorBitmap(doodle);
        // No effect is tapped; Save alone writes the doodle.
        PhotoEditor editor = save(Robolectric.buildActivity(PhotoEditor.class, new Intent(
                Intent.ACTION_EDIT).setDataAndType(Uri.fromFile(original), "image/jpeg")
                .putExtra("sourcepath", original.getPath())).setup().get());

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(
                shadowOf(editor).getResultIntent().getData().getPath());
        // A tolerance of 40 allows for JPEG loss: the centre is blue, not the white of the
        // original.
        assertEquals(255, Color.blue(saved.getPixel(20, 15)), 40);
        assertEquals(0, Color.red(saved.getPixel(20, 15)), 40);
    }

    @Test
    public void partialMosaicAndBlurOfARegionAreSaved() throws Exception {
        Class<?>[] effects = {MosaicCenterAction.class, BlurCenterAction.class};
        // Each effect is paired with the region button at the same index.
        int[] regionButtons = {R.id.select_mosaic_button_2, R.id.select_blur_button_2};
        for (int e = 0; e < 2; e++) {
            // one-pixel black and white checks, which both effects smooth out
            int[] pix = new int[80 * 60];
            for (int i = 0; i < pix.length; i++) {
                // With x = i % 80 and y = i / 80, a pixel is black when x + y is even, e.g. i = 0
                // is black, i = 1 white, and i = 80 (x 0, y 1) white.
                pix[i] = (i % 80 + i / 80) % 2 == 0 ? Color.BLACK : Color.WHITE;
            }
            File original = new File(folder.getRoot(), "IMG_" + e + ".jpg");
            BitmapUtils.saveBitmap(Bitmap.createBitmap(pix, 80, 60, Bitmap.Config.ARGB_8888), original);
            PhotoEditor editor = Robolectric.buildActivity(PhotoEditor.class, new Intent(
                    Intent.ACTION_EDIT).setDataAndType(Uri.fromFile(original), "image/jpeg")
                    .putExtra("sourcepath", original.getPath())).setup().get();
            View root = editor.getWindow().getDecorView();
            // Taps the effect, picks its region option, then confirms with OK before saving.
            find(root, effects[e], null).findViewById(R.id.effect_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            root.findViewById(regionButtons[e]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            find(root, Button.class, editor.getString(android.R.string.ok)).performClick();
            save(editor);

            assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
            Bitmap saved = BitmapFactory.decodeFile(
                    shadowOf(editor).getResultIntent().getData().getPath());
            // grey inside the centred region, the checks kept outside it
            assertEquals(120, Color.red(saved.getPixel(40, 30)), 30);
            assertEquals(0, Color.red(saved.getPixel(40, 2)), 30);
        }
    }
}
