/*
 * Sends a view intent for the external images collection, flagged for slideshow and dream, then
 * finishes immediately.
 */
package com.teltario.ephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * Launches the slideshow view for the dream intent.
 */
public class SlideshowDream extends Activity {
    @Override
    public void onCreate(Bundle bndl) {
        super.onCreate(bndl);

        final Intent i = new Intent(Intent.ACTION_VIEW, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                .putExtra("slideshow", true)
                .putExtra("dream", true)
                .setFlags(getIntent().getFlags());
        startActivity(i);
        finish();
    }
}
