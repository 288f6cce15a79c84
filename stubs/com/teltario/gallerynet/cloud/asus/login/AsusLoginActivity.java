// Stands in for the companion app's ASUS WebStorage sign-in screen (see stub.LoginActivity).
package com.teltario.gallerynet.cloud.asus.login;

import com.teltario.gallerynet.stub.LoginActivity;

public class AsusLoginActivity extends LoginActivity {
    @Override
    protected int getWebId() {
        return 0;
    }

    @Override
    protected void onLoggedIn() {
        sendLoggedIn("com.teltario.ephoto.cloud.asus.AsusLoginDialog.login", "login.result",
                "com.teltario.ephoto.cloud.WebServiceStub$SyncDoneReceiver");
    }
}
