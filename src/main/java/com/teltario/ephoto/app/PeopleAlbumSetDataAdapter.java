package com.teltario.ephoto.app;

import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.ui.PeopleAlbumSetView;

/** Model behind PeopleAlbumSetView: the people albums of a PeopleAlbumSet with one cover each. */
public class PeopleAlbumSetDataAdapter extends ClusterSetDataAdapter
        implements PeopleAlbumSetView.Model {
    public PeopleAlbumSetDataAdapter(AbstractEPhotoActivity activity, MediaSet albumSet,
            int cacheSize) {
        super(activity, albumSet, cacheSize);
    }
}
