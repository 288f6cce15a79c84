// The Facebook albums of one user, read from the social network albums table; only albums holding
// photos are listed.
package com.teltario.ephoto.cloud.SNS.facebook;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.SNS.SNSAlbumData;
import com.teltario.ephoto.cloud.SNS.SNSAlbumSet;
import com.teltario.ephoto.cloud.SNS.SNSMediaAlbum;
import com.teltario.ephoto.data.Path;

public class FacebookAlbumSet extends SNSAlbumSet {
    public FacebookAlbumSet(Path path, String userId, EPhotoApp application) {
        super(path, userId, application, 1, "1", R.string.facebook);
    }

    @Override
    protected SNSMediaAlbum newAlbum(Path path, SNSAlbumData data, String account) {
        return new FacebookAlbum(path, mApplication, data, account);
    }
}
