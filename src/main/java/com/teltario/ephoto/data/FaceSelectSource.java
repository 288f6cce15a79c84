/*
 * Resolves paths of the form /multi-view/<segment> to a new FaceSelectAlbum, and throws for any
 * other match result.
 */
package com.teltario.ephoto.data;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.place.fragment.PlaceFragment;
import com.teltario.ephoto.util.Log;

public class FaceSelectSource extends MediaSource{
	@SuppressWarnings("unused")
	private static String TAG = "FaceSelectSource";
	private static final int MULTI_VIEW = 0;
	EPhotoApp mApplication;
	PathMatcher mMatcher;
	
	protected FaceSelectSource(EPhotoApp application) {
		super("multi-view");
		mApplication = application;
		mMatcher = new PathMatcher();
		mMatcher.add("/multi-view/*", MULTI_VIEW);
	}

	@Override
	public MediaObject createMediaObject(Path path) {
		// Logging here follows PlaceFragment's DEBUG flag, not a flag of this class.
		if (PlaceFragment.DEBUG) Log.d(TAG, "createMediaObject " + path);
		int type = mMatcher.match(path);
		switch (type) {
		case MULTI_VIEW: return new FaceSelectAlbum(path, mApplication);
		}
		throw new RuntimeException("bad path: " + path);
	}

}
