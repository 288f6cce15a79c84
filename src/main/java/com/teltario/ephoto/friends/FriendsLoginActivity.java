/*
 * Screen that asks the user either to sign in to an account or to turn on sync for it, based on
 * two Intent extras. Both extras default to a Facebook login. In login mode, the click starts the
 * external login flow and sets mIsLogInProcessed. When the activity resumes after that, onResume
 * ends it with RESULT_OK. In sync mode, the click turns sync on and ends the activity with
 * RESULT_OK at once. On CN SKU or CTA builds, the button is shown disabled.
 */
package com.teltario.ephoto.friends;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.cloud.CloudUtils;
import com.teltario.ephoto.cloud.LogFunction;
import com.teltario.ephoto.cloud.WebServiceStub;
import com.teltario.ephoto.cloud.facebook.FacebookLogFunction;
import com.teltario.ephoto.util.EPhotoUtils;

public class FriendsLoginActivity extends Activity {

    public static final String KEY_EXTRA_ACCOUNTTYPE = "key_extra_accounttype";
    public static final String KEY_EXTRA_ACTIONTYPE = "key_extra_actiontype";

    public static final int FACEBOOK_ACCOUNT = 0;

    public static final int ACTION_LOGIN = 0;
    public static final int ACTION_SYNC = 1;

    private int mAccountType;
    private int mActionType;

    /**
     * Only set for FACEBOOK_ACCOUNT. It fills the %s slot of the sign-in and sync strings.
     */
    private String mAccountTitle;
    private TextView mNeedLoginTxt;
    private Button mSignInButton;
    /**
     * Set only after the login button is clicked. The onResume that follows returning from the
     * login flow then finishes this screen.
     */
    private boolean mIsLogInProcessed = false;

    private final String TITLE_FACEBOOK = "Facebook";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EPhotoUtils.checkStatusBarVisibility(this);
        setContentView(R.layout.asus_friends_login);

        ActionBar actionbar = getActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        mAccountType = intent.getIntExtra(KEY_EXTRA_ACCOUNTTYPE, FACEBOOK_ACCOUNT);
        mActionType = intent.getIntExtra(KEY_EXTRA_ACTIONTYPE, ACTION_LOGIN);

        mNeedLoginTxt = (TextView) findViewById(R.id.need_login_string);
        mSignInButton = (Button) findViewById(R.id.login_button);

        if (mAccountType == FACEBOOK_ACCOUNT) {
            mAccountTitle = TITLE_FACEBOOK;
        }

        if (mActionType == ACTION_LOGIN) {
            mNeedLoginTxt.setText(R.string.need_login_string);
            String signIn = String.format(getString(R.string.sign_in),
                    mAccountTitle);
            mSignInButton.setText(signIn);
            mSignInButton.setOnClickListener(mLoginListener);

        } else if (mActionType == ACTION_SYNC) {
            String needSync = String.format(getString(R.string.need_sync),
                    mAccountTitle);
            String syncOn = String.format(getString(R.string.sync_on),
                    mAccountTitle);
            mNeedLoginTxt.setText(needSync);
            mSignInButton.setText(syncOn);
            mSignInButton.setOnClickListener(mSyncOnListener);
        }

        // Sign-in is disabled on these builds, and the 0.3 alpha also dims the button visibly.
        if (CloudUtils.isCNSku() || CloudUtils.isCTA()) {
            mSignInButton.setEnabled(false);
            mSignInButton.setAlpha(0.3f);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // False on the first resume after onCreate, so the screen stays open until a login has
        // been started.
        if (mIsLogInProcessed) {
            setResult(Activity.RESULT_OK, null);
            this.finish();
        }
    }

    private View.OnClickListener mLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mAccountType == FACEBOOK_ACCOUNT) {
                LogFunction logFunc = new FacebookLogFunction();
                logFunc.login(FriendsLoginActivity.this);
            }
            // Set even when the account type is not Facebook, so any click leads to finishing on
            // the next resume.
            mIsLogInProcessed = true;
        }
    };

    private View.OnClickListener mSyncOnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mAccountType == FACEBOOK_ACCOUNT) {
                // Unlike login, sync needs no external screen, so the result is sent and the
                // activity closes straight after this call.
                WebServiceStub.turnOnSync(1, FriendsLoginActivity.this);
            }
            setResult(Activity.RESULT_OK, null);
            finish();
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;

        }
        // Returns true for every item, so all menu selections count as handled here. Only the home
        // item does anything, acting like the back button.
        return true;
    }
}
