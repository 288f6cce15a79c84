package com.teltario.ephoto.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Files;
import android.provider.MediaStore.Files.FileColumns;
import android.provider.MediaStore.Images.ImageColumns;

import com.teltario.ephoto.util.Log;
import com.teltario.ephoto.util.ThreadPool.JobContext;

import java.util.ArrayList;

/**
 * Lists the media store's buckets (folders) holding photos and/or videos, one entry per bucket
 * with its name and its newest date taken.
 */
public class BucketHelper {
    private static final String TAG = "BucketHelper";

    private static final String[] PROJECTION_BUCKET = {
            ImageColumns.BUCKET_ID,
            "MAX(" + ImageColumns.DATE_TAKEN + ")",
            ImageColumns.BUCKET_DISPLAY_NAME};

    private static final int INDEX_BUCKET_ID = 0;
    private static final int INDEX_DATE_TAKEN = 1;
    private static final int INDEX_BUCKET_NAME = 2;

    /**
     * The provider wraps the selection in parentheses, so closing it early adds the GROUP BY:
     * one row per bucket.
     */
    private static final String BUCKET_GROUP_BY = ") GROUP BY (" + ImageColumns.BUCKET_ID;
    private static final String BUCKET_ORDER_BY = "MAX(" + ImageColumns.DATE_TAKEN + ") DESC";

    /**
     * The buckets holding media of the given types (MediaObject.MEDIA_TYPE_IMAGE / _VIDEO bits),
     * newest first; null when the job was cancelled.
     */
    public static BucketEntry[] loadBucketEntries(JobContext jc, ContentResolver resolver,
            int type) {
        Uri uri = Files.getContentUri("external");
        StringBuilder selection = new StringBuilder();
        ArrayList<String> args = new ArrayList<String>();
        if ((type & MediaObject.MEDIA_TYPE_IMAGE) != 0) {
            selection.append(FileColumns.MEDIA_TYPE + " = ?");
            args.add(String.valueOf(FileColumns.MEDIA_TYPE_IMAGE));
        }
        if ((type & MediaObject.MEDIA_TYPE_VIDEO) != 0) {
            if (selection.length() > 0) selection.append(" OR ");
            selection.append(FileColumns.MEDIA_TYPE + " = ?");
            args.add(String.valueOf(FileColumns.MEDIA_TYPE_VIDEO));
        }
        selection.append(BUCKET_GROUP_BY);

        Cursor cursor = resolver.query(uri, PROJECTION_BUCKET, selection.toString(),
                args.toArray(new String[args.size()]), BUCKET_ORDER_BY);
        if (cursor == null) {
            Log.w(TAG, "cannot open local database: " + uri);
            return new BucketEntry[0];
        }
        ArrayList<BucketEntry> buffer = new ArrayList<BucketEntry>();
        try {
            while (cursor.moveToNext()) {
                BucketEntry entry = new BucketEntry(cursor.getInt(INDEX_BUCKET_ID),
                        cursor.getString(INDEX_BUCKET_NAME));
                entry.dateTakenMs = cursor.getLong(INDEX_DATE_TAKEN);
                if (!buffer.contains(entry)) buffer.add(entry);
                if (jc != null && jc.isCancelled()) return null;
            }
        } finally {
            cursor.close();
        }
        return buffer.toArray(new BucketEntry[buffer.size()]);
    }

    /**
     * Whether the bucket is linked to a calendar event. The links are kept by the events app,
     * which this version does not read, so no bucket is linked.
     */
    public static boolean isConnectCal(Context context, int bucketId) {
        return false;
    }

    /** One bucket: its id, name, newest date taken and location. */
    public static class BucketEntry {
        public String bucketName;
        public int bucketId;
        public long dateTakenMs;
        public double latitude;
        public double longitude;
        public boolean isConCal;

        public BucketEntry(int id, String name) {
            bucketId = id;
            bucketName = name == null ? "" : name;
        }

        @Override
        public int hashCode() {
            return bucketId;
        }

        @Override
        public boolean equals(Object object) {
            if (!(object instanceof BucketEntry)) return false;
            BucketEntry entry = (BucketEntry) object;
            return bucketId == entry.bucketId;
        }
    }
}
