// The friends screen opened from the home page: the friend list of the social account (Facebook by
// default, Picasa with ACCOUNT_PICASA); a tap on a friend opens the friend's albums.
package com.teltario.ephoto.friends;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.teltario.ephoto.R;
import com.teltario.ephoto.friends.list.FacebookFriendsFragment;
import com.teltario.ephoto.friends.list.PicasaFriendsFragment;
import com.teltario.ephoto.util.EPhotoUtils;

/**
 * Hosts a single friends-list fragment in a bare FrameLayout whose id is set in code, so the
 * fragment transaction below can target R.id.fragment_container without any layout file.
 */
public class FriendsActivity extends Activity {
    public static final String KEY_EXTRA_ACCOUNTTYPE = FriendsLoginActivity.KEY_EXTRA_ACCOUNTTYPE;
    public static final int ACCOUNT_FACEBOOK = FriendsLoginActivity.FACEBOOK_ACCOUNT;
    /**
     * Compared against the intent extra; any other value, including a missing extra (which reads
     * as ACCOUNT_FACEBOOK), selects FacebookFriendsFragment.
     */
    public static final int ACCOUNT_PICASA = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EPhotoUtils.checkStatusBarVisibility(this);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        setContentView(container);
        setTitle(R.string.friends);

        ActionBar actionbar = getActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
        }

        // Only on a fresh start: after recreation the FragmentManager restores the "friends_list"
        // fragment itself, and adding another here would stack two lists in the same container.
        if (savedInstanceState == null) {
            Fragment fragment = getIntent().getIntExtra(KEY_EXTRA_ACCOUNTTYPE, ACCOUNT_FACEBOOK) == ACCOUNT_PICASA
                    ? new PicasaFriendsFragment() : new FacebookFriendsFragment();
            getFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment, "friends_list")
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled above just finishes this activity, returning to whatever screen
        // started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
