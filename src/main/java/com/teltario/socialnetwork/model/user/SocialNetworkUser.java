// A user of a social network: an author of albums, photos and comments.
package com.teltario.socialnetwork.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.teltario.socialnetwork.model.SocialNetworkObject;

public class SocialNetworkUser extends SocialNetworkObject {
    protected String mName;

    public SocialNetworkUser() {
    }

    public SocialNetworkUser(Parcel in) {
        // The base's source and id are read first through super, then mName, matching
        // writeToParcel.
        super(in);
        mName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // super runs first so that the source and id lead the parcel. The SocialNetworkObject
        // Parcel constructor reads them before this class reads mName.
        super.writeToParcel(dest, flags);
        dest.writeString(mName);
    }

    public static final Parcelable.Creator<SocialNetworkUser> CREATOR
            = new Parcelable.Creator<SocialNetworkUser>() {
        @Override
        public SocialNetworkUser[] newArray(int size) {
            return new SocialNetworkUser[size];
        }

        @Override
        public SocialNetworkUser createFromParcel(Parcel in) {
            return new SocialNetworkUser(in);
        }
    };
}
