/*
 * Joins the sub-sets of several album sets into one index range, in the order the sets were given.
 * Content changes from each member set are passed on to this set's listeners. The version moves
 * whenever any member's reload returns a version newer than this set's.
 */
package com.teltario.ephoto.data;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;

import java.util.ArrayList;

/** Several album sets shown as one: their albums one after another. Missing sets are skipped. */
public class ComboAlbumSet extends MediaSet implements ContentListener {
    @SuppressWarnings("unused")
    private static final String TAG = "ComboAlbumSet";
    private final MediaSet[] mSets;
    private final String mName;

    public ComboAlbumSet(Path path, EPhotoApp application, MediaSet[] mediaSets) {
        super(path, nextVersionNumber());
        // Null entries are dropped before listeners are added, so every stored set is non-null.
        ArrayList<MediaSet> sets = new ArrayList<MediaSet>();
        for (MediaSet set : mediaSets) {
            if (set != null) sets.add(set);
        }
        mSets = sets.toArray(new MediaSet[sets.size()]);
        for (MediaSet set : mSets) {
            set.addContentListener(this);
        }
        mName = application.getResources().getString(
                R.string.set_label_all_albums);
    }

    @Override
    public MediaSet getSubMediaSet(int index) {
        // The index is walked through the sets in turn. With sets holding 3 and 5 albums, index 4
        // passes the first set (4 - 3 = 1) and returns the second set's album 1. An index past the
        // total gives null.
        for (MediaSet set : mSets) {
            int size = set.getSubMediaSetCount();
            if (index < size) {
                return set.getSubMediaSet(index);
            }
            index -= size;
        }
        return null;
    }

    @Override
    public int getSubMediaSetCount() {
        int count = 0;
        for (MediaSet set : mSets) {
            count += set.getSubMediaSetCount();
        }
        return count;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public long reload() {
        boolean changed = false;
        // Every set is reloaded, with no early exit on the first change, so each member's data
        // stays current.
        for (int i = 0, n = mSets.length; i < n; ++i) {
            long version = mSets[i].reload();
            if (version > mDataVersion) changed = true;
        }
        if (changed) mDataVersion = nextVersionNumber();
        return mDataVersion;
    }

    @Override
    public void onContentDirty() {
        notifyContentChanged();
    }
}
