package com.teltario.ephoto.data;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.provider.EPhotoStampManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Groups local photos by their tags (EPhotoStampManager): one cluster per tag, by name with case
 * ignored, holding every photo carrying it (a photo with two tags is in both), then one cluster
 * of the photos without a tag. Items that cannot carry tags are left out.
 */
public class TagClustering extends ListClustering {
    private final EPhotoApp mApplication;

    public TagClustering(EPhotoApp application) {
        mApplication = application;
    }

    @Override
    public void run(MediaSet baseSet) {
        final EPhotoStampManager manager = mApplication.getEPhotoStampManager();
        final TreeMap<String, ArrayList<Path>> tags =
                new TreeMap<String, ArrayList<Path>>(String.CASE_INSENSITIVE_ORDER);
        final ArrayList<Path> untagged = new ArrayList<Path>();
        baseSet.enumerateTotalMediaItems(new MediaSet.ItemConsumer() {
            @Override
            public void consume(int index, MediaItem item) {
                if (!(item instanceof LocalImage)) return;
                Path path = item.getPath();
                List<String> names = manager.getTagNameListByImageId(path);
                if (names.isEmpty()) {
                    untagged.add(path);
                    return;
                }
                for (String name : names) addToCluster(tags, name, path);
            }
        });
        mClusters.clear();
        mNames.clear();
        for (Map.Entry<String, ArrayList<Path>> entry : tags.entrySet()) {
            mClusters.add(entry.getValue());
            mNames.add(entry.getKey());
        }
        if (!untagged.isEmpty()) {
            mClusters.add(untagged);
            mNames.add(mApplication.getResources().getString(R.string.no_tags_photos));
        }
    }
}
