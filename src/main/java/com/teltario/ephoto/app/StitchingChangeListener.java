/*
 * Callbacks reporting, per content URI, that stitching was queued, progressed or produced a
 * result.
 */
package com.teltario.ephoto.app;

import android.net.Uri;

public interface StitchingChangeListener {
    public void onStitchingQueued(Uri uri);
    public void onStitchingProgress(Uri uri, int progress);
    public void onStitchingResult(Uri uri);
}
