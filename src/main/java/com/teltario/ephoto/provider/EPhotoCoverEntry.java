/*
 * Plain mutable holder for one album's album_id, cover_id and cover_image_id, filled through
 * setters by AlbumCoverCache; fields read 0 until set.
 */
package com.teltario.ephoto.provider;

public class EPhotoCoverEntry {
	private long mAlbumId;
	private int mCoverId;
	private long mImageId;

	public void setAlbumId(long albumId) {
		mAlbumId = albumId;
	}

	public void setCoverId(int coverId) {
		mCoverId = coverId;
	}

	public void setImageId(long imageId) {
		mImageId = imageId;
	}

	public long getAlbumId() {
		return mAlbumId;
	}

	public int getCoverId() {
		return mCoverId;
	}

	public long getImageId() {
		return mImageId;
	}
}
