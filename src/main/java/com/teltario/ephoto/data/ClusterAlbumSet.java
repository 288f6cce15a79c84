/*
 * Builds its albums from a Clustering picked by kind, reusing the album already cached in the
 * DataManager for each child path. On reload it chooses between a full regroup and a prune: the
 * first load, or a change to tags or faces, regroups everything. Later base-set changes only drop
 * paths that left the base set. The tag and face kinds watch their provider URIs through a
 * ChangeNotifier.
 */
package com.teltario.ephoto.data;

import android.net.Uri;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.provider.FaceImageMap;
import com.teltario.ephoto.provider.ImageTags;
import com.teltario.ephoto.provider.TagImageMap;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The items of a base set grouped into albums by a Clustering: kind 1 by location, 2 by tag,
 * 3 by file size, 4 by the contacts tagged to faces.
 * The albums are "<this path>/<index>"; on a base-set change the items are grouped again. The tag
 * and face kinds also group again when the tags or the faces' contacts change.
 */
public class ClusterAlbumSet extends DerivedAlbumSet<ClusterAlbum> {
    @SuppressWarnings("unused")
    private static final String TAG = "ClusterAlbumSet";
    private EPhotoApp mApplication;
    private int mKind;
    private boolean mFirstReloadDone;
    private ChangeNotifier mStampNotifier;

    public ClusterAlbumSet(Path path, EPhotoApp application,
            MediaSet baseSet, int kind) {
        super(path, baseSet);
        mApplication = application;
        mKind = kind;
        if (kind == ClusterSource.CLUSTER_ALBUMSET_TAG) {
            mStampNotifier = new ChangeNotifier(this,
                    new Uri[] {TagImageMap.CONTENT_URI, ImageTags.CONTENT_URI}, application);
        } else if (kind == ClusterSource.CLUSTER_ALBUMSET_FACE) {
            mStampNotifier = new ChangeNotifier(this, FaceImageMap.CONTENT_URI, application);
        }
    }

    @Override
    public long reload() {
        // isDirty clears the flag, so it is read once and kept in a local. The notifier starts
        // dirty, so the first reload of the tag and face kinds sees true.
        boolean stampDirty = mStampNotifier != null && mStampNotifier.isDirty();
        if (mBaseSet.reload() > mDataVersion || stampDirty) {
            // The prune only removes paths, so items added to the base set join no album until a
            // full regroup, which comes on a tag or face change.
            if (mFirstReloadDone && !stampDirty) {
                updateClustersContents();
            } else {
                updateClusters();
                mFirstReloadDone = true;
            }
            mDataVersion = nextVersionNumber();
        }
        return mDataVersion;
    }

    private Clustering createClustering() {
        switch (mKind) {
            case ClusterSource.CLUSTER_ALBUMSET_LOCATION:
                return new LocationClustering(mApplication.getAndroidContext());
            case ClusterSource.CLUSTER_ALBUMSET_TAG:
                return new TagClustering(mApplication);
            case ClusterSource.CLUSTER_ALBUMSET_SIZE:
                return new SizeClustering(mApplication.getAndroidContext());
            case ClusterSource.CLUSTER_ALBUMSET_FACE:
                return new ContactClustering(mApplication);
            default:
                // An unknown kind gives null, and updateClusters then leaves the set with no
                // albums.
                return null;
        }
    }

    private void updateClusters() {
        // Albums are cleared first, so a failed or null clustering leaves an empty set rather than
        // stale albums.
        mAlbums.clear();
        Clustering clustering = createClustering();
        if (clustering == null) return;
        clustering.run(mBaseSet);
        int n = clustering.getNumberOfClusters();
        DataManager dataManager = mApplication.getDataManager();
        for (int i = 0; i < n; i++) {
            // A child's path is its cluster index, e.g. "<this path>/2" for cluster 2. An album
            // object therefore keeps its path across regroups, even when its contents change.
            Path childPath = mPath.getChild(i);
            ClusterAlbum album;
            // The lookup and the creation happen together under the DataManager lock, so two
            // threads cannot make two albums for the same child path.
            synchronized (DataManager.LOCK) {
                album = (ClusterAlbum) dataManager.peekMediaObject(childPath);
                if (album == null) {
                    album = new ClusterAlbum(childPath, dataManager, this);
                }
            }
            album.setMediaItems(clustering.getCluster(i));
            album.setName(clustering.getClusterName(i));
            album.setCoverMediaItem(clustering.getClusterCover(i));
            mAlbums.add(album);
        }
    }

    /** Drops the items that left the base set; emptied albums go. */
    private void updateClustersContents() {
        final HashSet<Path> existing = new HashSet<Path>();
        // Collects the paths still in the base set. Null items are skipped.
        mBaseSet.enumerateTotalMediaItems(new MediaSet.ItemConsumer() {
            @Override
            public void consume(int index, MediaItem item) {
                if (item != null) existing.add(item.getPath());
            }
        });

        // The loop runs backwards, so remove(i) does not shift albums that are still to be
        // visited.
        for (int i = mAlbums.size() - 1; i >= 0; i--) {
            ArrayList<Path> oldPaths = mAlbums.get(i).getMediaItems();
            ArrayList<Path> newPaths = new ArrayList<Path>();
            for (Path p : oldPaths) {
                if (existing.contains(p)) newPaths.add(p);
            }
            mAlbums.get(i).setMediaItems(newPaths);
            // getCoverMediaItem may return the default cover as well as an explicit one. If that
            // cover has left the base set, the explicit cover is cleared so the default is picked
            // again.
            MediaItem cover = mAlbums.get(i).getCoverMediaItem();
            if (cover != null && !existing.contains(cover.getPath())) {
                mAlbums.get(i).setCoverMediaItem(null);
            }
            // An album left empty is removed. The albums after it move down in the list, but their
            // paths keep their old index.
            if (newPaths.isEmpty()) mAlbums.remove(i);
        }
    }
}
