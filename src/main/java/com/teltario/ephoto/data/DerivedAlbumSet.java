package com.teltario.ephoto.data;

import java.util.ArrayList;

/**
 * A set made from a base set (ClusterAlbumSet, FilterSet): it bears the base set's name, holds
 * its albums in mAlbums and passes a change of the base set on to its own listeners.
 */
public abstract class DerivedAlbumSet<T extends MediaSet> extends MediaSet
        implements ContentListener {
    protected final MediaSet mBaseSet;
    protected final ArrayList<T> mAlbums = new ArrayList<T>();

    protected DerivedAlbumSet(Path path, MediaSet baseSet) {
        super(path, INVALID_DATA_VERSION);
        mBaseSet = baseSet;
        baseSet.addContentListener(this);
    }

    @Override
    public String getName() {
        return mBaseSet.getName();
    }

    @Override
    public MediaSet getSubMediaSet(int index) {
        return mAlbums.get(index);
    }

    @Override
    public int getSubMediaSetCount() {
        return mAlbums.size();
    }

    @Override
    public void onContentDirty() {
        notifyContentChanged();
    }
}
