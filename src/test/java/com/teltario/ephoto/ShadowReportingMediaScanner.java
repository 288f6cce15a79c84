// Robolectric host shadow: its media scanner only records the paths; this one also does the device's part over
// the media store: a file that is there gets its row (added when missing), a file that is gone loses its row, and
// the scan is reported done with the row's URI (null for a gone file), so waiters on the callback end.
package com.teltario.ephoto;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;

@Implements(MediaScannerConnection.class)
public class ShadowReportingMediaScanner extends ShadowMediaScannerConnection {
    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
            MediaScannerConnection.OnScanCompletedListener callback) {
        ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, callback);
        if (paths == null) return;
        for (String path : paths) {
            Uri uri = null;
            try {
                if (new File(path).exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Files.FileColumns.DATA, path);
                    uri = context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
                } else {
                    context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                            MediaStore.Files.FileColumns.DATA + "=?", new String[] {path});
                }
            } catch (IllegalArgumentException e) {
                // a test without the media store stand-in: the scan finds no row
            }
            if (callback != null) callback.onScanCompleted(path, uri);
        }
    }
}
