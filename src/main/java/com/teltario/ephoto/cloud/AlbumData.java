// A cloud album row of the companion's albums table.
package com.teltario.ephoto.cloud;

public class AlbumData extends AlbumEntry {
    public static final EntrySchema SCHEMA = new EntrySchema(AlbumData.class);

    public String summary;
    public long datePublished;
    public long dateUpdated;
    public long dateEdited;
    public String thumbnailUrl;
    public String htmlPageUrl;
    public String syncAccount;
    public long cacheSize;
}
