package com.teltario.ephoto.data;

/**
 * Where the favourite and tag albums live: "/cluster/<all sources>/stamp/<name>", built by
 * ClusterSource as StampAlbumSet and StampAlbum. The tag album of tag "x" is the prefix plus "x",
 * which is also its key in the album cover table.
 */
public final class StampSource {
    public static final String TAG_ALBUM_PATH_PREFIX =
            "/cluster/{/combo/{/mtp,/local/all,/picasa/all,/asus/all,/dropbox/all,/facebook/all,/skydrive/all}}/stamp/";

    private StampSource() {
    }
}
