// Pinning a friend from the list puts the friend in the pin list the home page reads; a second tap
// unpins.
package com.teltario.ephoto.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.friends.list.AbstractFriendsFragment;
import com.teltario.ephoto.friends.list.ContactListItemView;
import com.teltario.ephoto.main.PinFriendData;
import com.teltario.ephoto.provider.EPhotoStampManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FriendsPinTest {

    @Test
    public void pinPutsTheFriendOnTheHomePageList() throws Exception {
        // The fixture runs before the activity is built because the list reads its friends when it
        // is created.
        FriendsFixture.setUp();
        FriendsActivity activity = Robolectric.buildActivity(FriendsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        AbstractFriendsFragment fragment = (AbstractFriendsFragment) activity.getFragmentManager()
                .findFragmentByTag("friends_list");
        EPhotoStampManager stamps = ((EPhotoApp) RuntimeEnvironment.getApplication())
                .getEPhotoStampManager();

        // Position 2 is CAROL, since rows are sorted by name ignoring case; the row is built fresh
        // with a null convertView.
        ContactListItemView row = (ContactListItemView) fragment.getAdapter().getView(2, null,
                new LinearLayout(activity));
        View pin = row.getPinImageView();
        // The first click pins the friend: the icon turns selected, and the stamp manager's pin
        // list, the one the home page reads, gains one entry carrying both the id and the name.
        pin.performClick();
        assertTrue(pin.isSelected());
        List<PinFriendData> pinned = stamps.getPinFriendList();
        assertEquals(1, pinned.size());
        assertEquals(FriendsFixture.CAROL, pinned.get(0).getFriendId());
        assertEquals("Carol", pinned.get(0).getFriendName());

        // A second click on the same icon unpins, clearing both the selected state and the
        // manager's record.
        pin.performClick();
        assertFalse(pin.isSelected());
        assertFalse(stamps.isFriendPin(FriendsFixture.CAROL));
    }
}
