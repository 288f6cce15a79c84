package com.teltario.ephoto.friends.pin;

/**
 * A pinned friend of the other version's per-type pin list (PinImageHandler): id and name, at most
 * PIN_FRIEND_LIMIT per friend type.
 */
public class PinFriendData {
    public static final int PIN_FRIEND_LIMIT = 4;

    private long mFriendId;
    private String mFriendName;

    public void setFriendId(long id) {
        mFriendId = id;
    }

    public void setFriendName(String name) {
        mFriendName = name;
    }

    public long getFriendId() {
        return mFriendId;
    }

    public String getFriendName() {
        return mFriendName;
    }
}
