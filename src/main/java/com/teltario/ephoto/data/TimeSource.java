/*
 * Creates media objects for the "time" source. A PathMatcher maps exactly "/time/album" to a new
 * TimeAlbumSet and "/time/album/<segment>" to a TimeAlbum built from that path; any other path
 * throws RuntimeException.
 */
package com.teltario.ephoto.data;

import com.teltario.ephoto.app.EPhotoApp;

public class TimeSource extends MediaSource {
	private static final int TIME_ALBUM_SET = 0;
	private static final int TIME_ALBUM = 1;
	private static String TAG = "TimeSource";
	private PathMatcher mMatcher;
	private EPhotoApp mApplication;

	public TimeSource(EPhotoApp context) {
		super("time");
		this.mApplication = context;
		this.mMatcher = new PathMatcher();
		this.mMatcher.add("/time/album", TIME_ALBUM_SET);
		// The single segment is what TimeAlbumSet.getTimeAlbumPath appends after "/time/album/".
		this.mMatcher.add("/time/album/*", TIME_ALBUM);
	}

	@Override
	public MediaObject createMediaObject(Path path) {
		int type = this.mMatcher.match(path);
		MediaObject object;
		switch (type) {
		case TIME_ALBUM_SET:
			object = new TimeAlbumSet(path, this.mApplication);
			return object;
		case TIME_ALBUM:
			object = new TimeAlbum(path, this.mApplication);
			return object;
		}
		throw new RuntimeException("bad path: " + path);
	}
}
