/*
 * Stands in for the companion app's cloud sign-in screens: a plain stand-in that signs in at once
 * with the account name in the system property gallerynet.account (default "Gallery User"), syncs
 * that cloud, and finishes. With the extra log_type=logout it signs out instead.
 */
package com.teltario.gallerynet.stub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class LoginActivity extends Activity {
    protected abstract int getWebId();

    /** Tells the gallery the sign-in is done. */
    protected void onLoggedIn() {
    }

    /** Broadcasts action to the gallery's receiver class, with extra 0 (success). */
    protected void sendLoggedIn(String action, String extra, String receiver) {
        Intent i = new Intent(action);
        i.putExtra(extra, 0);
        i.setClassName("com.teltario.ephoto", receiver);
        sendBroadcast(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CompanionDb db = CompanionDb.get(this);
        int web = getWebId();
        if ("logout".equals(getIntent().getStringExtra("log_type"))) {
            db.logout(web);
        } else {
            db.login(web, System.getProperty("gallerynet.account", "Gallery User"));
            NetWorkService.sendSyncDone(this, web, true, db.syncAll(web) ? 0 : 1);
            onLoggedIn();
        }
        finish();
    }
}
