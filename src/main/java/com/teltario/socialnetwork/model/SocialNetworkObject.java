// Base of the social network model objects carried between the app and the social network server.
package com.teltario.socialnetwork.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SocialNetworkObject implements Parcelable {
    /**
     * mSource is written as an int and mId as a string, and this pair leads the parcel of every
     * subclass that calls super first.
     */
    protected int mSource;
    protected String mId;

    public SocialNetworkObject() {
    }

    /**
     * Reads mSource and then mId, the order writeToParcel uses. Subclasses call this before
     * reading their own fields, so it must stay first.
     */
    public SocialNetworkObject(Parcel in) {
        mSource = in.readInt();
        mId = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0: the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mSource);
        dest.writeString(mId);
    }

    public static final Parcelable.Creator<SocialNetworkObject> CREATOR
            = new Parcelable.Creator<SocialNetworkObject>() {
        @Override
        public SocialNetworkObject[] newArray(int size) {
            return new SocialNetworkObject[size];
        }

        @Override
        public SocialNetworkObject createFromParcel(Parcel in) {
            return new SocialNetworkObject(in);
        }
    };
}
