// Limits a photo update: at most mCount photos, none older than mSinceTime (-1: no limit).
package com.teltario.socialnetwork.parameter.limitation;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoTimeLimitation implements Parcelable {
    public final int mCount;
    public final long mSinceTime;

    /**
     * For example, new PhotoTimeLimitation(20, -1) asks for at most 20 photos with no limit on
     * their age.
     */
    public PhotoTimeLimitation(int count, long sinceTime) {
        mCount = count;
        mSinceTime = sinceTime;
    }

    public PhotoTimeLimitation(Parcel in) {
        // The count is read as an int and the time as a long, matching writeInt and writeLong.
        // Reading the count as a long would misread both values.
        mCount = in.readInt();
        mSinceTime = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mCount);
        dest.writeLong(mSinceTime);
    }

    public static final Parcelable.Creator<PhotoTimeLimitation> CREATOR
            = new Parcelable.Creator<PhotoTimeLimitation>() {
        @Override
        public PhotoTimeLimitation[] newArray(int size) {
            return new PhotoTimeLimitation[size];
        }

        @Override
        public PhotoTimeLimitation createFromParcel(Parcel in) {
            return new PhotoTimeLimitation(in);
        }
    };
}
