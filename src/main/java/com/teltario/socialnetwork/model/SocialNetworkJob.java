// A job posting of a social network, as the social network server reports it.
package com.teltario.socialnetwork.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SocialNetworkJob extends SocialNetworkObject {
    protected String mTitle;

    public SocialNetworkJob() {
    }

    public SocialNetworkJob(Parcel in) {
        // The parent's fields are read first and the title after them, matching writeToParcel.
        super(in);
        mTitle = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The same order as the Parcel constructor: the parent's fields first, then the title.
        dest.writeString(mTitle);
    }

    /**
     * The class's own CREATOR, so the object comes back as a SocialNetworkJob rather than as the
     * parent type.
     */
    public static final Parcelable.Creator<SocialNetworkJob> CREATOR
            = new Parcelable.Creator<SocialNetworkJob>() {
        @Override
        public SocialNetworkJob[] newArray(int size) {
            return new SocialNetworkJob[size];
        }

        @Override
        public SocialNetworkJob createFromParcel(Parcel in) {
            return new SocialNetworkJob(in);
        }
    };
}
