// The result a single-response source sends back for an update request; a Bundle, as in PostResponse.
package com.teltario.socialnetwork.callback;

import android.os.Parcel;
import android.os.Parcelable;

public class UpdateResponse extends PostResponse {
    public UpdateResponse() {
    }

    public UpdateResponse(Parcel in) {
        super(in);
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
