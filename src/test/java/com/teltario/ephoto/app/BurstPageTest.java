// BurstPage: a camera burst folder opens on its frames; keeping one frame moves it into DCIM/Camera and
// deletes the others with their folder; the frames made into an animation (GifEditPage) are saved as
// a GIF at <storage>/P_yyyyMMdd_HHmmss.gif; a burst set that can't be found closes its page.
package com.teltario.ephoto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.teltario.ephoto.R;
import com.teltario.ephoto.data.DataManager;
import com.teltario.ephoto.data.LocalMediaItem;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.ui.GifEditSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
public class BurstPageTest {
    private static final String BURST = "P_20140514_120000";

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private File mCamera;
    private ActivityController<EPhoto> mController;
    private EPhoto mEPhoto;
    private BurstPage mPage;
    private MediaSet mSet;

    @Before
    public void setUp() throws Exception {
        File root = mFolder.newFolder("storage");
        mCamera = new File(root.getCanonicalFile(), "DCIM/Camera");
        File burst = new File(mCamera, BURST);
        Color[] colours = {Color.RED, Color.GREEN, Color.BLUE};
        File[] frames = new File[colours.length];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = TestPictures.jpeg(burst, "IMG_BURST" + i + ".jpg", 64, 48, colours[i],
                    colours[i], 1400000000000L + i * 1000);
        }
        TestPictures.mediaStore(root);
        // The native graphics look up their java.nio classes once, on first use; done here on the
        // test thread, as a worker thread being interrupted fails that look-up and aborts the JVM.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));

        // the camera's review of a burst shot
        Uri uri = TestPictures.imageUri(RuntimeEnvironment.getApplication(), frames[0]);
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/jpeg")
                .putExtra("command", "VIEW");
        mController = Robolectric.buildActivity(EPhoto.class, intent).setup();
        mEPhoto = mController.get();
        mPage = (BurstPage) mEPhoto.getStateManager().getTopState();
        // the page's set: the burst folder's bucket beside the camera set
        DataManager dm = mEPhoto.getDataManager();
        Path item = dm.findPathByUri(uri);
        mSet = dm.getMediaSet(dm.getCameraSetOf(item).getParent() + "/"
                + ((MediaItem) dm.getMediaObject(item)).getBurstBucketId());
        assertEquals(3, mSet.getMediaItemCount());
    }

    @After
    public void tearDown() {
        mController.pause().stop().destroy();
    }

    @Test
    public void keepingOneFrameDeletesTheOthers() throws Exception {
        LocalMediaItem kept = (LocalMediaItem) mSet.getMediaItem(0, 3).get(1);
        kept.setSelected(true);
        mPage.updateSelectItem();
        mPage._onSaveClick();
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // the wait ends once the host's scanner has dropped the burst's rows on the mount broadcast
        final Dialog wait = ShadowDialog.getLatestDialog();
        TestPictures.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !wait.isShowing();
            }
        });
        mSet.reload();
        assertEquals(0, mSet.getMediaItemCount());
        File moved = new File(mCamera, new File(kept.getFilePath()).getName());
        TestPictures.imageUri(mEPhoto, moved); // the kept frame has its row in the camera folder
        ArrayList<String> left = new ArrayList<String>();
        for (String name : mCamera.list()) left.add(name);
        assertEquals("[" + moved.getName() + "]", left.toString());
    }

    @Test
    public void aBurstSetThatCannotBeFoundClosesItsPage() throws Exception {
        // as the photo page opened from the home page's recent photos ("/home/recent") opens a
        // frame's burst: the set's parent and the burst id
        MediaItem frame = mSet.getMediaItem(0, 1).get(0);
        Bundle data = new Bundle();
        data.putString(BurstPage.KEY_MEDIA_SET_PATH, "/home/" + frame.getBurstBucketId());
        data.putString(BurstPage.KEY_MEDIA_ITEM_PATH, frame.getPath().toString());
        mEPhoto.getStateManager().startStateForResult(BurstPage.class, 0, data);
        assertEquals(mPage, mEPhoto.getStateManager().getTopState());
        assertEquals(mEPhoto.getString(R.string.no_such_item), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void framesMakeAGifInTheStorageFolder() throws Exception {
        mPage._onSelectAllClick();
        mPage._onAnimationClick();
        TestPictures.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mEPhoto.getStateManager().getTopState() instanceof GifEditPage;
            }
        });
        // a rotation saves the views' state and gives it back to the new screen: the speed stays
        GifEditSeekBar speed = (GifEditSeekBar) mEPhoto.findViewById(R.id.gifeditpanel_seekBar_delay);
        int shown = speed.getProgress();
        mEPhoto.getWindow().restoreHierarchyState(mEPhoto.getWindow().saveHierarchyState());
        assertEquals(shown, speed.getProgress());
        // Done is ignored (answers true) until the page's frames are loaded, then starts encoding
        TestPictures.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shadowOf(mEPhoto).clickMenuItem(R.id.action_done);
            }
        });
        // the page leaves when the GIF is written
        TestPictures.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mEPhoto.getStateManager().getTopState() == mPage;
            }
        });
        File[] gifs = mCamera.listFiles((dir, name) -> name.endsWith(".gif"));
        assertEquals(1, gifs.length);
        assertTrue(gifs[0].getName(), gifs[0].getName().matches("P_\\d{8}_\\d{6}\\.gif"));
        Bitmap first = BitmapFactory.decodeFile(gifs[0].getPath());
        assertNotNull(first);
        assertEquals(64, first.getWidth());
        assertEquals(48, first.getHeight());
    }
}
