// The social network server's interface.
package com.teltario.socialnetwork;

import com.teltario.socialnetwork.callback.ISocialNetworkManagerCallback;

interface ISocialNetworkManager {
    void social00000001(int socialNetworkSource, String accountName);
    boolean social00000003(int socialNetworkSource, String accountName);
    void social00000006(int socialNetworkSource);
    void social00000011(int socialNetworkSource, String accountName);
    void social00000020(int socialNetworkSource, String accountName, String photoId, String message);
    void social00000022(int socialNetworkSource, String commentId, boolean isLike);
    void social00000024(int socialNetworkSource, String id, int type, boolean isLike);
    void social00000031(int socialNetworkSource, String accountName, String photoId, in CommentTimeLimitation limitation);
    void social00000033(int socialNetworkSource, String accountName, String userId);
    void social00000035(int socialNetworkSource, String accountName, String albumId, in PhotoTimeLimitation limitation);
    void social00000036(int socialNetworkSource, int stackAction, String objectId, String accountName, int objectType, String albumId);
    void social00000045(int socialNetworkSource);
    void social00000046(int socialNetworkSource, in String[] userIds);
    void social00000059(int socialNetworkSource, in List<String> userIdList);
    void social00000060(ISocialNetworkManagerCallback callback);
    void social00000061(ISocialNetworkManagerCallback callback);
    Version social00000062(String packageName, in Version clientVersion);
}
