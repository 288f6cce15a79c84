// Robolectric host shadow: a public directory named with a leading slash ("/Download/", as the
// gallery passes it) lies inside the external storage, as on a device, instead of at the host's root.
package com.teltario.ephoto.cloud;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@Implements(Environment.class)
public class ShadowPublicDirectories extends ShadowEnvironment {
    @Implementation
    protected static File getExternalStoragePublicDirectory(String type) {
        File root = ShadowEnvironment.getExternalStoragePublicDirectory(null);
        return root == null || type == null ? root : new File(root, type);
    }
}
