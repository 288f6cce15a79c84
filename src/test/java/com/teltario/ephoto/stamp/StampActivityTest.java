// A weather stamp: the weather app's record for the photo's time is stamped on it, saved under
// Gallery/Weather Stamp, and the saved picture is shown for sharing.
package com.teltario.ephoto.stamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.CompleteAndShareActivity;
import com.teltario.ephoto.app.TestPictures;
import com.teltario.weathertime.WeatherHistoryProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Native graphics mode gives real bitmap pixels and JPEG encoding rather than stubs, so the photo
 * written below is a real image file for the scanner and the stamp screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StampActivityTest {

    /**
     * One photo is followed from disk to share screen: a JPEG goes into the camera folder and is
     * scanned into the media store, then a weather record is inserted a minute before the photo's
     * time. The stamp screen opens on the photo and its done item saves the result. The share
     * screen is then built from the intent the stamp screen started.
     */
    @Test
    public void weatherStampIsSavedAndShownForSharing() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // The result of mkdirs is ignored because the folder may already exist under the emulated
        // storage.
        camera.mkdirs();
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        // A single solid fill is enough, since no assertion looks at the photo's pixels.
        photo.eraseColor(Color.rgb(40, 120, 200));
        File file = new File(camera, "IMG_1.jpg");
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // Scanning the whole storage root puts both the new folder and the file into the media
        // store, so imageUri can find the file's row afterwards.
        TestPictures.scan(Environment.getExternalStorageDirectory());
        // folder rows come first in the media store, so the picture's id is looked up
        long id = ContentUris.parseId(TestPictures.imageUri(context, file));

        // The photo time in milliseconds, sent to the activity as the Time extra and used to place
        // the weather record.
        long taken = 1400000000000L;
        // Calling create with the authority registers the provider, so the activity's
        // content-resolver queries for weather history reach this instance.
        WeatherHistoryProvider weather = Robolectric.buildContentProvider(WeatherHistoryProvider.class)
                .create(WeatherHistoryProvider.AUTHORITY).get();
        ContentValues record = new ContentValues();
        // The record is 60000 ms before the photo time and is still picked, so the lookup does not
        // need an exact time match.
        record.put("time", taken - 60000);
        record.put("weather_code", 1);
        record.put("temperature", 23);
        record.put("temp_unit", "C");
        record.put("weather_text", "Sunny");
        record.put("city", "Taipei");
        record.put("admin_area", "Taipei City");
        record.put("country", "Taiwan");
        record.put("icon", "sunny");
        weather.insert(Uri.parse("content://" + WeatherHistoryProvider.AUTHORITY + "/history"), record);

        Intent intent = new Intent(context, StampActivity.class);
        // The photo is passed twice: as the intent's content URI from its media id, and as the
        // IdLong extra.
        intent.setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
        intent.putExtra("IdLong", id);
        intent.putExtra("Time", taken);
        StampActivity activity = Robolectric.buildActivity(StampActivity.class, intent).setup().get();
        // Idling the main looper lets work posted during setup finish before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The location line joins admin_area and country with a comma; the city value does not
        // appear in it.
        assertEquals("Taipei City, Taiwan",
                ((TextView) activity.findViewById(R.id.id_tv_stampLogoLocaton)).getText().toString());
        // Temperature 23 and unit "C" give 23 followed by a degree sign and C.
        assertEquals("23\u00B0C",
                ((TextView) activity.findViewById(R.id.id_tv_stampTemperature)).getText().toString());

        // Selecting the done item directly runs the same path a tap in the action bar would.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.id_ac_mi_stamp_done));
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Gallery/Weather Stamp")
                .listFiles();
        // Exactly one file in the output folder shows the stamp was saved once.
        assertEquals(1, saved.length);
        // the host's scanner answers with the saved picture's row; the stamp opens its share screen on it
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(CompleteAndShareActivity.class.getName(), share.getComponent().getClassName());
        // The extra holds the saved picture's content URI as a string, and its row's DATA column
        // must equal the path of the file found on disk.
        Cursor row = context.getContentResolver().query(
                Uri.parse(share.getStringExtra("extra_image_uri")), null, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals(saved[0].getPath(), row.getString(row.getColumnIndex(MediaStore.MediaColumns.DATA)));
        row.close();
        // The stamp screen finishes itself once the share screen is started.
        assertTrue(activity.isFinishing());
        CompleteAndShareActivity complete = Robolectric
                .buildActivity(CompleteAndShareActivity.class, share).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView preview = (ImageView) complete.findViewById(R.id.mapquest_complete_photo);
        assertNotNull(preview.getDrawable());
        // A bitmap drawable with nonzero width shows the share screen loaded the saved picture
        // into its preview.
        assertTrue(((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth() > 0);
    }
}
