// Stands in for the companion app's Facebook sign-in screen (see stub.LoginActivity).
package com.teltario.gallerynet.cloud.facebook;

import android.content.Intent;

import com.teltario.gallerynet.stub.LoginActivity;

public class FacebookLoginActivity extends LoginActivity {
    @Override
    protected int getWebId() {
        return 1;
    }

    @Override
    protected void onLoggedIn() {
        Intent i = new Intent("com.teltario.ephoto.facebookforasusstudio.login.complete");
        i.putExtra("logrequest", 0);
        i.setClassName("com.teltario.ephoto",
                "com.teltario.ephoto.cloud.WebServiceStub$FacebookReceiver");
        sendBroadcast(i);
    }
}
