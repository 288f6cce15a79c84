// Robolectric's media scanner only records the paths; this one also adds each file to the media store
// and reports the scan done with its URI, as the platform's scanner does (waiters on the callback end).
package com.teltario.ephoto.app;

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
            if (new File(path).exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Files.FileColumns.DATA, path);
                uri = context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
            }
            if (callback != null) callback.onScanCompleted(path, uri);
        }
    }
}
