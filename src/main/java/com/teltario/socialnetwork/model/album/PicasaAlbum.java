// A Picasa album; its type is stored as text in the provider's al_data1 column.
package com.teltario.socialnetwork.model.album;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Declares no fields and does not override writeToParcel, so its parcel layout is exactly its
 * superclass's. The Parcel constructor only delegates to super.
 */
public class PicasaAlbum extends SocialNetworkAlbum {
    public enum PicasaAlbumType {
        NORMAL,
        INSTANT_UPLOAD
    }

    public PicasaAlbum() {
    }

    public PicasaAlbum(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<PicasaAlbum> CREATOR
            = new Parcelable.Creator<PicasaAlbum>() {
        @Override
        public PicasaAlbum[] newArray(int size) {
            return new PicasaAlbum[size];
        }

        // Returns a PicasaAlbum, so the receiving side keeps the subtype rather than a plain
        // album.
        @Override
        public PicasaAlbum createFromParcel(Parcel in) {
            return new PicasaAlbum(in);
        }
    };
}
