/*
 * Album data plus the provider's cover photo id and album aid.
 */
package com.teltario.ephoto.friends.album;

import com.teltario.ephoto.cloud.AlbumData;

public class FriendsAlbumData extends AlbumData {
    public String cover_id;
    public String friends_aid;
}
