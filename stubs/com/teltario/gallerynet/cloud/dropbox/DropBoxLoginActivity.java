// Stands in for the companion app's Dropbox sign-in screen (see stub.LoginActivity).
package com.teltario.gallerynet.cloud.dropbox;

import com.teltario.gallerynet.stub.LoginActivity;

public class DropBoxLoginActivity extends LoginActivity {
    @Override
    protected int getWebId() {
        return 3;
    }
}
