// The Facebook friend list: sorted by name with alphabet sections for the fast scroller, and a
// search that filters the names and highlights the searched text.
package com.teltario.ephoto.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.LinearLayout;

import com.teltario.ephoto.friends.list.AbstractFriendsAdapter;
import com.teltario.ephoto.friends.list.AbstractFriendsFragment;
import com.teltario.ephoto.friends.list.ContactListItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FriendsListTest {
    /**
     * Built fresh in each setUp, after the fixture has filled the providers.
     */
    private FriendsActivity mActivity;
    private AbstractFriendsFragment mFragment;

    @Before
    public void setUp() throws Exception {
        FriendsFixture.setUp();
        mActivity = Robolectric.buildActivity(FriendsActivity.class).setup().get();
        // Delivers the loader results posted to the main looper, so the adapter is filled before
        // any assertion.
        ShadowLooper.idleMainLooper();
        // The list fragment is looked up by the tag the activity adds it under; the cast fails if
        // another fragment holds that tag.
        mFragment = (AbstractFriendsFragment) mActivity.getFragmentManager()
                .findFragmentByTag("friends_list");
    }

    /**
     * Passing a null convertView makes the adapter bind a new row on every call, so a row never
     * carries state from an earlier position.
     */
    private ContactListItemView row(int position) {
        return (ContactListItemView) mFragment.getAdapter().getView(position, null,
                new LinearLayout(mActivity));
    }

    @Test
    public void listsFriendsSortedWithFastScrollSections() {
        AbstractFriendsAdapter adapter = (AbstractFriendsAdapter) mFragment.getAdapter();
        assertEquals(adapter, mFragment.getListView().getAdapter());
        assertEquals(3, adapter.getCount());
        // The order ignores case: by plain character codes "Bob" (66) would come before "alice"
        // (97).
        assertEquals("alice", adapter.getDisplaynameByPosition(0));
        assertEquals("Bob", adapter.getDisplaynameByPosition(1));
        assertEquals("Carol", adapter.getDisplaynameByPosition(2));
        assertEquals(FriendsFixture.CAROL, adapter.getUserIdByPosition(2));
        assertEquals(Arrays.asList("A", "B", "C"), Arrays.asList(adapter.getSections()));
        // Section 2, "C", starts at position 2, the row of CAROL.
        assertEquals(2, adapter.getPositionForSection(2));
        assertEquals("A", row(0).getSectionHeaderView().getText().toString());
        // The signed-in user (my_relation 2) is not among the friends.
        assertEquals("Carol", row(2).getNameTextView().getText().toString());
    }

    @Test
    public void searchFiltersAndHighlightsTheName() {
        // "ar" occurs only in CAROL's name, at characters 1 to 3, so one row is left and its
        // highlight span covers just those two characters.
        mFragment.setQueryString("ar");
        ShadowLooper.idleMainLooper();
        assertEquals(1, mFragment.getAdapter().getCount());
        CharSequence name = row(0).getNameTextView().getText();
        assertEquals("Carol", name.toString());
        ForegroundColorSpan[] spans = ((Spanned) name).getSpans(0, name.length(),
                ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(1, ((Spanned) name).getSpanStart(spans[0]));
        assertEquals(3, ((Spanned) name).getSpanEnd(spans[0]));

        // An empty query restores all three rows.
        mFragment.setQueryString("");
        ShadowLooper.idleMainLooper();
        assertEquals(3, mFragment.getAdapter().getCount());
        // Either the name is plain text again, or it is spanned with no colour span across its
        // five characters; both mean the highlight was removed.
        assertTrue(!(row(2).getNameTextView().getText() instanceof Spanned)
                || ((Spanned) row(2).getNameTextView().getText()).getSpans(0, 5,
                        ForegroundColorSpan.class).length == 0);
    }
}
