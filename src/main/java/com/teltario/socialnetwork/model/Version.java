// A version of the client/server protocol, exchanged when the social network server is bound.
package com.teltario.socialnetwork.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Version implements Parcelable {
    /**
     * Both fields are final and are set in either constructor, so a Version keeps its code and
     * name for its whole life.
     */
    public final int mVersionCode;
    public final String mVersionName;

    public Version(int versionCode, String versionName) {
        mVersionCode = versionCode;
        mVersionName = versionName;
    }

    /**
     * Reads the code as an int and then the name as a string, mirroring writeToParcel. A Version
     * sent across the binder arrives with the same two values.
     */
    public Version(Parcel in) {
        mVersionCode = in.readInt();
        mVersionName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mVersionCode);
        dest.writeString(mVersionName);
    }

    public static final Parcelable.Creator<Version> CREATOR = new Parcelable.Creator<Version>() {
        @Override
        public Version[] newArray(int size) {
            return new Version[size];
        }

        @Override
        public Version createFromParcel(Parcel in) {
            return new Version(in);
        }
    };
}
