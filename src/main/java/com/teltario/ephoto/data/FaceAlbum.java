/*
 * People album for one contact, whose id is taken from the path. The constructor and reloadPaths
 * fetch the three orderings from the stamp manager: time descending, time ascending and by name.
 * reload syncs the parent people set first, then refetches the paths and advances the version only
 * when the notifier is dirty.
 */
package com.teltario.ephoto.data;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.provider.EPhotoStampManager;

import java.util.ArrayList;

public class FaceAlbum extends PeopleAlbum {

	private Long mContactID;

	public FaceAlbum(Path path, EPhotoApp application) {
		super(path, application.getDataManager(), application, 0);

		// The path with every occurrence of the prefix removed must parse as a long, for example
		// prefix plus "42" gives 42; any other remainder throws NumberFormatException.
		mContactID = Long.parseLong((path.toString()
				.replace(PeopleSource.TAG_ALBUM_PATH_PREFIX, "")).trim());
		mDecreaseTimePaths = (ArrayList<Path>) mApplication
				.getEPhotoStampManager().getImagePathByContactIDByTimeDecrease(
						mContactID);
		mIncreaseTimePaths = (ArrayList<Path>) mApplication
				.getEPhotoStampManager().getImagePathByContactIDByTimeIncrease(
						mContactID);
		mNamePaths = (ArrayList<Path>) mApplication.getEPhotoStampManager()
				.getImagePathByContactIDByName(mContactID);
	}

	@Override
	public String getName() {
		return mContactID.toString();
	}

	@Override
	public long getContactId() {
		return mContactID;
	}

	@Override
	public long reload() {
		mPeopleAlbumSet.sync();// every people sync
		if (mNotifier.isDirty()) {
			reloadPaths();
			mDataVersion = nextVersionNumber();
		}
		return mDataVersion;
	}

	@Override
	protected void reloadPaths() {
		EPhotoStampManager esm = mApplication.getEPhotoStampManager();
		mDecreaseTimePaths = (ArrayList<Path>) esm
				.getImagePathByContactIDByTimeDecrease(mContactID);
		mIncreaseTimePaths = (ArrayList<Path>) esm
				.getImagePathByContactIDByTimeIncrease(mContactID);
		mNamePaths = (ArrayList<Path>) esm
				.getImagePathByContactIDByName(mContactID);
	}

}
