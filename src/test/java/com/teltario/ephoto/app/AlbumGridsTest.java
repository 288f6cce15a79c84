// The album grids as EPhoto runs them: the album set shows the folders with covers and counts, an album
// opens on its items, delete and rename act on the files and the store, GET_CONTENT returns the item's URI,
// the multi-select picker every picked one, the set leaves selection after a delete or a cancel;
// SET_WALLPAPER crops the item to the wallpaper; then the selection rules.
package com.teltario.ephoto.app;

import static com.teltario.ephoto.app.TestPictures.drawUntil;
import static com.teltario.ephoto.app.TestPictures.field;
import static com.teltario.ephoto.app.TestPictures.menu;
import static com.teltario.ephoto.app.TestPictures.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.ui.ActionModeHandler;
import com.teltario.ephoto.ui.MultipleSelectPageButtonView;
import com.teltario.ephoto.ui.SelectionManager;
import com.teltario.ephoto.util.EPhotoUtils;
import com.teltario.ephoto.util.RenameDialogFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
public class AlbumGridsTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private File mRoot;
    private EPhoto mEPhoto;

    @Before
    public void setUp() throws Exception {
        mRoot = mFolder.newFolder("storage");
        File trip = TestPictures.cameraAndTrip(mRoot)[2].getParentFile();
        TestPictures.jpeg(trip, "d.jpg", 64, 48, Color.BLUE, Color.BLUE, 1900000000000L);
        TestPictures.jpeg(new File(mRoot, "Pictures/Family"), "e.jpg", 64, 48, Color.GREEN,
                Color.GREEN, 1000000000000L);
        TestPictures.mediaStore(mRoot);
    }

    private void start(Intent intent) {
        mEPhoto = Robolectric.buildActivity(EPhoto.class, intent).setup().get();
    }

    private void startAlbumSet() {
        start(new Intent(Intent.ACTION_MAIN)
                .putExtra(EPhoto.ACTION_TARGET_STATE, AlbumSetPage.class.getName())
                .putExtra(AlbumSetPage.KEY_MEDIA_PATH, "/local/all"));
    }

    private ActivityState top() {
        return mEPhoto.getStateManager().getTopState();
    }

    /** The album set page's slots, once its three albums have loaded. */
    private AlbumSetDataAdapter albums() throws Exception {
        final AlbumSetDataAdapter adapter = (AlbumSetDataAdapter) field(top(), "mAlbumSetDataAdapter");
        drawUntil(mEPhoto, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.size() == 3 && adapter.getMediaSet(2) != null;
            }
        });
        return adapter;
    }

    @Test
    public void albumSetShowsTheFoldersWithCoversAndCounts() throws Exception {
        startAlbumSet();
        assertTrue(top() instanceof AlbumSetPage);
        AlbumSetDataAdapter adapter = albums();
        StringBuilder albums = new StringBuilder();
        for (int i = 0; i < adapter.size(); i++) {
            MediaSet set = adapter.getMediaSet(i);
            albums.append(set.getName()).append(' ').append(set.getTotalMediaItemCount()).append(',');
        }
        assertEquals("Camera 2,Trip 2,Family 1,", albums.toString());
        // each album's cover is its picture, drawn in its slot (2 columns of 504 px, from y 168)
        drawUntil(mEPhoto, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return color(275, 400) == 0xff0000 && color(800, 400) == 0x0000ff
                        && color(275, 930) == 0x00ff00;
            }
        });
    }

    /** Draws frames over a second of clock: the grid's slide-in animation ends (taps wait for it). */
    private void settle() {
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            TestPictures.draw(mEPhoto);
        }
    }

    /** The drawn screen's colour at x, y, each channel rounded to 0 or 0xff (JPEG colours are near). */
    private int color(int x, int y) {
        int c = TestPictures.draw(mEPhoto).getPixel(x, y);
        int r = ((c >> 16) & 0xff) > 0xc0 ? 0xff0000 : ((c >> 16) & 0xff) < 0x40 ? 0 : -1;
        int g = ((c >> 8) & 0xff) > 0xc0 ? 0xff00 : ((c >> 8) & 0xff) < 0x40 ? 0 : -1;
        int b = (c & 0xff) > 0xc0 ? 0xff : (c & 0xff) < 0x40 ? 0 : -1;
        return r < 0 || g < 0 || b < 0 ? -1 : r | g | b;
    }

    /** Starts the album set and opens the album in the slot at x, y with a tap. */
    private AlbumPage openAlbum(int x, int y) throws Exception {
        startAlbumSet();
        return tapAlbum(x, y);
    }

    /** Opens the album in the album set's slot at x, y with a tap, once the albums have loaded. */
    private AlbumPage tapAlbum(int x, int y) throws Exception {
        albums();
        settle();
        tap(mEPhoto, x, y);
        // the book opens (an animation), then the album page starts
        drawUntil(mEPhoto, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return top() instanceof AlbumPage;
            }
        });
        final AlbumDataAdapter items = (AlbumDataAdapter) field(top(), "mAlbumDataAdapter");
        drawUntil(mEPhoto, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return items.size() > 0 && items.get(items.size() - 1) != null;
            }
        });
        return (AlbumPage) top();
    }

    @Test
    public void anAlbumOpensOnItsItems() throws Exception {
        // the Family album holds one picture
        AlbumPage page = openAlbum(275, 930);
        AlbumDataAdapter items = (AlbumDataAdapter) field(page, "mAlbumDataAdapter");
        assertEquals(1, items.size());
        assertTrue(items.get(0).getFilePath().endsWith("Family/e.jpg"));
        drawUntil(mEPhoto, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return color(170, 320) == 0x00ff00;
            }
        });
    }

    @Test
    public void anAlbumShowsEachItemOnceAfterAPauseAndResume() throws Exception {
        AlbumPage page = openAlbum(800, 400);
        Map<?, ?> shown = (Map<?, ?>) field(field(page, "mAlbumView"), "mItems");
        assertEquals(2, shown.size());
        mEPhoto.getStateManager().pause();
        mEPhoto.getStateManager().resume();
        settle();
        assertEquals(2, shown.size());
    }

    @Test
    public void aDeletedItemIsGoneFromTheFolderAndTheStore() throws Exception {
        AlbumPage page = openAlbum(800, 400);
        AlbumDataAdapter items = (AlbumDataAdapter) field(page, "mAlbumDataAdapter");
        File c = new File(items.get(0).getFilePath());
        assertEquals("c.jpg", c.getName());
        Uri uri = TestPictures.imageUri(mEPhoto, c);

        // a long tap selects the item (a worker thread hands the selection to the button bar); the
        // button bar's delete asks, and its OK deletes
        page.onLongTap(0);
        drawUntil(mEPhoto, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return ((ArrayList<?>) field(page, "mPaths")).size() == 1;
            }
        });
        MultipleSelectPageButtonView.MultipleSelectPageInterface buttons =
                (MultipleSelectPageButtonView.MultipleSelectPageInterface) field(
                        field(page, "mMultipleSelectPageButtonView"), "mMultipleSelectPhotoFunc");
        buttons._onDeleteClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        drawUntil(mEPhoto, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !c.exists() && items.size() == 1;
            }
        });
        Cursor cursor = mEPhoto.getContentResolver().query(uri, null, null, null, null);
        assertEquals(0, cursor.getCount());
        cursor.close();
        assertTrue(new File(c.getParentFile(), "d.jpg").exists());
    }

    @Test
    public void getContentReturnsTheChosenItemsUri() throws Exception {
        start(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
        assertTrue(top() instanceof AlbumSetPage);
        tapAlbum(800, 400);
        settle();
        // the second item (d.jpg) of the Trip album
        tap(mEPhoto, 520, 320);
        assertTrue(mEPhoto.isFinishing());
        ShadowActivity shadow = shadowOf(mEPhoto);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(TestPictures.imageUri(mEPhoto, new File(mRoot, "Pictures/Trip/d.jpg")),
                shadow.getResultIntent().getData());
    }

    @Test
    public void aTapInTheGridsGapChoosesNoItem() throws Exception {
        // the photo wall's grid: 3 columns of 344 px, 24 px apart
        RuntimeEnvironment.getApplication().getSharedPreferences("photo_wall_setting", 0).edit()
                .putInt("layout", 2).putInt("scale", 1).commit();
        start(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
        tapAlbum(800, 400);
        settle();
        tap(mEPhoto, 356, 320);
        assertFalse(mEPhoto.isFinishing());
        // the second item (d.jpg)
        tap(mEPhoto, 520, 320);
        assertEquals(TestPictures.imageUri(mEPhoto, new File(mRoot, "Pictures/Trip/d.jpg")),
                shadowOf(mEPhoto).getResultIntent().getData());
    }

    /** Selects the Family album through the menu and answers the action mode's delete. */
    private void deleteFamily(int button) throws Exception {
        menu(mEPhoto).performIdentifierAction(R.id.action_select, 0);
        tap(mEPhoto, 275, 930);
        ((ActionModeHandler) field(top(), "mActionModeHandler")).getMenu()
                .performIdentifierAction(R.id.action_delete, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theAlbumSetLeavesSelectionAfterCancelAndDelete() throws Exception {
        startAlbumSet();
        albums();
        settle();
        final SelectionManager selection = (SelectionManager) field(top(), "mSelectionManager");
        deleteFamily(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(selection.inSelectionMode());
        deleteFamily(AlertDialog.BUTTON_POSITIVE);
        drawUntil(mEPhoto, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !selection.inSelectionMode();
            }
        });
        assertFalse(new File(mRoot, "Pictures/Family/e.jpg").exists());
        // a tap opens an album again
        settle();
        tap(mEPhoto, 800, 400);
        drawUntil(mEPhoto, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return top() instanceof AlbumPage;
            }
        });
    }

    @Test
    public void theMultiSelectPickerReturnsEveryPick() throws Exception {
        start(new Intent(EPhoto.ASUS_MULTI_SELECT_PICKER).setType("image/*"));
        // in the Trip album two taps pick c and d, and the picker's done returns both
        tapAlbum(800, 400);
        settle();
        tap(mEPhoto, 170, 320);
        tap(mEPhoto, 520, 320);
        assertFalse(mEPhoto.isFinishing());
        menu(mEPhoto).performIdentifierAction(R.id.action_multi_select_done, 0);
        assertTrue(mEPhoto.isFinishing());
        ArrayList<String> uris = shadowOf(mEPhoto).getResultIntent()
                .getStringArrayListExtra("multi-select-picker");
        assertEquals(2, uris.size());
        assertTrue(uris.contains(TestPictures.imageUri(mEPhoto,
                new File(mRoot, "Pictures/Trip/d.jpg")).toString()));
    }

    @Test
    public void setWallpaperCropsTheChosenItemToTheWallpaper() throws Exception {
        start(new Intent(Intent.ACTION_SET_WALLPAPER));
        tapAlbum(800, 400);
        settle();
        tap(mEPhoto, 520, 320);
        assertTrue(mEPhoto.isFinishing());
        Intent request = shadowOf(mEPhoto).getNextStartedActivity();
        assertEquals(TestPictures.imageUri(mEPhoto, new File(mRoot, "Pictures/Trip/d.jpg")), request.getData());
        CropImage crop = Robolectric.buildActivity(CropImage.class, request).setup().get();
        crop.findViewById(R.id.action_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // the host keeps the wallpaper, of the size it asked for (the display's)
        Bitmap wallpaper = WallpaperManager.getInstance(crop).getBitmap(false, WallpaperManager.FLAG_SYSTEM);
        assertEquals(1080, wallpaper.getWidth());
        assertEquals(1920, wallpaper.getHeight());
    }

    @Test
    public void aRenameMovesTheFiles() throws Exception {
        File trip = new File(mRoot, "Pictures/Trip").getCanonicalFile();
        final RenameDialogFragment rename = renameTripToTrips(false);
        // the files move; their old rows leave the store, the new paths go to the media scanner and
        // the progress closes once the scans are reported done
        final File moved = new File(mRoot, "Pictures/Trips/c.jpg").getCanonicalFile();
        final File old = new File(trip, "c.jpg");
        drawUntil(mEPhoto, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return moved.exists() && !inStore(old)
                        && ShadowMediaScannerConnection.getSavedPaths().contains(moved.getPath())
                        && field(rename, "mProgressDialog") != null
                        && !((Dialog) field(rename, "mProgressDialog")).isShowing();
            }
        });
        assertTrue(new File(mRoot, "Pictures/Trips/d.jpg").exists());
        assertFalse(old.exists());
        assertFalse(trip.exists());
    }

    @Test
    public void aRenameThatMovesOnlySomeFilesIsNotReportedAsDone() throws Exception {
        final RenameDialogFragment rename = renameTripToTrips(true);
        drawUntil(mEPhoto, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return field(rename, "mProgressDialog") != null
                        && !((Dialog) field(rename, "mProgressDialog")).isShowing();
            }
        });
        assertEquals(mEPhoto.getString(R.string.file_cant_modify), ShadowToast.getTextOfLatestToast());
    }

    /** Renames the Trip album to Trips with all its items selected, first a gone file if asked. */
    private RenameDialogFragment renameTripToTrips(boolean goneFirst) throws Exception {
        startAlbumSet();
        File trip = new File(mRoot, "Pictures/Trip").getCanonicalFile();
        ArrayList<String> files = new ArrayList<String>();
        ArrayList<Path> paths = new ArrayList<Path>();
        MediaSet album = mEPhoto.getDataManager().getMediaSet("/local/all/"
                + EPhotoUtils.getBucketId(trip.getPath()));
        for (MediaItem item : album.getMediaItem(0, album.getMediaItemCount())) {
            files.add(item.getFilePath());
            paths.add(item.getPath());
        }
        if (goneFirst) {
            // the first selected file has gone from the folder, so only the others move
            files.add(0, new File(trip, "gone.jpg").getPath());
            paths.add(0, paths.get(0));
        }
        final RenameDialogFragment rename = RenameDialogFragment.newInstance(trip.getPath());
        rename.setSelectPath2(files, 1, paths, null);
        rename.show(mEPhoto.getFragmentManager(), "rename");
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) rename.getDialog();
        ((EditText) dialog.findViewById(R.id.rename_input)).setText("Trips");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return rename;
    }

    /** Whether the media store has a picture row for file. */
    private boolean inStore(File file) throws Exception {
        Cursor cursor = mEPhoto.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Images.ImageColumns.DATA + "=?", new String[] {file.getCanonicalPath()}, null);
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    @Test
    public void selectionTogglesSelectsAllAndInverts() throws Exception {
        startAlbumSet();
        AlbumSetDataAdapter adapter = albums();
        SelectionManager selection = (SelectionManager) field(top(), "mSelectionManager");
        Path camera = adapter.getMediaSet(0).getPath();
        Path trip = adapter.getMediaSet(1).getPath();
        // a long tap selects an album and enters selection mode; toggling it off leaves the mode
        ((AlbumSetPage) top()).onLongTap(0);
        assertTrue(selection.inSelectionMode());
        assertTrue(selection.isItemSelected(camera));
        assertEquals(1, selection.getSelectedCount());
        selection.toggle(camera);
        assertFalse(selection.inSelectionMode());
        // select all, then a tap deselects one (the rest stay selected)
        selection.enterSelectionMode();
        selection.selectAll();
        assertEquals(3, selection.getSelectedCount());
        settle();
        tap(mEPhoto, 800, 400); // Trip; the bar's title counts the rest
        assertEquals("2 albums selected", ((android.view.ActionMode) field(
                field(top(), "mActionModeHandler"), "mActionMode")).getTitle().toString());
        assertFalse(selection.isItemSelected(trip));
        assertTrue(selection.isItemSelected(camera));
        selection.deSelectAll();
        assertEquals(0, selection.getSelectedCount());
    }

    @Test
    public void sortOrdersTheAlbumsItems() throws Exception {
        AlbumPage page = openAlbum(800, 400);
        final AlbumDataAdapter items = (AlbumDataAdapter) field(page, "mAlbumDataAdapter");
        // newest first: c, then d
        assertTrue(items.get(0).getFilePath().endsWith("c.jpg"));
        // the sort dialog's second row is oldest first
        assertTrue(shadowOf(mEPhoto).clickMenuItem(R.id.action_sort));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView rows = findList(dialog.getWindow().getDecorView());
        rows.getAdapter().getView(1, null, rows).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        drawUntil(mEPhoto, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return items.get(0) != null && items.get(0).getFilePath().endsWith("d.jpg");
            }
        });
        assertTrue(items.get(1).getFilePath().endsWith("c.jpg"));
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }
}
