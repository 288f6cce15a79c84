/*
 * Represents one photo under the /picasa/item path by passing its row data and the value 2 to
 * SNSCloudImage; find builds one from the provider row with the given _id, or returns null when no
 * row exists.
 */
package com.teltario.ephoto.cloud.SNS.picasa;

import android.content.ContentResolver;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.SNS.SNSCloudImage;
import com.teltario.ephoto.cloud.SNS.SNSPhotoEntry;
import com.teltario.ephoto.data.Path;

public class PicasaImage extends SNSCloudImage {
	/**
	 * Parent path of every image; PicasaAlbum appends each row _id to it.
	 */
	public static final Path ITEM_PATH = Path.fromString("/picasa/item");
	
	public PicasaImage(Path path, EPhotoApp application, SNSPhotoEntry entry) {
		super(path, application, entry, 2);
	}
	
	public static PicasaImage find(Path path, EPhotoApp application, long id) {
		ContentResolver resolver = application.getContentResolver();
		SNSPhotoEntry entry = PicasaAlbum.getPhotoEntry(resolver, id);
		return entry == null? null : new PicasaImage(path, application, entry);
	}
}
