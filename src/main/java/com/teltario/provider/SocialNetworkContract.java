package com.teltario.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class SocialNetworkContract
{
  public static final Uri AUTHORITY_URI = Uri.parse("content://com.teltario.socialnetwork");
  
  public static final class Albums
    extends SocialNetworkContract.SocialNetworkData
  {
    public static final Uri CONTENT_URI = Uri.withAppendedPath(SocialNetworkContract.AUTHORITY_URI, "albums");
    public static final Uri DETAIL_CONTENT_URI = Uri.withAppendedPath(CONTENT_URI, "detail_info");
  }
  
  public static final class Comments
    extends SocialNetworkContract.SocialNetworkData
  {
    public static final Uri CONTENT_URI = Uri.withAppendedPath(SocialNetworkContract.AUTHORITY_URI, "comments");
    public static final Uri DETAIL_CONTENT_URI = Uri.withAppendedPath(CONTENT_URI, "detail_info");
  }
  
  public static final class FriendGroups
    extends SocialNetworkContract.SocialNetworkData
  {
    /**
     * Unlike its siblings, FriendGroups has only the list URI and no detail URI.
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(SocialNetworkContract.AUTHORITY_URI, "friend_groups");
  }
  
  public static final class Media
    extends SocialNetworkContract.SocialNetworkData
  {
    public static final Uri CONTENT_URI = Uri.withAppendedPath(SocialNetworkContract.AUTHORITY_URI, "media");
    public static final Uri DETAIL_CONTENT_URI = Uri.withAppendedPath(CONTENT_URI, "detail_info");
  }
  
  /**
   * Empty base class that passes the BaseColumns names to each subclass.
   */
  public static class SocialNetworkData
    implements BaseColumns
  {}
  
  public static final class UserData
    implements BaseColumns
  {
    public static final Uri CONTENT_URI = Uri.withAppendedPath(SocialNetworkContract.AUTHORITY_URI, "user_data");
    
    public static final class Avator
    {
      public static final Uri CONTENT_AVATOR_URI = Uri.withAppendedPath(SocialNetworkContract.UserData.CONTENT_URI, "avator");
    }
    
    public static final class RecentPhoto
    {
      public static final Uri CONTENT_RECENTPHOTO_URI = Uri.withAppendedPath(SocialNetworkContract.UserData.CONTENT_URI, "recent_photo");
    }
  }
  
  public static final class Users
    extends SocialNetworkContract.SocialNetworkData
  {
    public static final Uri CONTENT_URI = Uri.withAppendedPath(SocialNetworkContract.AUTHORITY_URI, "users");
    public static final Uri DETAIL_CONTENT_URI = Uri.withAppendedPath(CONTENT_URI, "detail_info");
  }
}
