// The multiple-select page as EPhoto starts it (its target-state extra with a "/multi-view/{...}" set of
// chosen items): share sends them all, delete removes their files, tag tags each one (its list watches
// the tags once, until the page goes), a tap opens an item, an open add-tag dialog lets the activity be
// recreated; then the album set's cluster spinner switching to the time page.
package com.teltario.ephoto.app;

import static com.teltario.ephoto.app.TestPictures.draw;
import static com.teltario.ephoto.app.TestPictures.drawUntil;
import static com.teltario.ephoto.app.TestPictures.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.provider.EPhotoStampManager;
import com.teltario.ephoto.provider.ImageTags;
import com.teltario.ephoto.ui.GLView;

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
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Native graphics lets the GL page draw, and the fixed screen keeps the bounds tapButton reads the
 * same in every run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
public class MultipleSelectPageTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * Kept so a test can add pictures to the same storage root, as the eight-item test does.
     */
    private File mRoot;
    private File mA;
    private File mB;
    private File mC;
    private EPhoto mEPhoto;

    @Before
    public void setUp() throws Exception {
        mRoot = mFolder.newFolder("storage");
        // The returned array holds a, b and c at indices 0 to 2; mediaStore runs only after all
        // are written.
        File[] pictures = TestPictures.cameraAndTrip(mRoot);
        mA = pictures[0];
        mB = pictures[1];
        mC = pictures[2];
        TestPictures.mediaStore(mRoot);
    }

    private ActivityState top() {
        return mEPhoto.getStateManager().getTopState();
    }

    private Uri uri(File file) throws Exception {
        return TestPictures.imageUri(RuntimeEnvironment.getApplication(), file);
    }

    /** Starts EPhoto on the multiple-select page of pictures a and c, as its target-state extra asks. */
    private MultipleSelectPage startOnAAndC() throws Exception {
        // Lists a and c by their store ids and leaves b out, so the share, delete and tag tests
        // can show b untouched.
        String set = "/multi-view/{/local/image/item/" + id(mA) + ",/local/image/item/" + id(mC) + "}";
        mEPhoto = Robolectric.buildActivity(EPhoto.class, new Intent(Intent.ACTION_MAIN)
                .putExtra(EPhoto.ACTION_TARGET_STATE, MultipleSelectPage.class.getName())
                .putExtra(MultipleSelectPage.KEY_MEDIA_PATH, set)).setup().get();
        assertTrue(top() instanceof MultipleSelectPage);
        // One draw lays out the page's GL views before any tap or reflective field read.
        draw(mEPhoto);
        return (MultipleSelectPage) top();
    }

    private long id(File file) throws Exception {
        // The id is the content URI's last segment parsed as a long; a non-numeric segment throws
        // NumberFormatException.
        return Long.parseLong(uri(file).getLastPathSegment());
    }

    /** A tap on the centre of the page's bottom button (a field of MultipleSelectPageButtonView). */
    private void tapButton(MultipleSelectPage page, String button) throws Exception {
        GLView bar = (GLView) field(page, "mMultipleSelectPageButtonView");
        GLView view = (GLView) field(bar, button);
        // The button's bounds are relative to the bar, so the bar's left and top are added to
        // reach the button's centre on the page.
        TestPictures.tap(mEPhoto, bar.bounds().left + view.bounds().centerX(),
                bar.bounds().top + view.bounds().centerY());
    }

    @Test
    public void shareSendsTheChosenItems() throws Exception {
        MultipleSelectPage page = startOnAAndC();
        // the share item's provider holds the intent its chooser sends
        Object provider = field(page, "mShareActionProvider");
        String history = (String) field(provider, "mShareHistoryFileName");
        Class<?> model = Class.forName("android.widget.ActivityChooserModel");
        Method get = model.getMethod("get", android.content.Context.class, String.class);
        Intent share = (Intent) model.getMethod("getIntent").invoke(get.invoke(null, mEPhoto, history));
        // One SEND_MULTIPLE intent with an image type carries both chosen URIs; only membership is
        // checked, not order.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("image/*", share.getType());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertTrue(uris.contains(uri(mA)));
        assertTrue(uris.contains(uri(mC)));
    }

    @Test
    public void deleteRemovesTheChosenItems() throws Exception {
        MultipleSelectPage page = startOnAAndC();
        Uri a = uri(mA);
        tapButton(page, "mDeleteButton");
        // The delete button first asks for confirmation; nothing is removed until the positive
        // button is pressed.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete the selected items?",
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the deletion the click posts run before the files are checked.
        ShadowLooper.idleMainLooper();
        assertFalse(mA.exists());
        assertFalse(mC.exists());
        assertTrue(mB.exists());
        // A query on a's old URI returns zero rows, so the store row went too, not just the file.
        Cursor cursor = mEPhoto.getContentResolver().query(a, null, null, null, null);
        assertEquals(0, cursor.getCount());
        cursor.close();
    }

    @Test
    public void tagTagsEachChosenItem() throws Exception {
        MultipleSelectPage page = startOnAAndC();
        tapButton(page, "mTagButton");
        // the tag list's header row adds a new tag
        Dialog list = ShadowDialog.getLatestDialog();
        ListView tags = (ListView) list.findViewById(R.id.tag_list);
        // getView(0) builds the header row, and performItemClick at position 0 runs the list's
        // click listener as a tap would; idling then lets the add dialog show.
        tags.performItemClick(tags.getAdapter().getView(0, null, tags), 0, 0);
        ShadowLooper.idleMainLooper();
        final AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.tag_add_edit_title)).setText("Beach");
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The stamp manager looks tags up by a list of paths, so each picture gets its own
        // one-item list.
        final EPhotoStampManager stamps = mEPhoto.getEPhotoApplication().getEPhotoStampManager();
        final List<Path> a = new ArrayList<Path>();
        a.add(Path.fromString("/local/image/item/" + id(mA)));
        final List<Path> c = new ArrayList<Path>();
        c.add(Path.fromString("/local/image/item/" + id(mC)));
        final List<Path> b = new ArrayList<Path>();
        b.add(Path.fromString("/local/image/item/" + id(mB)));
        // Tagging completes in the background, so drawing repeats until both a and c carry
        // "Beach".
        drawUntil(mEPhoto, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stamps.getTagNameListByMultiImages(a).contains("Beach")
                        && stamps.getTagNameListByMultiImages(c).contains("Beach");
            }
        });
        // b was not in the chosen set, so it must not have the tag.
        assertFalse(stamps.getTagNameListByMultiImages(b).contains("Beach"));
    }

    @Test
    public void aTapOnTheEighthItemOpensIt() throws Exception {
        StringBuilder set = new StringBuilder("/multi-view/{");
        for (int i = 0; i < 8; i++) {
            // Eight pictures in their own folder; mediaStore runs again so the new files get store
            // ids.
            TestPictures.jpeg(new File(mRoot, "Pictures/Eight"), i + ".jpg", 64, 48, 1000L + i);
        }
        TestPictures.mediaStore(mRoot);
        for (int i = 0; i < 8; i++) {
            // A comma goes before every item but the first, closing with the brace appended below.
            if (i > 0) set.append(',');
            set.append("/local/image/item/").append(id(new File(mRoot, "Pictures/Eight/" + i + ".jpg")));
        }
        mEPhoto = Robolectric.buildActivity(EPhoto.class, new Intent(Intent.ACTION_MAIN)
                .putExtra(EPhoto.ACTION_TARGET_STATE, MultipleSelectPage.class.getName())
                .putExtra(MultipleSelectPage.KEY_MEDIA_PATH, set.append('}').toString())).setup().get();
        final MultipleSelectPage page = (MultipleSelectPage) top();
        // Waits until the adapter has loaded slot 7, the last; tapping earlier would find no item
        // there.
        drawUntil(mEPhoto, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return ((MultipleDataAdapter) field(page, "mMultipleDataAdapter")).get(7) != null;
            }
        });
        // Calls the page's tap handler with index 7 directly, bypassing screen coordinates.
        page.onSingleTapUp(7);
        assertTrue(top() instanceof PhotoPage);
    }

    @Test
    public void anOpenAddTagDialogLetsTheActivityBeRecreated() throws Exception {
        String set = "/multi-view/{/local/image/item/" + id(mA) + "}";
        // The controller is kept so the same activity can be recreated below.
        ActivityController<EPhoto> controller = Robolectric.buildActivity(EPhoto.class,
                new Intent(Intent.ACTION_MAIN)
                        .putExtra(EPhoto.ACTION_TARGET_STATE, MultipleSelectPage.class.getName())
                        .putExtra(MultipleSelectPage.KEY_MEDIA_PATH, set)).setup();
        mEPhoto = controller.get();
        draw(mEPhoto);
        tapButton((MultipleSelectPage) top(), "mTagButton");
        ListView tags = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.tag_list);
        // The header row opens the add-tag dialog, the fragment later looked up by its tag.
        tags.performItemClick(tags.getAdapter().getView(0, null, tags), 0, 0);
        ShadowLooper.idleMainLooper();
        // recreate destroys the activity and rebuilds it from its saved state while the dialog is
        // open; EPhoto must bring MultipleSelectPage back on top.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        assertTrue(controller.get().getStateManager().getTopState() instanceof MultipleSelectPage);
        // the dialog without its page closes
        assertNull(controller.get().getFragmentManager().findFragmentByTag("add tag dialog"));
    }

    @Test
    public void theTagListWatchesTheTagsOnceAndStopsWhenThePageGoes() throws Exception {
        MultipleSelectPage page = startOnAAndC();
        // Opening the tag list twice, dismissing it each time, must leave one observer on the tags
        // URI, not one per opening.
        for (int i = 0; i < 2; i++) {
            tapButton(page, "mTagButton");
            ShadowDialog.getLatestDialog().dismiss();
        }
        ShadowContentResolver resolver = shadowOf(mEPhoto.getContentResolver());
        assertEquals(1, resolver.getContentObservers(ImageTags.CONTENT_URI).size());
        // Destroying the state manager ends the page, and with it the observer, so the count falls
        // to 0.
        mEPhoto.getStateManager().destroy();
        assertEquals(0, resolver.getContentObservers(ImageTags.CONTENT_URI).size());
    }

    /** Picks the action bar's cluster spinner row titled title. */
    private void selectCluster(int title) throws Exception {
        // Drawing first lets the action bar fill its spinner adapter before the rows are read.
        draw(mEPhoto);
        android.widget.BaseAdapter rows = (android.widget.BaseAdapter) field(
                mEPhoto.getEPhotoActionBar(), "mAdapter");
        int row = -1;
        // Every row is compared and the last match wins; row > 0 requires a match, and one not at
        // row 0.
        for (int i = 0; i < rows.getCount(); i++) {
            TextView view = (TextView) rows.getDropDownView(i, null, null);
            if (mEPhoto.getString(title).contentEquals(view.getText())) row = i;
        }
        assertTrue(row > 0);
        // Selecting the row runs the action bar's navigation listener, which switches the cluster.
        mEPhoto.getActionBar().setSelectedNavigationItem(row);
    }

    @Test
    public void theClusterSpinnerSwitchesTheAlbumSetToTimes() throws Exception {
        // The target-state extra opens the album set on the plain local set.
        mEPhoto = Robolectric.buildActivity(EPhoto.class, new Intent(Intent.ACTION_MAIN)
                .putExtra(EPhoto.ACTION_TARGET_STATE, AlbumSetPage.class.getName())
                .putExtra(AlbumSetPage.KEY_MEDIA_PATH, "/local/all")).setup().get();
        assertTrue(top() instanceof AlbumSetPage);
        selectCluster(R.string.times);
        // The switch lands over later draws, so drawing repeats until the times page is on top.
        drawUntil(mEPhoto, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return top() instanceof TimesAlbumSetPage;
            }
        });
        // The same path FilterUtils gives for index 1 of "/local/all".
        assertEquals("/time/album", top().getData().getString(AlbumSetPage.KEY_MEDIA_PATH));
    }

    @Test
    public void thePickersTagsClusterShowsTheTaggedImages() throws Exception {
        // A GET_CONTENT for images opens EPhoto as a picker on its album set.
        mEPhoto = Robolectric.buildActivity(EPhoto.class,
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")).setup().get();
        assertTrue(top() instanceof AlbumSetPage);
        final ActivityState albums = top();
        selectCluster(R.string.tag_page_title);
        // The new top is also an AlbumSetPage, so a different state object, not its class, shows
        // the switch happened.
        drawUntil(mEPhoto, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return top() != albums;
            }
        });
        assertTrue(top() instanceof AlbumSetPage);
        // The cluster type is asserted as 21; the path is the stamp cluster of the picker's combo
        // set with the image filter that newFilterPath adds for 1.
        assertEquals(21, top().getData().getInt(AlbumSetPage.KEY_SELECTED_CLUSTER_TYPE));
        assertEquals("/filter/mediatype/2/{/cluster/{/combo/{/mtp,/local/all}}/stamp}",
                top().getData().getString(AlbumSetPage.KEY_MEDIA_PATH));
    }
}
