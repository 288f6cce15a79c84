// The photos of one group on the place map, "/place/<zoom>/<id,id,...>": the local images with those
// media store ids, in that order. Photos no longer in the store drop out on reload.
package com.teltario.ephoto.data;

import android.provider.MediaStore;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;

import java.util.ArrayList;

public class PlaceAlbum extends PathListAlbum {
    private final EPhotoApp mApplication;
    private final ChangeNotifier mNotifier;

    public PlaceAlbum(Path path, EPhotoApp application) {
        super(path, application.getDataManager());
        mApplication = application;
        for (String id : path.getSuffix().split(",")) {
            try {
                mPaths.add(LocalImage.ITEM_PATH.getChild(Long.parseLong(id.trim())));
            } catch (NumberFormatException e) {
                // not an id: left out
            }
        }
        mNotifier = new ChangeNotifier(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                application);
    }

    @Override
    public String getName() {
        return mApplication.getResources().getString(R.string.locations);
    }

    @Override
    public long reload() {
        if (mNotifier.isDirty()) {
            ArrayList<Path> paths = new ArrayList<Path>();
            for (MediaItem item : getMediaItem(0, mPaths.size())) {
                paths.add(item.getPath());
            }
            mPaths = paths;
            mDataVersion = nextVersionNumber();
        }
        return mDataVersion;
    }
}
