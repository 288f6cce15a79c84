// AlbumPicker2: pasting into a new folder copies the files there, with their media rows; a file that exists
// there is kept when the user says so.
package com.teltario.ephoto.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.util.AddFolderDialogFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Runs under Robolectric with a plain android.app.Application, so the picker is exercised without
 * the app's own application class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AlbumPicker2Test {
    /**
     * JUnit gives each test a new temporary folder and deletes it afterwards, so folders and
     * copies made by one test never reach the next.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * The Pictures folder under the temporary storage root; the new and kept target folders are
     * made inside it.
     */
    private File mPictures;
    /**
     * Paths of the two source pictures, a.jpg then b.jpg; they are the picker's edit pool and the
     * list each copy is checked against.
     */
    private ArrayList<String> mSources = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        File root = mFolder.newFolder("storage");
        mPictures = new File(root, "Pictures");
        File trip = new File(mPictures, "Trip");
        // Two 20x20 single-colour JPEGs in Pictures/Trip, red and blue, so a copy of either can be
        // matched byte for byte.
        mSources.add(TestPictures.jpeg(trip, "a.jpg", 20, 20, Color.RED, Color.RED,
                1000000000000L).getPath());
        mSources.add(TestPictures.jpeg(trip, "b.jpg", 20, 20, Color.BLUE, Color.BLUE,
                2000000000000L).getPath());
        // Called only after both pictures are written under root.
        TestPictures.mediaStore(root);
        // The field is static, so it is set again before every test; it points the new-folder
        // dialog at Pictures, which is why typing Holiday yields Pictures/Holiday.
        AddFolderDialogFragment.CREATE_FOLDER_PATH = mPictures.getPath();
    }

    private AlbumPicker2 start() {
        Intent intent = new Intent().setClass(RuntimeEnvironment.getApplication(),
                AlbumPicker2.class).putStringArrayListExtra(AlbumPicker2.KEY_EDIT_POOL, mSources);
        // setup() runs create, start and resume, so the picker's list is laid out when the
        // activity is returned.
        return Robolectric.buildActivity(AlbumPicker2.class, intent).setup().get();
    }

    /**
     * The picker finishing is the sign that the paste is done; idleUntil keeps polling isFinishing
     * until it turns true.
     */
    private static void waitForFinish(final AlbumPicker2 picker) throws Exception {
        TestPictures.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return picker.isFinishing();
            }
        });
    }

    @Test
    public void copyToANewFolderPutsTheFilesThere() throws Exception {
        AlbumPicker2 picker = start();
        // The picker's list is the first child of the content view; clicking row 0 opens the
        // new-folder dialog.
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content))
                .getChildAt(0);
        shadowOf(list).performItemClick(0);
        // Idling the main looper lets the click's dialog be shown before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.file_name)).setText("Holiday");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForFinish(picker);

        File holiday = new File(mPictures, "Holiday");
        for (String source : mSources) {
            File copy = new File(holiday, new File(source).getName());
            assertTrue(copy.getPath(), copy.isFile());
            assertArrayEquals(Files.readAllBytes(new File(source).toPath()),
                    Files.readAllBytes(copy.toPath()));
            assertTrue("a copy leaves the original", new File(source).isFile());
            // The call is used as the check that a media row exists for the copy.
            TestPictures.imageUri(picker, copy); // the host's scanner gave the copy its row
        }
        // The result intent carries the folder that was pasted into under KEY_TARGET.
        assertEquals(holiday.getPath(),
                shadowOf(picker).getResultIntent().getStringExtra(AlbumPicker2.KEY_TARGET));
    }

    @Test
    public void anExistingFileIsKeptWhenTheUserSaysSo() throws Exception {
        File target = new File(mPictures, "Kept");
        target.mkdirs();
        File existing = new File(target, "a.jpg");
        // A three-byte a.jpg already in the target makes the first source file clash with it.
        Files.write(existing.toPath(), new byte[] {1, 2, 3});

        final AlbumPicker2 picker = start();
        // Opens the paste dialog straight on the target path, without going through the list.
        picker.displayDialog(AlbumPicker2.DIALOG_PASTE_TO_FOLDER, mSources, target.getPath());
        // The clash question appears only once the copy reaches a.jpg, so the test polls for a
        // showing dialog that holds the file_exist_apply view.
        TestPictures.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog latest = ShadowDialog.getLatestDialog();
                return latest != null && latest.isShowing()
                        && latest.findViewById(R.id.file_exist_apply) != null;
            }
        });
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        // The neutral button is taken here as the answer that keeps the existing file.
        question.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitForFinish(picker);

        // The existing file keeps its three bytes, while b.jpg, which has no clash, is still
        // copied.
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(existing.toPath()));
        assertTrue(new File(target, "b.jpg").isFile());
    }
}
