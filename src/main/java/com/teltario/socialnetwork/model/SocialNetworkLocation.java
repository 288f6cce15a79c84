// A place near a searched position, as the social network server reports it.
package com.teltario.socialnetwork.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SocialNetworkLocation extends SocialNetworkObject {
    protected String mName;
    protected double mLatitude;
    protected double mLongitude;

    public SocialNetworkLocation() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: the base's source and id first
     * through super, then name, latitude and longitude. If one order changes without the other,
     * every later value is shifted.
     */
    public SocialNetworkLocation(Parcel in) {
        super(in);
        mName = in.readString();
        mLatitude = in.readDouble();
        mLongitude = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mName);
        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);
    }

    /**
     * Rebuilds through this class's Parcel constructor, so the object that arrives is a
     * SocialNetworkLocation with its name and coordinates, not the base type.
     */
    public static final Parcelable.Creator<SocialNetworkLocation> CREATOR
            = new Parcelable.Creator<SocialNetworkLocation>() {
        @Override
        public SocialNetworkLocation[] newArray(int size) {
            return new SocialNetworkLocation[size];
        }

        @Override
        public SocialNetworkLocation createFromParcel(Parcel in) {
            return new SocialNetworkLocation(in);
        }
    };
}
