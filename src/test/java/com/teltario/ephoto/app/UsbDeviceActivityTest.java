// USB: attaching a camera forwards "usb_device_attached" to EPhoto, and "/mtp" lists the camera with
// its pictures.
package com.teltario.ephoto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;

import com.teltario.ephoto.data.DataManager;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.MtpDevice;
import com.teltario.ephoto.util.ThreadPool;
import com.teltario.hoststubs.UsbCameraHost;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class UsbDeviceActivityTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @After
    public void tearDown() {
        // Detaches device 3 after each test, so the camera attached below does not stay
        // registered.
        UsbCameraHost.detach(3);
    }

    @Test
    public void attachedCameraOpensEPhotoAndListsItsPictures() throws Exception {
        // The temporary DCIM folder plays the camera's storage.
        File storage = mFolder.newFolder("DCIM");
        // The names come in descending order and include a text file, so the listing must both
        // drop the non-image and sort IMG_1 ahead of IMG_2.
        for (String name : new String[] {"IMG_2.JPG", "IMG_1.JPG", "notes.txt"}) {
            FileOutputStream out = new FileOutputStream(new File(storage, name));
            // Every file, notes.txt included, gets the same 40 x 30 JPEG bytes, so only its name
            // can set notes.txt apart from the pictures.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        }
        // The camera is attached as device 3, named "Camera", before the activity starts, so the
        // data layer can find it.
        UsbCameraHost.attach(3, "Camera", storage);

        UsbDeviceActivity activity = Robolectric.buildActivity(UsbDeviceActivity.class,
                new Intent("android.hardware.usb.action.USB_DEVICE_ATTACHED")).setup().get();
        // The activity must have forwarded to EPhoto with the attach action and then finished
        // itself.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EPhoto.class.getName(), started.getComponent().getClassName());
        assertEquals("usb_device_attached", started.getAction());
        assertTrue(activity.isFinishing());

        DataManager dataManager = ((EPhotoApp) activity.getApplication()).getDataManager();
        MediaSet cameras = dataManager.getMediaSet("/mtp");
        // reload makes the set pick up the device attached above before it is counted.
        cameras.reload();
        assertEquals(1, cameras.getSubMediaSetCount());
        MediaSet camera = cameras.getSubMediaSet(0);
        assertTrue(camera instanceof MtpDevice);
        // The device's path is built from its number, 3.
        assertEquals("/mtp/3", camera.getPath().toString());
        assertEquals("Camera", camera.getName());
        ArrayList<MediaItem> pictures = camera.getMediaItem(0, 10);
        assertEquals(2, pictures.size());
        // IMG_1 comes first even though it was written second, so the list is sorted by name.
        assertEquals("IMG_1.JPG", pictures.get(0).getName());
        // Runs the thumbnail job synchronously on the test thread, with a job context that is
        // never cancelled and accepts any mode.
        Bitmap thumb = pictures.get(1).requestImage(MediaItem.TYPE_THUMBNAIL).run(
                new ThreadPool.JobContext() {
                    public boolean isCancelled() { return false; }
                    public void setCancelListener(ThreadPool.CancelListener listener) { }
                    public boolean setMode(int mode) { return true; }
                });
        assertNotNull(thumb);
        // The source picture is 40 pixels wide and its thumbnail keeps that width.
        assertEquals(40, thumb.getWidth());
    }
}
