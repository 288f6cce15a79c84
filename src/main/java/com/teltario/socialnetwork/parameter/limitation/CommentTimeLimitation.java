// Limits a comment update to the comments between mSinceTime and mUntilTime (-1: no limit).
package com.teltario.socialnetwork.parameter.limitation;

import android.os.Parcel;
import android.os.Parcelable;

public class CommentTimeLimitation implements Parcelable {
    public final long mSinceTime;
    public final long mUntilTime;

    /**
     * For example, new CommentTimeLimitation(-1, t) bounds only the upper end, keeping the
     * comments up to time t.
     */
    public CommentTimeLimitation(long sinceTime, long untilTime) {
        mSinceTime = sinceTime;
        mUntilTime = untilTime;
    }

    public CommentTimeLimitation(Parcel in) {
        // Reads since and then until, the order writeToParcel uses. Both are longs, so swapping
        // the order would not fail; it would quietly exchange the two bounds.
        mSinceTime = in.readLong();
        mUntilTime = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mSinceTime);
        dest.writeLong(mUntilTime);
    }

    public static final Parcelable.Creator<CommentTimeLimitation> CREATOR
            = new Parcelable.Creator<CommentTimeLimitation>() {
        @Override
        public CommentTimeLimitation[] newArray(int size) {
            return new CommentTimeLimitation[size];
        }

        @Override
        public CommentTimeLimitation createFromParcel(Parcel in) {
            return new CommentTimeLimitation(in);
        }
    };
}
