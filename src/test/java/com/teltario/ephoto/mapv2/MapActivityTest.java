// The Maps v2 place screen of the other version, on an album with two photos in Taipei and one in
// Tokyo: it starts from the album's media path, its drawer lists the clouds and friends the
// stand-ins hold, the map shows the photos as two markers at the fitted zoom, and a tap on the
// Taipei group opens AlbumPage on "/place/<zoom>/<ids>".
package com.teltario.ephoto.mapv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.teltario.ephoto.R;
import com.teltario.ephoto.app.AlbumPage;
import com.teltario.ephoto.app.CNPlaceActivityTest;
import com.teltario.ephoto.app.EPhotoAppImpl;
import com.teltario.ephoto.app.TestPictures;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = EPhotoAppImpl.class)
public class MapActivityTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /** A small JPEG with an EXIF position (north, east). */
    private static void jpeg(File dir, String name, double latitude, double longitude) throws Exception {
        File file = TestPictures.jpeg(dir, name, 8, 6, System.currentTimeMillis());
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, (int) (latitude * 10000) + "/10000,0/1,0/1");
        // The references are fixed to N and E, so only north and east positions can be written.
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, (int) (longitude * 10000) + "/10000,0/1,0/1");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
        exif.saveAttributes();
    }

    @Test
    public void showsTheAlbumsPhotosAsGroups() throws Exception {
        EPhotoAppImpl app = (EPhotoAppImpl) RuntimeEnvironment.getApplication();
        // Sets up the cloud and social services that fill the drawer lists checked below.
        CNPlaceActivityTest.installClouds(app);
        File root = mFolder.newFolder("Pictures");
        jpeg(root, "taipei101.jpg", 25.0340, 121.5645);
        jpeg(root, "taipeistation.jpg", 25.0478, 121.5170);
        jpeg(root, "tokyo.jpg", 35.6812, 139.7671);
        // Indexes the three pictures into MediaStore; they share one folder, so the first row's
        // bucket_id names the album holding all of them.
        TestPictures.scan(root);
        Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {"bucket_id"}, null, null, null);
        c.moveToFirst();
        // The album's media path is "/local/image/" followed by that bucket id.
        String album = "/local/image/" + c.getInt(0);
        c.close();

        Intent intent = new Intent(app, MapActivity.class).putExtra("media-path", album);
        MapActivity activity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        GoogleMap map = ((SupportMapFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMap();
        // The photos are read on a thread of the screen's own.
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 seconds. Each pass runs 100 ms of main-looper work so posted marker
        // updates land, then sleeps so the screen's reader thread can progress; the loop ends
        // early once two markers exist.
        while (map.getMarkers().size() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // Settles any remaining posted work before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // The social network stand-in holds a logged-in Facebook user; no cloud storage is logged in.
        assertEquals(List.of("Facebook"), CNPlaceActivityTest.rows(activity, R.id.cloud_list_view, "cloudname"));
        assertEquals(List.of("Facebook"), CNPlaceActivityTest.rows(activity, R.id.friends_list_view, "cloudname"));

        List<Marker> markers = map.getMarkers();
        // Two markers: the two Taipei photos form one group and the Tokyo photo the other.
        assertEquals(2, markers.size());
        // Taipei lies near latitude 25 and Tokyo near 35.7, so latitude 30 separates them
        // whichever order the markers come in.
        Marker taipei = markers.get(0).getPosition().latitude < 30 ? markers.get(0) : markers.get(1);
        map.performMarkerClick(taipei);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumPage.class.getName(), next.getStringExtra("action_target_state"));
        // Dropping the "/place/1/" prefix leaves the comma-separated ids, two of them for the
        // Taipei group.
        assertEquals(2, next.getStringExtra("media-path").replace("/place/1/", "").split(",").length);
    }

    /**
     * Starts the screen on "/local/all" with the services set up, and idles 2 seconds so the
     * start-up work is done.
     */
    private MapActivity startOnAll() {
        EPhotoAppImpl app = (EPhotoAppImpl) RuntimeEnvironment.getApplication();
        CNPlaceActivityTest.installClouds(app);
        Intent intent = new Intent(app, MapActivity.class).putExtra("media-path", "/local/all");
        MapActivity activity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    @Test
    public void addCloudRowOffersTheCloudsNotLoggedIn() {
        MapActivity activity = startOnAll();
        // Tapping the add-cloud row opens a dialog of the services not yet logged in, three of
        // them in this order.
        activity.findViewById(R.id.add_cloud_layout).performClick();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(List.of("Dropbox", "Google Drive", "Google+ Picasa"), CNPlaceActivityTest.dialogRows(dialog));
    }

    @Test
    public void sortMenuListsTheOrdersAndNameLeavesWithItsResult() {
        MapActivity activity = startOnAll();
        Spinner sort = CNPlaceActivityTest.spinner(activity.getWindow().getDecorView());
        // Drop-down position 3 of the sort spinner is the sort-by-locations entry.
        assertEquals(activity.getString(R.string.sort_by_loactions), ((TextView) sort.getAdapter()
                .getDropDownView(3, null, sort)).getText().toString());

        // Choosing position 2 leaves the screen: it finishes with result code 20.
        sort.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
