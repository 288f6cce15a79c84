// Play from: with the DLNA app's controller bound by the application, a DLNA "play from" intent naming two media
// servers shows the chosen one, and "All photos" opens EPhoto's AlbumPage on "/playfrom/image/0", which holds that
// server's pictures, sub-folders' included.
package com.teltario.ephoto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.dlna.DMCService;
import com.teltario.ephoto.R;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.util.DMCUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The DMCService object runs in the test on the main looper. Binding to its package's service
 * hands back its messenger binder, so the application talks to it as it would to the DLNA app.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayFromActivityTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * Writes a small real JPEG (8 by 6, quality 90), so the file is a decodable image in both name
     * and content.
     */
    private static void write(File dir, String name) throws Exception {
        android.graphics.Bitmap bitmap =
                android.graphics.Bitmap.createBitmap(8, 6, android.graphics.Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** Installs the DLNA app's stand-in, whose controller answers the bind the application made. */
    public static void installDlna(Application app, DMCService dlna) {
        // The application's bind must match this intent, meaning this action and package, for
        // Robolectric to hand back the binder; the component name is the one reported on
        // connection.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(DMCService.class.getName()).setPackage(DMCService.PACKAGE),
                new ComponentName(DMCService.PACKAGE, DMCService.class.getName()), dlna.getMessenger().getBinder());
    }

    @After
    public void tearDown() {
        // DMCUtils keeps the service in a static field, which is cleared so the next test does not
        // reuse this one's controller.
        DMCUtils.setDMCService(null);
    }

    @Test
    public void secondServerPhotosOpenAsAlbum() throws Exception {
        File living = mFolder.newFolder("living");
        File office = mFolder.newFolder("office");
        write(living, "sofa.jpg");
        write(office, "desk.jpg");
        // window.jpg sits in a sub-folder of the office server, and it must still show up in the
        // album.
        write(mFolder.newFolder("office", "old"), "window.jpg");
        // The empty video file must stay out of the image album, which is why only 2 items are
        // expected.
        new File(office, "talk.mp4").createNewFile();
        // The service handles messages on the main looper, so its answers only arrive when that
        // looper is idled.
        DMCService server = new DMCService(Looper.getMainLooper());
        server.addServer("uuid-living", living);
        server.addServer("uuid-office", office);
        installDlna(RuntimeEnvironment.getApplication(), server);
        // Idling finishes the bind, so the application holds the controller before the activity
        // starts.
        ShadowLooper.idleMainLooper();

        Intent intent = new Intent();
        intent.putStringArrayListExtra("dms-friendly-name-list",
                new ArrayList<String>(Arrays.asList("Living room", "Office")));
        intent.putStringArrayListExtra("dms-uuid-list",
                new ArrayList<String>(Arrays.asList("uuid-living", "uuid-office")));
        // Order 1 picks the second entry of both lists, "Office" and "uuid-office".
        intent.putExtra("dms-device-order", 1);
        PlayFromActivity activity =
                Robolectric.buildActivity(PlayFromActivity.class, intent).setup().get();

        assertEquals("Office", ((TextView) activity.findViewById(R.id.selectDMSName)).getText());
        ListView list = (ListView) activity.findViewById(R.id.category_container);
        // Item 0 of the two categories is the one the test opens.
        assertEquals(2, list.getAdapter().getCount());

        list.performItemClick(null, 0, 0);
        // Idling lets the click's work finish, so that the started activity is recorded.
        ShadowLooper.idleMainLooper();

        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertNotNull(started);
        assertEquals(EPhoto.class.getName(), started.getComponent().getClassName());
        assertEquals(AlbumPage.class.getName(), started.getStringExtra("action_target_state"));
        String path = started.getStringExtra("media-path");
        assertEquals("/playfrom/image/0", path);

        MediaSet album = ((EPhotoApp) activity.getApplication()).getDataManager().getMediaSet(path);
        // The set must be reloaded before its items can be read.
        album.reload();
        ArrayList<MediaItem> items = album.getMediaItem(0, 10);
        // Only office's images count: desk.jpg, then window.jpg from the sub-folder. sofa.jpg from
        // the living-room server and the video are not included.
        assertEquals(2, items.size());
        assertEquals("desk.jpg", items.get(0).getName());
        assertEquals("window.jpg", items.get(1).getName());
    }
}
