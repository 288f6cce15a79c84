// The newest photo of a pinned friend (PinNewestImage), read from the social app's photo table.
package com.teltario.ephoto.friends.pin;

import com.teltario.ephoto.cloud.EntrySchema;
import com.teltario.ephoto.cloud.PhotoEntry;

public class PinFriendsPhotoEntry extends PhotoEntry {
    public static final EntrySchema SCHEMA = new EntrySchema(PinFriendsPhotoEntry.class);
}
