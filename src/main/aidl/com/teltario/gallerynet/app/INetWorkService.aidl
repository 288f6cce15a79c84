// The companion app's network service: logins, syncs, comments, likes and download links of the clouds.
package com.teltario.gallerynet.app;

interface INetWorkService {
    boolean isLogined(int webID);
    void logout(int webID);
    String getAccountName(int webID);
    void setAlbumCachingFlag(int webID, long albumId, int value);
    void startSyncAll(int webID);
    void startSyncAlbum(int webID, long albumId);
    void requestCommentData(int webType, long photoId, long albumId, String commentUrlId, long albumUrlId, String accessToken);
    void addPhotoComment(int webType, String content);
    String getDownloadLink(int webID, String originalUrl);
    String getDropboxFileLinkHttps(String originalUrl);
    void likePhoto(boolean like);
    void likeComment(boolean like, String commentID);
    boolean isSyncable(int webID);
    void turnOnSync(int webID);
    void turnOffSync(int webID);
}
