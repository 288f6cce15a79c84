/*
 * Placeholder action image for locked content: it passes the path, the application and the
 * locked-placeholder drawable to ActionImage.
 */
package com.teltario.ephoto.data;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;

public class UnlockImage extends ActionImage {

    @SuppressWarnings("unused")
    private static final String TAG = "UnlockImage";

    public UnlockImage(Path path, EPhotoApp application) {
        super(path, application, R.drawable.placeholder_locked);
    }

}
