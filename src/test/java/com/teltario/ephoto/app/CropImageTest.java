// CropImage: the part of the picture inside the frame comes back to the caller, scaled to the
// asked output size.
package com.teltario.ephoto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.teltario.ephoto.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Runs under Robolectric with a plain Application in place of the manifest's application class,
 * and with native graphics, so decoded and cropped bitmaps hold real pixel values that getPixel
 * can read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void cropReturnsTheFramedPart() throws Exception {
        File root = mFolder.newFolder("storage");
        // Left half red, right half blue.
        File picture = TestPictures.jpeg(new File(root, "Pictures"), "p.jpg", 100, 60,
                java.awt.Color.RED, java.awt.Color.BLUE, 1000000000000L);
        TestPictures.mediaStore(root);

        // Asks for a square frame (aspectX and aspectY both 1) and a 20 by 20 result; return-data
        // makes the result carry the bitmap itself, read below as the "data" extra.
        Intent intent = new Intent(CropImage.ACTION_CROP)
                .setDataAndType(TestPictures.imageUri(RuntimeEnvironment.getApplication(),
                        picture), "image/*")
                .setClass(RuntimeEnvironment.getApplication(), CropImage.class)
                .putExtra("crop", "true")
                .putExtra("aspectX", 1).putExtra("aspectY", 1)
                .putExtra("outputX", 20).putExtra("outputY", 20)
                .putExtra("return-data", true);
        CropImage crop = Robolectric.buildActivity(CropImage.class, intent).setup().get();
        // The frame is 40 by 40, square as the aspect asks, and covers x from 60 to 100 of the
        // 100-wide picture, wholly right of the colour split at x = 50.
        crop.getCropView().setCropRect(new Rect(60, 10, 100, 50));
        crop.findViewById(R.id.action_save).performClick();

        // The save click ends the activity with RESULT_OK, and the shadow keeps the result code
        // and intent for the asserts.
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Bitmap data = shadowOf(crop).getResultIntent().getParcelableExtra("data");
        assertNotNull(data);
        // The 40-pixel frame is scaled by one half to the asked 20 by 20.
        assertEquals(20, data.getWidth());
        assertEquals(20, data.getHeight());
        // (10, 10) is the output's centre; the tolerance of 40 allows for colour shifts from JPEG
        // compression and scaling.
        int pixel = data.getPixel(10, 10);
        // The frame lies in the blue half.
        assertEquals(0, Color.red(pixel), 40);
        assertEquals(255, Color.blue(pixel), 40);
    }
}
