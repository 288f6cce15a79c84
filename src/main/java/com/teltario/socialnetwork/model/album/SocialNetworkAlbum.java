/*
 * Album data object that is passed between Android components as a Parcelable. writeToParcel
 * stores the superclass state and then each album field in a fixed order. The parcel constructor
 * reads them back in that same order, so the two methods must always change together.
 */
package com.teltario.socialnetwork.model.album;

import android.os.Parcel;
import android.os.Parcelable;

import com.teltario.socialnetwork.model.SocialNetworkObject;
import com.teltario.socialnetwork.model.media.SocialNetworkPhoto;
import com.teltario.socialnetwork.model.user.SocialNetworkUser;

public class SocialNetworkAlbum extends SocialNetworkObject {
    protected long mCreatedTime;
    protected int mMediaCount;
    protected SocialNetworkPhoto mCover;
    protected SocialNetworkUser mAuthor;
    protected String mDescription, mLocation, mName, mLink;

    public SocialNetworkAlbum(){}

    public SocialNetworkAlbum(Parcel in){
        super(in);

        // Reads mirror the writes: media count before created time, then cover, author and the
        // four strings; swapping any pair would corrupt every later field.
        mMediaCount = in.readInt();
        mCreatedTime = in.readLong();
        // Nested parcelables are loaded with this class's class loader; a cover or author written
        // as null comes back as null.
        mCover = in.readParcelable(getClass().getClassLoader());
        mAuthor = in.readParcelable(getClass().getClassLoader());
        mDescription = in.readString();
        mLocation = in.readString();
        mName = in.readString();
        mLink = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(mMediaCount);
        dest.writeLong(mCreatedTime);
        // Nested objects are written with flags 0 rather than the incoming flags.
        dest.writeParcelable(mCover, 0);
        dest.writeParcelable(mAuthor, 0);
        dest.writeString(mDescription);
        dest.writeString(mLocation);
        dest.writeString(mName);
        dest.writeString(mLink);
    }

    /**
     * The framework uses this static CREATOR to rebuild albums through the parcel constructor;
     * Parcelable classes must provide it.
     */
    public static final Parcelable.Creator<SocialNetworkAlbum> CREATOR
            = new Parcelable.Creator<SocialNetworkAlbum>() {
        @Override
        public SocialNetworkAlbum[] newArray(int size) {
            return new SocialNetworkAlbum[size];
        }

        @Override
        public SocialNetworkAlbum createFromParcel(Parcel in) {
            return new SocialNetworkAlbum(in);
        }
    };
}
