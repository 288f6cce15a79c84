// Asks to confirm the SkyDrive logout, then logs out through the companion service.
package com.teltario.ephoto.cloud.skydrive;

import com.teltario.ephoto.cloud.CloudLogoutDialog;

public class SkyDriveLogoutDialog extends CloudLogoutDialog {
    public SkyDriveLogoutDialog() {
        super(4);
    }
}
