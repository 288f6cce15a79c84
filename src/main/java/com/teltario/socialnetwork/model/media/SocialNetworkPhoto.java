// A photo of a social network; an album's cover is one.
package com.teltario.socialnetwork.model.media;

import android.os.Parcel;
import android.os.Parcelable;

public class SocialNetworkPhoto extends SocialNetworkMedia {

    /**
     * Every photo carries MediaType.PHOTO, whichever constructor made it.
     */
    public SocialNetworkPhoto() {
        mType = MediaType.PHOTO;
    }

    public SocialNetworkPhoto(Parcel in) {
        super(in);
        // Assigned after super(in) has read the parcel, so the result is PHOTO even if the
        // superclass read some other type there.
        mType = MediaType.PHOTO;
    }

    public static final Parcelable.Creator<SocialNetworkPhoto> CREATOR
            = new Parcelable.Creator<SocialNetworkPhoto>() {
        @Override
        public SocialNetworkPhoto[] newArray(int size) {
            return new SocialNetworkPhoto[size];
        }

        @Override
        public SocialNetworkPhoto createFromParcel(Parcel in) {
            return new SocialNetworkPhoto(in);
        }
    };
}
