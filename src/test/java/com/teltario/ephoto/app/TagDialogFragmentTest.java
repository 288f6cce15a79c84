// Tags and favourites given from the photo page: a tag made in TagDialogFragment and given to three
// photos makes that tag's album, which follows a rename; two favourites make the favourite album.
package com.teltario.ephoto.app;

import static com.teltario.ephoto.app.TestPictures.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
public class TagDialogFragmentTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private EPhoto mEPhoto;
    private PhotoPage mPage;

    @Before
    public void setUp() throws Exception {
        mEPhoto = TestPictures.viewPhoto(TestPictures.trip(mFolder.newFolder("storage"), 64, 48)[2]);
        mPage = (PhotoPage) mEPhoto.getStateManager().getTopState();
    }

    private void showNext() throws Exception {
        final MediaItem shown = mPage.getCurrentMediaItem();
        mPage.getModel().next();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mPage.getCurrentMediaItem() != shown;
            }
        });
    }

    private static AlertDialog latestAlert() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (AlertDialog) dialog;
    }

    /** Checks the named tag in the photo page's tag list and presses OK. */
    private void giveTag(String name) {
        mPage._onTagClick();
        AlertDialog list = latestAlert();
        ListView items = list.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (name.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(items.getChildAt(i), i, i);
            }
        }
        list.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the album of that name in the stamp set at setPath holds count items (fails
     * after 30 s). Paths keep their media objects across tests, so each test reads its own set.
     */
    private void assertAlbumCount(String setPath, final String name, final int count)
            throws Exception {
        final MediaSet set = mEPhoto.getDataManager().getMediaSet(setPath);
        final Integer[] found = new Integer[1];
        // the albums learn of changes through content observers, which run on the main looper
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                set.reload();
                found[0] = null;
                for (int i = 0; i < set.getSubMediaSetCount(); i++) {
                    MediaSet album = set.getSubMediaSet(i);
                    if (name.equals(album.getName())) {
                        album.reload();
                        found[0] = album.getMediaItemCount();
                    }
                }
                return found[0] != null && found[0] == count;
            }
        });
    }

    @Test
    public void tagMadeInTheDialogAndGivenToThreePhotosFollowsItsRename() throws Exception {
        // the page's tag list (the default tags) offers "add tag", which opens the tag dialog
        mPage._onTagClick();
        latestAlert().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        mEPhoto.getFragmentManager().executePendingTransactions();
        TagDialogFragment fragment = (TagDialogFragment) mEPhoto.getFragmentManager()
                .findFragmentByTag("add tag dialog");
        AlertDialog add = (AlertDialog) fragment.getDialog();
        EditText name = (EditText) add.findViewById(R.id.tag_add_edit_title);
        assertFalse(add.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // a slash is refused: the text goes back to what it was
        name.setText("Paris");
        name.setText("Paris/2026");
        assertEquals("Paris", name.getText().toString());
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        showNext();
        giveTag("Paris");
        showNext();
        giveTag("Paris");

        assertAlbumCount("/cluster/{/local/image}/stamp", "Paris", 3);

        // the album page's rename runs this
        mEPhoto.getEPhotoStampManager().renameTag("Paris", "Trip 2026");
        shadowOf(Looper.getMainLooper()).idle();
        assertAlbumCount("/cluster/{/local/image}/stamp", "Trip 2026", 3);
        assertEquals(Arrays.asList("Trip 2026"), mEPhoto.getEPhotoStampManager()
                .getTagNameListByImageId(mPage.getCurrentMediaItem().getPath()));
    }

    @Test
    public void twoFavouritesMakeTheFavouriteAlbum() throws Exception {
        mPage._onFavoriteClick();
        showNext();
        mPage._onFavoriteClick();
        showNext();

        assertAlbumCount("/cluster/{/local/image}/stamp_without_empty_album",
                mEPhoto.getString(R.string.favorite), 2);
    }
}
