// The sign-in screen asking to turn sync on: its button turns the companion's sync on and
// finishes with RESULT_OK.
package com.teltario.ephoto.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoAppImpl;
import com.teltario.ephoto.cloud.CompanionTestSupport;
import com.teltario.gallerynet.stub.CompanionDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FriendsLoginActivityTest {

    @Test
    public void syncOnFinishesWithOk() {
        EPhotoAppImpl app = (EPhotoAppImpl) RuntimeEnvironment.getApplication();
        // The network service is installed on the application before the activity starts, so the
        // sync step can reach the companion.
        CompanionTestSupport.installNetWorkService(app);
        // Logs in account 1; the final assertion checks that sync was enabled for this same
        // account.
        CompanionDb.get(app).login(1, "Ann");
        // The account type picks the service name shown in the prompt, and the action type makes
        // the button turn sync on.
        Intent intent = new Intent()
                .putExtra(FriendsLoginActivity.KEY_EXTRA_ACCOUNTTYPE, FriendsLoginActivity.FACEBOOK_ACCOUNT)
                .putExtra(FriendsLoginActivity.KEY_EXTRA_ACTIONTYPE, FriendsLoginActivity.ACTION_SYNC);
        FriendsLoginActivity activity = Robolectric.buildActivity(FriendsLoginActivity.class, intent)
                .setup().get();
        TextView text = (TextView) activity.findViewById(R.id.need_login_string);
        // The prompt is the need_sync string formatted with the service name.
        assertEquals(String.format(activity.getString(R.string.need_sync), "Facebook"),
                text.getText().toString());
        ((Button) activity.findViewById(R.id.login_button)).performClick();
        // One click both turns sync on and finishes with RESULT_OK; the three checks cover each
        // effect.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(CompanionDb.get(app).isSyncable(1));
    }
}
