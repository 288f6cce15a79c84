package com.teltario.ephoto.ui;

import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaSet;

/**
 * The model of a cluster grid (TimesAlbumSetView, PeopleAlbumSetView): albums with their covers,
 * loaded around an active window, and the listener told of changes.
 */
public interface ClusterSetModel {
    MediaItem[] getCoverItems(int index);

    MediaSet getMediaSet(int index);

    int size();

    void setActiveWindow(int start, int end);

    void setModelListener(Listener listener);

    public interface Listener {
        void onWindowContentChanged(int index);

        void onSizeChanged(int size);
    }
}
