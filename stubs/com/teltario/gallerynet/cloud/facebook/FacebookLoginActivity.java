// Stands in for the companion app's Facebook sign-in screen (see stub.LoginActivity).
package com.teltario.gallerynet.cloud.facebook;

import com.teltario.gallerynet.stub.LoginActivity;

public class FacebookLoginActivity extends LoginActivity {
    @Override
    protected int getWebId() {
        return 1;
    }

    @Override
    protected void onLoggedIn() {
        sendLoggedIn("com.teltario.ephoto.facebookforasusstudio.login.complete", "logrequest",
                "com.teltario.ephoto.cloud.WebServiceStub$FacebookReceiver");
    }
}
