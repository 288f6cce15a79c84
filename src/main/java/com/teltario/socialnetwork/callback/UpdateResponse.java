// The result a single-response source sends back for an update request.
package com.teltario.socialnetwork.callback;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class UpdateResponse implements Parcelable {
    public Bundle mData;

    public UpdateResponse() {
        mData = new Bundle();
    }

    public UpdateResponse(Parcel in) {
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

    public static final Parcelable.Creator<UpdateResponse> CREATOR = new Parcelable.Creator<UpdateResponse>() {
        @Override
        public UpdateResponse[] newArray(int size) {
            return new UpdateResponse[size];
        }

        @Override
        public UpdateResponse createFromParcel(Parcel in) {
            return new UpdateResponse(in);
        }
    };
}
