// Stands in for the companion app's SkyDrive sign-in screen (see stub.LoginActivity).
package com.teltario.gallerynet.cloud.skydrive;

import com.teltario.gallerynet.stub.LoginActivity;

public class SkyDriveLoginActivity extends LoginActivity {
    @Override
    protected int getWebId() {
        return 4;
    }
}
