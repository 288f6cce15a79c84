// The results the social network server calls back with.
package com.teltario.socialnetwork.callback;

interface ISocialNetworkManagerCallback {
    void onSocialCB00000001(int socialNetworkSource, String accountName, int returnState);
    void onSocialCB00000002(int socialNetworkSource, String accountName, int returnState);
    void onSocialCB00000003(int socialNetworkSource, int updateListenerType, int returnState, in UpdateResponse updateResponse);
    void onSocialCB00000004(int socialNetworkSource, int postListenerType, String segment, int returnState, in PostResponse postResponse);
    void onSocialCB00000005(int socialNetworkSource, int type, String id, int booleanListenerType, int returnState, boolean value);
    void onSocialCB00000006(int socialNetworkSource, int returnState, double searchLat, double searchLng, in List<SocialNetworkLocation> locationList);
    void onSocialCB00000007(int socialNetworkSource, int returnState, in List<SocialNetworkJob> jobList);
    void onSocialCB00000008(int socialNetworkSource, int returnState, String postId);
    void onSocialCB00000009(int socialNetworkSource, int commitAddListenerType, int returnState);
    void onSocialCB00000010(int socialNetworkSource, int updateListenerType, in List<ParcelableSocialNetworkMessage> pMessageList, int returnState);
    void onSocialCB00000011(boolean isDownloaded, int downloadedImageType, String savedPath);
}
