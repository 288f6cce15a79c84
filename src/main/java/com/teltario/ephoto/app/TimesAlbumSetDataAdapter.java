package com.teltario.ephoto.app;

import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.ui.TimesAlbumSetView;

/** Model behind TimesAlbumSetView: the time albums of a TimeAlbumSet with one cover each. */
public class TimesAlbumSetDataAdapter extends ClusterSetDataAdapter
        implements TimesAlbumSetView.Model {
    public TimesAlbumSetDataAdapter(AbstractEPhotoActivity activity, MediaSet albumSet,
            int cacheSize) {
        super(activity, albumSet, cacheSize);
    }
}
