// SlideshowPage: a slideshow of an album shows each of its pictures in turn and, without repeat,
// ends after the last one.
package com.teltario.ephoto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.teltario.ephoto.data.DataManager;
import com.teltario.ephoto.data.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class SlideshowPageTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void slideshowRunsThroughTheAlbum() throws Exception {
        // Only the first picture is used, to find its album; trip puts three pictures there, which
        // the counts below expect.
        File first = TestPictures.trip(mFolder.newFolder("storage"), 40, 30)[0];

        DataManager dm = ((EPhotoApp) RuntimeEnvironment.getApplication()).getDataManager();
        Uri uri = TestPictures.imageUri(RuntimeEnvironment.getApplication(), first);
        // The picture's default set is the album that holds it, and it becomes the slideshow's
        // source.
        Path album = dm.getDefaultSetOf(dm.findPathByUri(uri));
        Intent intent = new Intent()
                .putExtra(EPhoto.ACTION_TARGET_STATE, SlideshowPage.class.getName())
                .putExtra("media-set-path", album.toString())
                .putExtra("slide-show-type", SlideshowPage.TYPE_DEFAULT)
                .putExtra("repeat", false);
        EPhoto ephoto = Robolectric.buildActivity(EPhoto.class, intent).setup().get();
        SlideshowPage page = (SlideshowPage) ephoto.getStateManager().getTopState();

        HashSet<String> shown = new HashSet<String>();
        // A 20-second wall-clock limit keeps a stalled slideshow from hanging the test.
        long end = System.currentTimeMillis() + 20000;
        while (!ephoto.isFinishing() && System.currentTimeMillis() < end) {
            // The sleep gives background loading real time to run, and idleFor moves the main
            // looper's clock ahead 200 ms so the slide timers fire.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            if (page.getCurrentItem() != null) shown.add(page.getCurrentItem().getFilePath());
        }
        // The page counted three slides and three different files were seen, one for each picture
        // in the album.
        assertEquals(3, page.getShownCount());
        assertEquals(3, shown.size());
        assertTrue("the show ends after the last picture", ephoto.isFinishing());
    }
}
