// Serves what a DLNA media server holds: "/playfrom/image/<start>" and "/playfrom/video/<start>" are
// the photos or videos of the last content query made from that start index (PlayFromAlbum), and
// "/playfrom/<image|video>/<start>/<n>" is its n-th item (PlayFromItem).
package com.teltario.ephoto.data;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.teltario.dlna.DMCService;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class PlayFromSource extends MediaSource {
    private static final String TAG = "PlayFromSource";
    private static final int PLAYFROM_ALBUM = 0;
    private static final int PLAYFROM_ITEM = 1;

    /**
     * Query results keyed "image/<start>" or "video/<start>"; a later result for the same key
     * replaces the earlier one. Being static, the map is shared by every source and album
     * instance.
     */
    private static final HashMap<String, ArrayList<Bundle>> sContent =
            new HashMap<String, ArrayList<Bundle>>();
    /**
     * Moved forward on each stored result; PlayFromAlbum.reload() compares it with its own saved
     * copy.
     */
    private static long sContentVersion = MediaObject.nextVersionNumber();

    private EPhotoApp mApplication;
    private PathMatcher mMatcher;

    public PlayFromSource(EPhotoApp application) {
        super("playfrom");
        mApplication = application;
        mMatcher = new PathMatcher();
        // Two wildcards give an album (kind, start); three give one item (kind, start, index).
        mMatcher.add("/playfrom/*/*", PLAYFROM_ALBUM);
        mMatcher.add("/playfrom/*/*/*", PLAYFROM_ITEM);
    }

    @Override
    public MediaObject createMediaObject(Path path) {
        switch (mMatcher.match(path)) {
            case PLAYFROM_ALBUM:
                // Any kind other than "image" is treated as video.
                return new PlayFromAlbum(path, mApplication, "image".equals(mMatcher.getVar(0)));
            case PLAYFROM_ITEM: {
                ArrayList<Bundle> items = getContent(mMatcher.getVar(0), mMatcher.getIntVar(1));
                int index = mMatcher.getIntVar(2);
                // An index outside the stored list gives null instead of throwing; e.g. index 5
                // when the result for that start holds 5 items.
                if (index < 0 || index >= items.size()) return null;
                return new PlayFromItem(path, items.get(index));
            }
        }
        throw new RuntimeException("bad path: " + path);
    }

    /**
     * Asks the controller service for the photos (mediaType 0) or videos (1) of a media server,
     * from startIndex on, count of them (0: all). The answer is kept for the "/playfrom" sets
     * and onResult then runs on the main thread.
     */
    public static void queryContent(Messenger service, int mediaType, int startIndex,
            String dmsUuid, int count, final Runnable onResult) {
        Message msg = Message.obtain(null, DMCService.MSG_QUERY_CONTENT, mediaType, startIndex);
        msg.getData().putString(DMCService.KEY_UUID, dmsUuid);
        msg.getData().putInt(DMCService.KEY_COUNT, count);
        // The reply handler is bound to the main looper, so setContent and onResult run on the
        // main thread whatever thread made the query.
        msg.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message reply) {
                // Messages of any other type sent to this messenger are ignored.
                if (reply.what != DMCService.MSG_QUERY_CONTENT_RESULT) return;
                ArrayList<Bundle> items =
                        reply.getData().getParcelableArrayList(DMCService.KEY_ITEMS);
                // The reply's arg1 and arg2 are used as media type and start index, and they
                // decide the key the result is filed under.
                setContent(reply.arg1, reply.arg2, items);
                if (onResult != null) onResult.run();
            }
        });
        try {
            service.send(msg);
        } catch (RemoteException e) {
            // A failed send is only logged, and onResult is not run from here.
            Log.w(TAG, "cannot query the media server " + dmsUuid, e);
        }
    }

    public static synchronized void setContent(int mediaType, int startIndex,
            ArrayList<Bundle> items) {
        // Only type 0 maps to "image"; every other value is filed under "video".
        String kind = (mediaType == 0) ? "image" : "video";
        // A null list is stored as an empty one, so readers never get null back for a key that was
        // set.
        sContent.put(kind + "/" + startIndex,
                (items != null) ? items : new ArrayList<Bundle>());
        sContentVersion = MediaObject.nextVersionNumber();
    }

    static synchronized ArrayList<Bundle> getContent(String kind, int startIndex) {
        ArrayList<Bundle> items = sContent.get(kind + "/" + startIndex);
        // An unknown key yields a fresh empty list rather than null, so callers can size and index
        // it directly.
        return (items != null) ? items : new ArrayList<Bundle>();
    }

    static synchronized long getContentVersion() {
        return sContentVersion;
    }
}
