// The other version's collage, started by name on two photos: a colour for the background, a swap
// of the two photos through a photo's popup, then Save writes the collage under Gallery/Collage.
package com.teltario.ephoto.collage.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.CompleteAndShareActivity;
import com.teltario.ephoto.app.TestPictures;
import com.teltario.ephoto.photoeditor.BitmapUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.io.File;
import java.time.Duration;

/**
 * Native graphics mode gives bitmaps real pixels, which the centre-colour checks after the swap
 * rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void colourSwapAndSave() throws Exception {
        // Routes the media store to the temporary folder. The two photos are 400 by 300, one red
        // and one blue, so a block's centre colour shows which photo it holds.
        TestPictures.mediaStore(folder.getRoot());
        String[] paths = new String[2];
        for (int i = 0; i < 2; i++) {
            Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            photo.eraseColor(i == 0 ? Color.RED : Color.BLUE);
            paths[i] = new File(folder.getRoot(), "IMG_" + i + ".jpg").getPath();
            BitmapUtils.saveBitmap(photo, new File(paths[i]));
        }
        CollageActivity activity = Robolectric.buildActivity(CollageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CollageActivity.class)
                        .putExtra("CollageStringPathArray", paths)).setup().get();
        TestPictures.idleWhileLoading(); // the collage is laid out under a "loading" dialog

        activity.findViewById(R.id.background).performClick();
        // Advances the main looper clock by 100 ms before the colour list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ViewGroup colours = (ViewGroup) ((ViewGroup) activity
                .findViewById(R.id.select_template_scrollview)).getChildAt(0);
        // The view with id 1 inside child 1 of the colour strip is the swatch that turns the
        // background black, as the assert confirms.
        colours.getChildAt(1).findViewById(1).performClick();
        assertEquals(Color.BLACK,
                ((ColorDrawable) activity.findViewById(R.id.bk_color_layout).getBackground()).getColor());

        ViewGroup blocks = (ViewGroup) activity.findViewById(R.id.block_container);
        // Inside each block's image container, the image view's id equals the block index: 0 in
        // the first block and 1 in the second.
        ImageView first = (ImageView) blocks.getChildAt(0).findViewById(R.id.image_container)
                .findViewById(0);
        ImageView second = (ImageView) blocks.getChildAt(1).findViewById(R.id.image_container)
                .findViewById(1);
        tap(first);
        // Item 1 of the photo's popup starts a swap. The collage_mode view stays visible until the
        // second photo is tapped.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(1); // swap
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.collage_mode).getVisibility());
        tap(second);
        // After the swap the first block shows the blue photo and the second the red one. The
        // tolerance of 8 allows for colour shifts from JPEG compression.
        assertEquals(255, Color.blue(centre(first)), 8);
        assertEquals(255, Color.red(centre(second)), 8);
        assertEquals(View.GONE, activity.findViewById(R.id.collage_mode).getVisibility());

        // Save must leave exactly one file under Gallery/Collage on external storage and then
        // start the share screen.
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        String[] saved = new File(Environment.getExternalStorageDirectory(), "Gallery/Collage").list();
        assertEquals(1, saved.length);
        assertEquals(CompleteAndShareActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closingTheOlderShareScreenKeepsTheNewerOnesPicture() throws Exception {
        // Each share screen loads its own saved picture. Destroying the older screen must leave
        // the bitmap shown by the newer one unrecycled.
        ActivityController<?>[] screens = new ActivityController<?>[2];
        for (int i = 0; i < 2; i++) { // two saves, two share screens
            File saved = new File(folder.getRoot(), "Collage_" + i + ".jpg");
            BitmapUtils.saveBitmap(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888), saved);
            screens[i] = Robolectric.buildActivity(CompleteAndShareActivity.class, new Intent(
                    RuntimeEnvironment.getApplication(), CompleteAndShareActivity.class)
                    .putExtra("extra_image_uri", Uri.fromFile(saved).toString())).setup();
            shadowOf(Looper.getMainLooper()).idle();
        }
        screens[0].pause().stop().destroy();
        ImageView newer = (ImageView) screens[1].get().findViewById(R.id.mapquest_complete_photo);
        assertFalse(((BitmapDrawable) newer.getDrawable()).getBitmap().isRecycled());
    }

    private static int centre(ImageView image) {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Samples the pixel at (width / 2, height / 2); for a 400 by 300 bitmap that is (200,
        // 150).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static void tap(View view) {
        // Both events share down time t and the point (20, 20), and the up event comes 50 ms
        // later, so the view sees a short tap. The idle then runs whatever the tap posted.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 20, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
