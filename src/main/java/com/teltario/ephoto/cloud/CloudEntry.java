// A cloud table row (AlbumEntry, PhotoEntry): equal to a row of its class with equal columns.
package com.teltario.ephoto.cloud;

public abstract class CloudEntry {
    @Override
    public boolean equals(Object o) {
        return EntrySchema.equalEntries(this, o);
    }

    @Override
    public int hashCode() {
        return EntrySchema.hashEntry(this);
    }
}
