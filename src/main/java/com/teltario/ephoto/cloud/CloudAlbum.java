/*
 * Abstract media set backed by an AlbumEntry, whose title, cache flag and cache status it exposes
 * through the MediaSet accessors. updateContent swaps in a new entry and bumps the data version
 * only when the entry differs.
 */
package com.teltario.ephoto.cloud;

import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;

public abstract class CloudAlbum extends MediaSet {
	protected AlbumEntry mData;
	
	public CloudAlbum(Path path, long version) {
		super(path, version);
	}

	public void updateContent(AlbumEntry data) {
		// A null entry is rejected before the comparison, and mData must already be set because
		// equals is called on it. An equal entry leaves the version unchanged.
		if (!mData.equals(Utils.checkNotNull(data))) {
			mData = data;
			mDataVersion = nextVersionNumber();
		}
	}

	@Override
	public String getName() {
		return mData.title;
	}

	@Override
	public int getSupportedOperations() {
		return 1280;
	}

	@Override
	public int getCacheFlag() {
		// Values other than 1 and 2 collapse to 0; for example, a cacheFlag of 5 reports 0.
		if(mData.cacheFlag == 2){
			return 2;
		}else if(mData.cacheFlag == 1){
			return 1;
		}else{
			return 0;
		}
	}
	
	@Override
	public int getCacheStatus(){
		int status = 0;
		// Only 1, 2 and 3 pass through; any other value, including negatives, reports 0.
		switch(mData.cacheStatus){
		case 1:
			status = 1;
			break;
		case 2:
			status = 2;
			break;
		case 3:
			status = 3;
			break;
		default:
			status = 0;
			break;
		}
		return status;
	}
	
	@Override
	public long getCacheSize(){
		return 0;
	}
}
