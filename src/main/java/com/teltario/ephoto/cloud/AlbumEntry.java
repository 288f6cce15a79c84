// A cloud album row: the columns every cloud album has.
package com.teltario.ephoto.cloud;

public class AlbumEntry {
    public long id;
    public String title;
    public int numPhotos;
    public int cacheFlag;
    public int cacheStatus;

    @Override
    public boolean equals(Object o) {
        return EntrySchema.equalEntries(this, o);
    }

    @Override
    public int hashCode() {
        return EntrySchema.hashEntry(this);
    }
}
