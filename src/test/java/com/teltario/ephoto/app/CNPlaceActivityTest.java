// The Baidu place screen of the other version: it starts from a media path, and its drawer lists
// the device albums, the Omlet row, and the clouds and friends that the cloud stand-ins hold.
package com.teltario.ephoto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.place.CNfragment.CNPlaceMapView;
import com.teltario.service.account.clouds.CloudsProvider;
import com.teltario.service.cloudstorage.dataprovider.DataProvider;
import com.teltario.service.cloudstorage.dataprovider.DataProviderService;
import com.teltario.socialnetwork.SocialNetworkManagerTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runs under EPhotoAppImpl, since setUp and installClouds use that application type rather than a
 * plain Application.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EPhotoAppImpl.class)
public class CNPlaceActivityTest {
    /** The cloud stand-ins (social network server, cloud storage), bound; and the screens' BatchService. */
    public static void installClouds(EPhotoAppImpl app) {
        // Installs the network service and the social network server, then logs in user 1 as
        // tester, so the drawer finds a logged-in social account.
        com.teltario.ephoto.cloud.CompanionTestSupport.installNetWorkService(app);
        SocialNetworkManagerTest.installServer(app);
        com.teltario.gallerynet.stub.CompanionDb.get(app).login(1, "tester");
        // Registers both content providers under their authorities, so the app's queries on those
        // authorities reach them in process.
        Robolectric.setupContentProvider(CloudsProvider.class, CloudsProvider.AUTHORITY);
        Robolectric.setupContentProvider(DataProvider.class, DataProvider.AUTHORITY);
        // Any bind to the cloud storage component gets the binder of a DataProviderService set up
        // by Robolectric, so the app talks to it in the same process.
        ComponentName storage = new ComponentName("com.teltario.service.cloudstorage",
                DataProviderService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(storage), storage,
                Robolectric.setupService(DataProviderService.class).onBind(null));
        // BatchService is bound the same way, by its own component.
        ComponentName batch = new ComponentName(app, BatchService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, BatchService.class), batch,
                Robolectric.setupService(BatchService.class).onBind(null));
        // Cloud binding starts only after both bindings are registered; idling the main looper
        // then runs the connection callbacks.
        app.bindCloudService(false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows' values under a key, as the drawer list shows them. */
    public static List<String> rows(Activity activity, int listId, String key) {
        // Fails the test when the list has no adapter yet, as happens before the delayed adapter
        // build.
        ListAdapter adapter = ((ListView) activity.findViewById(listId)).getAdapter();
        assertNotNull(adapter);
        List<String> values = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row must be a Map; String.valueOf turns a missing key into the text "null"
            // instead of throwing.
            values.add(String.valueOf(((Map<?, ?>) adapter.getItem(i)).get(key)));
        }
        return values;
    }

    /** The texts of an alert's list rows, as its row layout shows them. */
    public static List<String> dialogRows(AlertDialog dialog) {
        ListView list = dialog.getListView();
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row view with no view to reuse and reads it as a TextView, so the row
            // layout's root must be a TextView.
            texts.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return texts;
    }

    /** The action bar's navigation spinner under a view. */
    public static Spinner spinner(View view) {
        // Depth-first search in child order: the first Spinner found wins, and null comes back
        // when the tree has none.
        if (view instanceof Spinner) {
            return (Spinner) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Spinner found = spinner(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private EPhotoAppImpl mApp;

    private CNPlaceActivity start() {
        // Opens on the all-photos media path; both extras are read by the activity.
        Intent intent = new Intent(mApp, CNPlaceActivity.class)
                .putExtra("media-path", "/local/all").putExtra("all_photos", true);
        CNPlaceActivity activity = Robolectric.buildActivity(CNPlaceActivity.class, intent).setup().get();
        // The lists' adapters are built 500 ms after the layout, the rescans 1.5 s after resume.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    @Before
    public void setUp() {
        mApp = (EPhotoAppImpl) RuntimeEnvironment.getApplication();
        installClouds(mApp);
    }

    @Test
    public void startsOnAMediaPathWithItsDrawer() {
        CNPlaceActivity activity = start();

        assertNotNull(activity.findViewById(R.id.bmapView));
        assertEquals(CNPlaceMapView.class, activity.findViewById(R.id.bmapView).getClass());
        List<String> devices = rows(activity, R.id.left_drawer_device_list, "title");
        assertEquals(mApp.getResources().getStringArray(R.array.device_album)[0], devices.get(0));
        // Without the Omlet app the shared list is its one login row.
        assertEquals(1, rows(activity, R.id.left_drawer_share_list, "title").size());
        // The social network stand-in holds a logged-in Facebook user; no cloud storage is logged in.
        assertEquals(List.of("Facebook"), rows(activity, R.id.left_drawer_cloud_list, "cloudname"));
        assertEquals(List.of("Facebook"), rows(activity, R.id.left_drawer_friends_list, "cloudname"));
    }

    @Test
    public void addCloudRowOffersTheCloudsNotLoggedIn() {
        CNPlaceActivity activity = start();
        // Clicking the add-cloud row shows a dialog offering only the cloud storage services that
        // are not logged in, three here since none is logged in.
        activity.findViewById(R.id.add_cloud_account_layout).performClick();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(List.of("Dropbox", "Google Drive", "Google+ Picasa"), dialogRows(dialog));
    }

    @Test
    public void sortMenuListsTheOrdersAndTimeLeavesWithItsResult() {
        CNPlaceActivity activity = start();
        // The navigation spinner is searched for from the decor view, as the action bar lies
        // outside the content view.
        Spinner sort = spinner(activity.getWindow().getDecorView());
        // Dropdown position 3 is the sort-by-location entry.
        assertEquals(activity.getString(R.string.action_sort_by_location), ((TextView) sort.getAdapter()
                .getDropDownView(3, null, sort)).getText().toString());

        // Picking the first entry ends the screen: after idling, the test expects result code 21
        // and the activity finishing.
        sort.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(21, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
