// A social network album row of the SocialNetworkContract albums table.
package com.teltario.ephoto.cloud.SNS;

import com.teltario.ephoto.cloud.AlbumData;

public class SNSAlbumData extends AlbumData {
    /** The network's album id. */
    public String aid;
    public String locationString;
    public boolean supportComment;
}
