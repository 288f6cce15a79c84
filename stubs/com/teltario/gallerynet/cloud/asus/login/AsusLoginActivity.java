// Stands in for the companion app's ASUS WebStorage sign-in screen (see stub.LoginActivity).
package com.teltario.gallerynet.cloud.asus.login;

import android.content.Intent;

import com.teltario.gallerynet.stub.LoginActivity;

public class AsusLoginActivity extends LoginActivity {
    @Override
    protected int getWebId() {
        return 0;
    }

    @Override
    protected void onLoggedIn() {
        Intent i = new Intent("com.teltario.ephoto.cloud.asus.AsusLoginDialog.login");
        i.putExtra("login.result", 0);
        i.setClassName("com.teltario.ephoto",
                "com.teltario.ephoto.cloud.WebServiceStub$SyncDoneReceiver");
        sendBroadcast(i);
    }
}
