// A cloud album row: the columns every cloud album has.
package com.teltario.ephoto.cloud;

public class AlbumEntry extends CloudEntry {
    public long id;
    public String title;
    public int numPhotos;
    public int cacheFlag;
    public int cacheStatus;
}
