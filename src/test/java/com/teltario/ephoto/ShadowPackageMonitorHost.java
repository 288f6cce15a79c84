// Robolectric host shadow: the package manager accepts package-monitor callbacks (ShareActionProvider's
// ActivityChooserModel registers one) and ignores them, as no packages change under the host.
package com.teltario.ephoto;

import android.os.IRemoteCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class ShadowPackageMonitorHost extends ShadowApplicationPackageManager {
    @Implementation
    protected void registerPackageMonitorCallback(IRemoteCallback callback, int userId) {
    }

    @Implementation
    protected void unregisterPackageMonitorCallback(IRemoteCallback callback) {
    }
}
