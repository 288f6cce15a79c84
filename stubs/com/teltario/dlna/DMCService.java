// Stands in for the DLNA app's media controller service (reached through a Messenger) and the media
// servers it browses, which are not here: each server is a local folder, whose pictures or videos
// (sub-folders included) a content query answers with, as file: URLs. The gallery binds it with this
// class's name as the action in the app's PACKAGE; its Messenger's binder answers the bind.
package com.teltario.dlna;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

public class DMCService extends Handler {
    private static final String TAG = "DMCService";

    /** Query: arg1 media type (0 photos, 1 videos), arg2 start index; data KEY_UUID, KEY_COUNT. */
    public static final int MSG_QUERY_CONTENT = 1;
    /** Answer to MSG_QUERY_CONTENT: same arg1/arg2, data KEY_ITEMS. */
    public static final int MSG_QUERY_CONTENT_RESULT = 2;

    /** The DLNA app's package. */
    public static final String PACKAGE = "com.teltario.dlna";

    public static final String KEY_UUID = "dms-uuid";
    public static final String KEY_COUNT = "count";
    public static final String KEY_ITEMS = "items";
    // keys of one item
    public static final String KEY_TITLE = "title";
    public static final String KEY_URL = "url";
    public static final String KEY_MIME_TYPE = "mime-type";
    public static final String KEY_SIZE = "size";
    public static final String KEY_DATE = "date";

    private final HashMap<String, File> mServers = new HashMap<String, File>();

    public DMCService(Looper looper) {
        super(looper);
    }

    /** Serves the folder as the media server of the given UUID. */
    public void addServer(String uuid, File folder) {
        mServers.put(uuid, folder);
    }

    public Messenger getMessenger() {
        return new Messenger(this);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != MSG_QUERY_CONTENT || msg.replyTo == null) return;
        File folder = mServers.get(msg.getData().getString(KEY_UUID));
        int count = msg.getData().getInt(KEY_COUNT, 0);
        String wanted = (msg.arg1 == 0) ? "image/" : "video/";
        ArrayList<Bundle> items = new ArrayList<Bundle>();
        ArrayList<File> files = (folder != null) ? filesUnder(folder, new ArrayList<File>()) : null;
        if (files != null) {
            int index = 0;
            for (File file : files) {
                String mime = mimeTypeOf(file.getName());
                if (mime == null || !mime.startsWith(wanted)) continue;
                if (index++ < msg.arg2) continue;
                Bundle item = new Bundle();
                item.putString(KEY_TITLE, file.getName());
                item.putString(KEY_URL, file.toURI().toString());
                item.putString(KEY_MIME_TYPE, mime);
                item.putLong(KEY_SIZE, file.length());
                item.putLong(KEY_DATE, file.lastModified());
                items.add(item);
                if (count > 0 && items.size() == count) break;
            }
        }
        Message reply = Message.obtain(null, MSG_QUERY_CONTENT_RESULT, msg.arg1, msg.arg2);
        reply.getData().putParcelableArrayList(KEY_ITEMS, items);
        try {
            msg.replyTo.send(reply);
        } catch (RemoteException e) {
            Log.w(TAG, "cannot answer the query", e);
        }
    }

    /** Adds the files under the folder, sub-folders' included, to the list in name order; returns the list. */
    private static ArrayList<File> filesUnder(File folder, ArrayList<File> files) {
        File[] children = folder.listFiles();
        if (children != null) {
            Arrays.sort(children);
            for (File child : children) {
                if (child.isDirectory()) filesUnder(child, files);
                else files.add(child);
            }
        }
        return files;
    }

    private static String mimeTypeOf(String name) {
        String n = name.toLowerCase(Locale.US);
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".3gp")) return "video/3gpp";
        return null;
    }
}
