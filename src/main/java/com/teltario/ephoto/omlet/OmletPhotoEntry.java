/* One picture, GIF or video posted in an Omlet feed, read from the Omlet provider's objects. */
package com.teltario.ephoto.omlet;

import com.teltario.ephoto.cloud.PhotoEntry;

public class OmletPhotoEntry extends PhotoEntry {
    public long senderID;
    /** The blob URI without "?localOnly=true". */
    public String originalContentUrl;
    public String originalThumbnailUrl;
    /** The file extension from the MIME subtype, e.g. ".png". */
    public String extension;
    public int totalLikes;
    public long[] likeIDs = new long[0];
    public long[] likeCounts = new long[0];
    /** Likes given by the owner's identities. */
    public int myLikes;
    public boolean isFeedReadOnly;
}
