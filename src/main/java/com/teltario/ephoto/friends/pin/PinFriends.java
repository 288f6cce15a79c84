// A pinned friend shown as an album cell (source type 13); its head picture is the friend's own.
package com.teltario.ephoto.friends.pin;

import android.content.Context;
import android.graphics.Bitmap;

import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;

public class PinFriends extends MediaSet {
    private final long mFriendId;
    private final String mFriendName;

    public PinFriends(Path path, long friendId, String friendName) {
        super(path, nextVersionNumber());
        mFriendId = friendId;
        mFriendName = friendName;
    }

    public long getFriendId() {
        return mFriendId;
    }

    // The friend's head picture cached by the social app, or null.
    public static Bitmap getFriendHead(Context context, long friendId) {
        return PinNewestImage.getOriginalHeadBitmap(context.getContentResolver(), friendId);
    }

    @Override
    public String getName() {
        return mFriendName;
    }

    @Override
    public long reload() {
        return mDataVersion;
    }
}
