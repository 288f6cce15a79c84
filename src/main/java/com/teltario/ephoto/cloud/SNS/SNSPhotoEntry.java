// A social network photo row of the SocialNetworkContract media table.
package com.teltario.ephoto.cloud.SNS;

import com.teltario.ephoto.cloud.PhotoEntry;

public class SNSPhotoEntry extends PhotoEntry {
    /** The network's media id and album id. */
    public String mediaId;
    public String aid;
}
