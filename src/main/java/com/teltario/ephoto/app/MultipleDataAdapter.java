package com.teltario.ephoto.app;

import com.teltario.ephoto.data.MediaSet;

/**
 * Model behind MultipleView: the items of the multi-view set the multiple-select page shows.
 */
public class MultipleDataAdapter extends AlbumDataAdapter {

    public MultipleDataAdapter(AbstractEPhotoActivity activity, MediaSet mediaSet) {
        super(activity, mediaSet);
    }
}
