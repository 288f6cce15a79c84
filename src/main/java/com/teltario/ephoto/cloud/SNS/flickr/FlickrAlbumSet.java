// The Flickr albums of one user, read from the social network albums table; only albums holding
// photos are listed.
package com.teltario.ephoto.cloud.SNS.flickr;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.SNS.SNSAlbumData;
import com.teltario.ephoto.cloud.SNS.SNSAlbumSet;
import com.teltario.ephoto.cloud.SNS.SNSMediaAlbum;
import com.teltario.ephoto.data.Path;

public class FlickrAlbumSet extends SNSAlbumSet {
    public FlickrAlbumSet(Path path, String userId, EPhotoApp application) {
        super(path, userId, application, 5, "2", R.string.cloud_flickr);
    }

    @Override
    protected SNSMediaAlbum newAlbum(Path path, SNSAlbumData data, String account) {
        return new FlickrAlbum(path, mApplication, data, account);
    }
}
