/*
 * Builds the two home albums: /home/recent/ gives a RecentAlbum and /home/most/ a MostAlbum, with
 * a new instance on each call.
 */
package com.teltario.ephoto.data;

import com.teltario.ephoto.app.EPhotoApp;

public class HomeSource extends MediaSource {

	@SuppressWarnings("unused")
	private static final String TAG = "HomeSource";
	private static final int RECENT_ALBUM = 0;
	private static final int MOST_ALBUM = 1;

	private EPhotoApp mApplication;
	private PathMatcher mMatcher;
	
	protected HomeSource(EPhotoApp application) {
		super("home");
		mApplication = application;
		mMatcher = new PathMatcher();
		mMatcher.add("/home/recent/", RECENT_ALBUM);
		mMatcher.add("/home/most/", MOST_ALBUM);
	}

	@Override
	public MediaObject createMediaObject(Path path) {
		MediaSet mediaSet = null;

		int type = mMatcher.match(path);
		switch (type) {
		case RECENT_ALBUM:
			mediaSet = new RecentAlbum(path, mApplication);
			break;
		case MOST_ALBUM:
			mediaSet = new MostAlbum(path, mApplication);
			break;
		// Catches any other value match returns, including the one for an unregistered path.
		default:
			throw new RuntimeException("HomeSource bad path: " + path);
		}
		return mediaSet;
	}
}
