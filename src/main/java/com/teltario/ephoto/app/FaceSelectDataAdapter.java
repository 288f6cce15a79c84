package com.teltario.ephoto.app;

import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.ui.FaceSelectView;

/**
 * Model behind FaceSelectView: the photos suggested for a face, read like an album's items.
 */
public class FaceSelectDataAdapter extends AlbumDataAdapter implements FaceSelectView.Model {

    public FaceSelectDataAdapter(AbstractEPhotoActivity activity, MediaSet mediaSet) {
        super(activity, mediaSet);
    }
}
