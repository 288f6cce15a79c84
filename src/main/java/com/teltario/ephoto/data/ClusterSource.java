/*
 * Maps paths under "/cluster" to cluster album sets and albums. The constructor registers patterns
 * whose first wildcard holds a string naming the source sets. createMediaObject matches the path,
 * turns that string into media sets through the DataManager, and builds the object for the matched
 * code. Album-set codes 0 to 6 and album codes from 0x100 share one switch, and any type the
 * switch does not return for ends in a RuntimeException.
 */
package com.teltario.ephoto.data;

import com.teltario.ephoto.app.EPhotoApp;

class ClusterSource extends MediaSource {
	static final int CLUSTER_ALBUMSET_TIME = 0;
	static final int CLUSTER_ALBUMSET_LOCATION = 1;
	static final int CLUSTER_ALBUMSET_TAG = 2;
	static final int CLUSTER_ALBUMSET_SIZE = 3;
	static final int CLUSTER_ALBUMSET_FACE = 4;
	static final int CLUSTER_ALBUMSET_STAMP = 5;
	static final int CLUSTER_ALBUMSET_STAMP_WITHOUT_EMPTY_ALBUM = 6;

	/**
	 * Album codes start at 0x100 so they can never equal an album-set code in the shared switch.
	 */
	static final int CLUSTER_ALBUM_TIME = 0x100;
	static final int CLUSTER_ALBUM_LOCATION = 0x101;
	static final int CLUSTER_ALBUM_TAG = 0x102;
	static final int CLUSTER_ALBUM_SIZE = 0x103;
	static final int CLUSTER_ALBUM_FACE = 0x104;
	static final int CLUSTER_ALBUM_STAMP = 0x105;

	EPhotoApp mApplication;
	PathMatcher mMatcher;

	public ClusterSource(EPhotoApp application) {
		super("cluster");
		mApplication = application;
		mMatcher = new PathMatcher();
		// The first "*" segment is captured as variable 0, which createMediaObject reads back with
		// getVar(0).
		mMatcher.add("/cluster/*/location", CLUSTER_ALBUMSET_LOCATION);
		mMatcher.add("/cluster/*/tag", CLUSTER_ALBUMSET_TAG);
		mMatcher.add("/cluster/*/size", CLUSTER_ALBUMSET_SIZE);
		mMatcher.add("/cluster/*/face", CLUSTER_ALBUMSET_FACE);
		mMatcher.add("/cluster/*/stamp", CLUSTER_ALBUMSET_STAMP);
		mMatcher.add("/cluster/*/stamp_without_empty_album", CLUSTER_ALBUMSET_STAMP_WITHOUT_EMPTY_ALBUM);

		// Patterns with a trailing wildcard name one album inside the set at the path one level
		// up, and ClusterAlbum later looks that set up as its parent.
		mMatcher.add("/cluster/*/location/*", CLUSTER_ALBUM_LOCATION);
		mMatcher.add("/cluster/*/tag/*", CLUSTER_ALBUM_TAG);
		mMatcher.add("/cluster/*/size/*", CLUSTER_ALBUM_SIZE);
		mMatcher.add("/cluster/*/face/*", CLUSTER_ALBUM_FACE);
		mMatcher.add("/cluster/*/stamp/*", CLUSTER_ALBUM_STAMP);
	}
	
	@Override
	public MediaObject createMediaObject(Path path) {
		int type = mMatcher.match(path);
		// getVar reads the capture from the latest match call, so it has to come after
		// match(path).
		String matchSets = mMatcher.getVar(0);
		DataManager dm = mApplication.getDataManager();
		MediaSet[] matchSet = dm.getMediaSetsFromString(matchSets);
		switch (type) {
		case CLUSTER_ALBUMSET_TIME:
			break;
		case CLUSTER_ALBUMSET_LOCATION:
		case CLUSTER_ALBUMSET_TAG:
		case CLUSTER_ALBUMSET_SIZE:
		case CLUSTER_ALBUMSET_FACE:
			// Only the first resolved set is used as the base, so the string must resolve to at
			// least one set.
			return new ClusterAlbumSet(path, mApplication, matchSet[0], type);
		case CLUSTER_ALBUMSET_STAMP:
			// The two stamp paths differ only in this flag: true for stamp and false for
			// stamp_without_empty_album.
			return new StampAlbumSet(path, mApplication, matchSet[0], true);
		case CLUSTER_ALBUMSET_STAMP_WITHOUT_EMPTY_ALBUM:
			return new StampAlbumSet(path, mApplication, matchSet[0], false);
			
		case CLUSTER_ALBUM_TIME:
			break;
		case CLUSTER_ALBUM_LOCATION:
		case CLUSTER_ALBUM_TAG:
		case CLUSTER_ALBUM_SIZE:
		case CLUSTER_ALBUM_FACE:
			// The parent is the path one segment up, for example ".../tag/x" gives ".../tag",
			// which matches one of the album-set patterns registered above.
			MediaSet parent = dm.getMediaSet(path.getParent());
			return new ClusterAlbum(path, dm, parent);
		case CLUSTER_ALBUM_STAMP:
			// Unlike the other album types, stamp albums get no parent set and a fixed last
			// argument of 0.
			return new StampAlbum(path, mApplication.getDataManager(), mApplication, 0);
		}
		throw new RuntimeException("bad path: " + path);
	}

}
