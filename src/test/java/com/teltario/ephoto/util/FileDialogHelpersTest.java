/*
 * File helpers behind the app's dialogs are tested here. FileUtility turns byte counts into text
 * with a unit and a number of decimals, and decides which paths lie in the scanned folders.
 * SortByDialogListAdapter keeps a tentative choice, marked on tap, apart from the committed one.
 */
package com.teltario.ephoto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;

import com.teltario.ephoto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileDialogHelpersTest {
    @Test
    public void sizesReadAsText() {
        Context context = RuntimeEnvironment.getApplication();
        // Below 1024 the count stays in bytes with no decimals, even when two are asked for.
        assertEquals("512 B", FileUtility.bytes2String(context, 512, 2));
        // 1536 / 1024 = 1.5, shown with the one decimal asked for.
        assertEquals("1.5 KB", FileUtility.bytes2String(context, 1536, 1));
        // 3 * 1024 * 1024 is exactly 3 MB, still padded to two decimals.
        assertEquals("3.00 MB", FileUtility.bytes2String(context, 3 * 1024 * 1024, 2));
    }

    @Test
    public void onlyVisibleFoldersOfExternalStorageAreScanned() {
        File root = Environment.getExternalStorageDirectory();
        assertTrue(FileUtility.isPathInScanDirectories(new File(root, "DCIM/Camera")));
        // A folder whose name starts with a dot is left out even under a scanned parent.
        assertFalse(FileUtility.isPathInScanDirectories(new File(root, "DCIM/.thumbnails")));
        // A path outside external storage is not scanned.
        assertFalse(FileUtility.isPathInScanDirectories(new File("/data/local/tmp")));
    }

    @Test
    public void sortChoiceIsMarkedOnTapAndKeptOnlyWhenCommitted() {
        Context context = RuntimeEnvironment.getApplication();
        SortByDialogListAdapter adapter = new SortByDialogListAdapter(context,
                R.layout.asus_sortby_listview, android.R.id.text1,
                Arrays.asList("latest", "earliest", "name"));
        // Row 1 becomes the selection; getPosition keeps reporting 1 after the tap below.
        adapter.setSelectPosition(1);
        FrameLayout parent = new FrameLayout(context);
        CheckedTextView row = (CheckedTextView) adapter.getView(1, null, parent).findViewById(android.R.id.text1);
        assertTrue(row.isChecked());

        adapter.getView(2, null, parent).performClick();
        // A tap moves only the tentative position to 2, and the committed position stays 1.
        assertEquals(2, adapter.getTempPosition());
        assertEquals(1, adapter.getPosition());
        // Row 1, drawn again, loses its check because the mark follows the tentative position.
        assertFalse(((CheckedTextView) adapter.getView(1, null, parent).findViewById(android.R.id.text1)).isChecked());

        // Cancel in the dialog restores the committed choice.
        adapter.setSelectPosition(adapter.getPosition());
        // After setSelectPosition with the committed value, the tentative position is back to 1.
        assertEquals(1, adapter.getTempPosition());
    }
}
