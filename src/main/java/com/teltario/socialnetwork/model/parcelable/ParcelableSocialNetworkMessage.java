// Carries a SocialNetworkMessage across the binder.
package com.teltario.socialnetwork.model.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.teltario.socialnetwork.model.SocialNetworkMessage;

/**
 * SocialNetworkMessage is not Parcelable, so this wrapper writes and reads its four fields itself:
 * id, author id, text and created time.
 */
public class ParcelableSocialNetworkMessage implements Parcelable {
    private final SocialNetworkMessage mMessage;

    public ParcelableSocialNetworkMessage(SocialNetworkMessage message) {
        // Keeps the given message itself, not a copy, so changes made to it before writeToParcel
        // are what gets sent. A null message makes writeToParcel throw NullPointerException.
        mMessage = message;
    }

    public ParcelableSocialNetworkMessage(Parcel in) {
        // The receiving side builds a fresh message and fills it in the same order writeToParcel
        // wrote it: three strings, then the long time.
        mMessage = new SocialNetworkMessage();
        mMessage.mId = in.readString();
        mMessage.mAuthorId = in.readString();
        mMessage.mText = in.readString();
        mMessage.mCreatedTime = in.readLong();
    }

    public SocialNetworkMessage getSocialNetworkMessage() {
        return mMessage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor; swapping two strings would silently
        // exchange, say, the author id and the text.
        dest.writeString(mMessage.mId);
        dest.writeString(mMessage.mAuthorId);
        dest.writeString(mMessage.mText);
        dest.writeLong(mMessage.mCreatedTime);
    }

    public static final Parcelable.Creator<ParcelableSocialNetworkMessage> CREATOR
            = new Parcelable.Creator<ParcelableSocialNetworkMessage>() {
        @Override
        public ParcelableSocialNetworkMessage[] newArray(int size) {
            return new ParcelableSocialNetworkMessage[size];
        }

        @Override
        public ParcelableSocialNetworkMessage createFromParcel(Parcel in) {
            return new ParcelableSocialNetworkMessage(in);
        }
    };
}
