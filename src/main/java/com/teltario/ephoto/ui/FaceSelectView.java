package com.teltario.ephoto.ui;

import com.teltario.ephoto.app.AbstractEPhotoActivity;

/**
 * The face select grid: the photos suggested for a face, fed by a Model (FaceSelectDataAdapter)
 * and shown as the album grid shows its items.
 */
public class FaceSelectView extends AlbumView {

    // The album grid's model and listener: the face select page reads its photos the same way.
    public interface Model extends AlbumView.Model {
    }

    public interface ModelListener extends AlbumView.ModelListener {
    }

    public FaceSelectView(AbstractEPhotoActivity activity, SlotViewforAlbumView.Spec spec,
            int cacheThumbSize) {
        super(activity, spec, cacheThumbSize);
    }
}
