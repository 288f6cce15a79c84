package com.teltario.ephoto.data;

import com.teltario.ephoto.app.EPhotoApp;

/**
 * The photos suggested for a face, "/multi-view/{p1,p2,...}": the listed item paths in their
 * order. Items that no longer resolve are left out.
 */
public class FaceSelectAlbum extends PathListAlbum {
    @SuppressWarnings("unused")
    private static final String TAG = "FaceSelectAlbum";

    public FaceSelectAlbum(Path path, EPhotoApp application) {
        super(path, application.getDataManager());
        String[] items = Path.splitSequence(path.getSuffix());
        for (String item : items) {
            mPaths.add(Path.fromString(item));
        }
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public long reload() {
        return mDataVersion;
    }
}
