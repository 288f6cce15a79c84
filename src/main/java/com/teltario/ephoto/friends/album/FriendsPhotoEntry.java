// A photo of a friend's album, read from the social app's photo table.
package com.teltario.ephoto.friends.album;

import com.teltario.ephoto.cloud.EntrySchema;
import com.teltario.ephoto.cloud.PhotoEntry;

public class FriendsPhotoEntry extends PhotoEntry {
    public static final EntrySchema SCHEMA = new EntrySchema(FriendsPhotoEntry.class);
}
