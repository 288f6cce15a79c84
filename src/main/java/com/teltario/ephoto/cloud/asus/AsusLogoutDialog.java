// Asks to confirm the ASUS WebStorage logout, then logs out through the companion service.
package com.teltario.ephoto.cloud.asus;

import com.teltario.ephoto.cloud.CloudLogoutDialog;

public class AsusLogoutDialog extends CloudLogoutDialog {
    public AsusLogoutDialog() {
        super(0);
    }
}
