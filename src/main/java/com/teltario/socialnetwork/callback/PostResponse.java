// The result a single-response source sends back for an post request.
package com.teltario.socialnetwork.callback;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class PostResponse implements Parcelable {
    /**
     * The whole payload of the response. It is public and mutable, and its keys are whatever the
     * sending source puts in.
     */
    public Bundle mData;

    public PostResponse() {
        mData = new Bundle();
    }

    public PostResponse(Parcel in) {
        // Reads the bundle with this class's loader, which is used for Parcelable values stored in
        // the bundle.
        mData = in.readBundle(getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(mData);
    }

    /**
     * Always builds a PostResponse, so each subclass declares its own CREATOR.
     */
    public static final Parcelable.Creator<PostResponse> CREATOR = new Parcelable.Creator<PostResponse>() {
        @Override
        public PostResponse[] newArray(int size) {
            return new PostResponse[size];
        }

        @Override
        public PostResponse createFromParcel(Parcel in) {
            return new PostResponse(in);
        }
    };
}
