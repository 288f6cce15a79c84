/*
 * Photo or video item that is passed between Android components as a Parcelable. writeToParcel
 * stores the superclass state and then the media fields in a fixed order. The parcel constructor
 * reads them back in that same order, so the two methods must change together.
 */
package com.teltario.socialnetwork.model.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.teltario.socialnetwork.model.SocialNetworkObject;
import com.teltario.socialnetwork.model.user.SocialNetworkUser;

public class SocialNetworkMedia extends SocialNetworkObject {
    public enum MediaType {
        PHOTO,
        VIDEO,
        UNKNOWN
    }

    protected MediaType mType;
    protected long mCreatedTime;
    protected SocialNetworkUser mAuthor;
    protected int mCommentCount;
    protected String mMediaUrl, mMediaPath, mThumbnailUrl, mThumbnailPath, mName, mMimetype;


    public SocialNetworkMedia() {
        // Instances built this way start with the UNKNOWN media type.
        mType = MediaType.UNKNOWN;
    }

    public SocialNetworkMedia(Parcel in) {
        super(in);

        // Read order matches writeToParcel: created time, author, comment count, then media URL,
        // media path, thumbnail URL, thumbnail path, name and MIME type.
        mCreatedTime = in.readLong();
        // The author is loaded with this class's class loader; an author written as null comes
        // back as null.
        mAuthor = in.readParcelable(getClass().getClassLoader());
        mCommentCount = in.readInt();
        mMediaUrl = in.readString();
        mMediaPath = in.readString();
        mThumbnailUrl = in.readString();
        mThumbnailPath = in.readString();
        mName = in.readString();
        mMimetype = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeLong(mCreatedTime);
        // The nested author is written with flags 0 rather than the incoming flags.
        dest.writeParcelable(mAuthor, 0);
        dest.writeInt(mCommentCount);
        dest.writeString(mMediaUrl);
        dest.writeString(mMediaPath);
        dest.writeString(mThumbnailUrl);
        dest.writeString(mThumbnailPath);
        dest.writeString(mName);
        dest.writeString(mMimetype);
    }

    /**
     * The framework uses this static CREATOR to rebuild media items through the parcel
     * constructor.
     */
    public static final Parcelable.Creator<SocialNetworkMedia> CREATOR
            = new Parcelable.Creator<SocialNetworkMedia>() {
        @Override
        public SocialNetworkMedia[] newArray(int size) {
            return new SocialNetworkMedia[size];
        }

        @Override
        public SocialNetworkMedia createFromParcel(Parcel in) {
            return new SocialNetworkMedia(in);
        }
    };
}
