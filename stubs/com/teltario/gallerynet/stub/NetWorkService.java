/*
 * Stands in for the companion app's network service (bound by the gallery with the action
 * com.teltario.gallerynet.app.INetWorkService). It answers from CompanionDb instead of the clouds'
 * web APIs and reports back with the broadcasts the gallery's WebServiceStub receivers read.
 */
package com.teltario.gallerynet.stub;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;

import com.teltario.gallerynet.app.INetWorkService;
import com.teltario.gallerynet.cloud.CommentData;
import com.teltario.gallerynet.cloud.CommentDataParser;

/**
 * Serves each call of the bound interface from CompanionDb and reports results by broadcast to
 * receivers in the gallery package. Sync calls run the sync at once and broadcast its outcome: 0
 * when CompanionDb reports success and 1 otherwise. requestCommentData stores the web and photo
 * that later addPhotoComment and likePhoto act on, so those calls need it first. Until then, or
 * when that web is not signed in, addPhotoComment answers "error", and likePhoto does nothing
 * before it. Each comment call ends in sendComments, which rebuilds the photo's data and comment
 * list from the photos and comments tables and attaches them for "get" results or when the web is
 * 2.
 */
public class NetWorkService extends Service {
    static final String GALLERY_PACKAGE = "com.teltario.ephoto";
    static final String SYNC_RECEIVER = "com.teltario.ephoto.cloud.WebServiceStub$SyncDoneReceiver";
    static final String COMMENT_RECEIVER =
            "com.teltario.ephoto.cloud.WebServiceStub$CommentCompleteReceiver";

    private Binder mBinder;

    @Override
    public void onCreate() {
        super.onCreate();
        mBinder = new Binder(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /** Sends a broadcast to one of the gallery's receivers. */
    static void tellGallery(Context context, String receiver, Intent intent) {
        intent.setClassName(GALLERY_PACKAGE, receiver);
        context.sendBroadcast(intent);
    }

    static void sendSyncDone(Context context, int web, boolean all, int result) {
        Intent i = new Intent("com.teltario.ephoto.cloud.WebServiceStub");
        i.putExtra("sync.web", web);
        i.putExtra("sync.all", all);
        i.putExtra("sync.result", result);
        tellGallery(context, SYNC_RECEIVER, i);
    }

    public static class Binder extends INetWorkService.Stub {
        private final Context mContext;
        private final CompanionDb mDb;
        // The photo whose comments were asked for last: posts and likes go to it.
        private int mCommentWeb = -1;
        private long mCommentPhoto = -1;

        public Binder(Context context) {
            mContext = context.getApplicationContext();
            mDb = CompanionDb.get(mContext);
        }

        public boolean isLogined(int webID) {
            return mDb.isLogined(webID);
        }

        public void logout(int webID) {
            mDb.logout(webID);
        }

        public String getAccountName(int webID) {
            return mDb.getAccountName(webID);
        }

        public void setAlbumCachingFlag(int webID, long albumId, int value) {
            mDb.setAlbumCachingFlag(webID, albumId, value);
        }

        public void startSyncAll(int webID) {
            sendSyncDone(mContext, webID, true, mDb.syncAll(webID) ? 0 : 1);
        }

        public void startSyncAlbum(int webID, long albumId) {
            sendSyncDone(mContext, webID, false, mDb.syncAlbum(webID, albumId) ? 0 : 1);
        }

        public void requestCommentData(int webType, long photoId, long albumId, String commentUrlId,
                long albumUrlId, String accessToken) {
            mCommentWeb = webType;
            mCommentPhoto = photoId;
            sendComments("get");
        }

        public void addPhotoComment(int webType, String content) {
            if (mCommentPhoto < 0 || !mDb.isLogined(webType)) {
                sendComments("error");
                return;
            }
            ContentValues v = new ContentValues();
            v.put("web", webType);
            v.put("photo_id", mCommentPhoto);
            v.put("name", mDb.getAccountName(webType));
            v.put("message", content);
            v.put("time", System.currentTimeMillis() / 1000);
            mDb.getWritableDatabase().insert("comments", null, v);
            sendComments("post");
        }

        public String getDownloadLink(int webID, String originalUrl) {
            // SkyDrive asks with the photo id; the others pass a link already.
            try {
                String url = mDb.getPhotoValue(webID, Long.parseLong(originalUrl), "content_url");
                if (url != null) return url;
            } catch (NumberFormatException e) {
                // not an id
            }
            return originalUrl;
        }

        public String getDropboxFileLinkHttps(String originalUrl) {
            return originalUrl;
        }

        public void likePhoto(boolean like) {
            if (mCommentPhoto < 0) return;
            mDb.getWritableDatabase().execSQL("UPDATE photos SET user_likes = ?,"
                    + " likes = max(0, likes + ?) WHERE web = ? AND _id = ? AND user_likes <> ?",
                    new Object[] {like ? 1 : 0, like ? 1 : -1, mCommentWeb, mCommentPhoto,
                            like ? 1 : 0});
            sendComments("get");
        }

        public void likeComment(boolean like, String commentID) {
            mDb.getWritableDatabase().execSQL("UPDATE comments SET user_likes = ?,"
                    + " likes = max(0, likes + ?) WHERE _id = ? AND user_likes <> ?",
                    new Object[] {like ? 1 : 0, like ? 1 : -1, commentID, like ? 1 : 0});
            sendComments("get");
        }

        public boolean isSyncable(int webID) {
            return mDb.isSyncable(webID);
        }

        public void turnOnSync(int webID) {
            mDb.setSyncable(webID, true);
        }

        public void turnOffSync(int webID) {
            mDb.setSyncable(webID, false);
        }

        private void sendComments(String result) {
            Intent i = new Intent();
            i.putExtra("comment.web", mCommentWeb);
            i.putExtra("comment.result", result);
            if ("get".equals(result) || mCommentWeb == 2) {
                i.putExtra("comment.data", new CommentDataParser(loadComments()));
            }
            tellGallery(mContext, COMMENT_RECEIVER, i);
        }

        private CommentData loadComments() {
            SQLiteDatabase db = mDb.getReadableDatabase();
            CommentData data = new CommentData(mCommentPhoto);
            data.setDataType(mCommentWeb == 2 ? CommentData.PICASA_DATA : CommentData.FB_DATA);
            String[] photoArgs = {String.valueOf(mCommentWeb), String.valueOf(mCommentPhoto)};
            CommentData.PhotoData photo = data.new PhotoData();
            Cursor c = db.query("photos", new String[] {"title", "date_published", "likes",
                    "user_likes", "sync_account"}, "web = ? AND _id = ?", photoArgs, null, null, null);
            try {
                if (c.moveToFirst()) {
                    photo.setCaption(c.getString(0));
                    photo.setTime(c.getLong(1));
                    photo.setLikeNum(c.getInt(2));
                    photo.setUserLikes(c.getInt(3) != 0);
                    photo.setName(c.getString(4));
                }
            } finally {
                c.close();
            }
            c = db.query("comments", new String[] {"_id", "name", "message", "time", "likes",
                    "user_likes"}, "web = ? AND photo_id = ?", photoArgs, null, null, "_id");
            int count = 0;
            try {
                while (c.moveToNext()) {
                    CommentData.CommentListData item = data.new CommentListData();
                    item.setId(c.getString(0));
                    item.setName(c.getString(1));
                    item.setComment(c.getString(2));
                    item.setTime(c.getLong(3));
                    item.setLikeNum(c.getInt(4));
                    item.setUserLikes(c.getInt(5) != 0);
                    data.addCommentListData(item);
                    count++;
                }
            } finally {
                c.close();
            }
            photo.setCommentNum(count);
            data.addPhotoData(photo);
            return data;
        }
    }
}
