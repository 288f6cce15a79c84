// A Facebook album: the rows of the social network media table whose raw_album_id is its row id.
package com.teltario.ephoto.cloud.SNS.facebook;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.SNS.SNSAlbumData;
import com.teltario.ephoto.cloud.SNS.SNSCloudImage;
import com.teltario.ephoto.cloud.SNS.SNSMediaAlbum;
import com.teltario.ephoto.cloud.SNS.SNSPhotoEntry;
import com.teltario.ephoto.data.Path;

public class FacebookAlbum extends SNSMediaAlbum {
    public FacebookAlbum(Path path, EPhotoApp application, SNSAlbumData entry, String account) {
        super(path, application, entry, account, FacebookImage.ITEM_PATH);
    }

    /** Null when no album row has the id. */
    public static FacebookAlbum find(Path path, EPhotoApp application, long id, int source,
            String accountName) {
        SNSAlbumData data = FacebookAlbumSet.getAlbumData(application.getContentResolver(), id);
        return data == null ? null : new FacebookAlbum(path, application, data, accountName);
    }

    @Override
    protected SNSCloudImage newImage(Path path, SNSPhotoEntry entry) {
        return new FacebookImage(path, mApplication, entry);
    }
}
