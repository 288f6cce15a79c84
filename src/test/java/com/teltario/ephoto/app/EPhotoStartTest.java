// The start: the launcher intent opens EPhoto with MainPage on its state manager, under the device-check dialog;
// the picker intents resolve to EPhoto with and without a type, and it reads the type.
package com.teltario.ephoto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import com.teltario.ephoto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EPhotoStartTest {

    @Test
    public void launcherIntentOpensMainPageUnderDeviceCheck() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        EPhoto ephoto = Robolectric.buildActivity(EPhoto.class, intent).setup().get();
        // Runs the work EPhoto posts to the main looper while starting, so it is done before the
        // asserts read its states and dialogs.
        ShadowLooper.idleMainLooper();

        StateManager states = ephoto.getStateManager();
        // Exactly one state: MainPage is the stack's only entry, not pushed over another page.
        assertEquals(1, states.getStateCount());
        assertTrue(states.getTopState() instanceof MainPage);
        assertEquals(View.VISIBLE, ephoto.getMainPage().getVisibility());

        // Off the maker's devices the check fails: its dialog is up, and its button ends EPhoto.
        AlertDialog check = null;
        String error = ephoto.getString(R.string.asus_model_name_error);
        // Every dialog shown so far is scanned, not just the latest, since other dialogs may have
        // shown after the check; a dialog matches when its standard message view holds the
        // device-check error string, and the last match wins.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = (TextView) dialog.findViewById(android.R.id.message);
            // Dialogs without the standard message view return null here and are skipped.
            if (dialog.isShowing() && message != null
                    && error.contentEquals(message.getText())) {
                check = (AlertDialog) dialog;
            }
        }
        assertNotNull("device-check dialog", check);
        check.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles again so work the click posts has run; isFinishing is true once finish has been
        // called.
        ShadowLooper.idleMainLooper();
        assertTrue(ephoto.isFinishing());
    }

    @Test
    public void pickersResolveWithAndWithoutATypeAndReadIt() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Three actions times three types (none, image, video) make nine queries; each must
        // resolve to exactly one activity, EPhoto, and MATCH_DEFAULT_ONLY counts only filters that
        // also carry the default category.
        for (String action : new String[] {EPhoto.ASUS_MULTI_SELECT_PICKER,
                EPhoto.ASUS_PHOTO_ALBUM_PICKER, EPhoto.ASUS_VIDEO_ALBUM_PICKER}) {
            for (String type : new String[] {null, "image/*", "video/*"}) {
                List<ResolveInfo> found = pm.queryIntentActivities(
                        new Intent(action).setType(type), PackageManager.MATCH_DEFAULT_ONLY);
                assertEquals(action + " " + type, 1, found.size());
                assertEquals(EPhoto.class.getName(), found.get(0).activityInfo.name);
            }
        }
        Intent video = new Intent(EPhoto.ASUS_VIDEO_ALBUM_PICKER).setType("video/*");
        EPhoto ephoto = Robolectric.buildActivity(EPhoto.class, video).setup().get();
        ShadowLooper.idleMainLooper();
        ActivityState top = ephoto.getStateManager().getTopState();
        assertTrue(top instanceof AlbumSetPage);
        assertEquals(2, top.getData().getInt(EPhoto.KEY_TYPE_BITS));
    }
}
