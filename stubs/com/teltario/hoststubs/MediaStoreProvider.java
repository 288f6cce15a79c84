/*
 * Stands in for Android's media provider (authority "media"), which Robolectric does not have. It keeps
 * one SQLite "files" table with the MediaStore columns the app reads, filled by scanning a folder of
 * pictures and videos (scan(File), or the folder named by the system property ephoto.pictures), and
 * answers query/insert/update/delete on the images, video and files URIs as the real provider does. As the
 * platform's scanner does on a storage mount broadcast (file: URI of a folder), rows of files that are gone leave
 * and the folder is scanned.
 */
package com.teltario.hoststubs;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieBox;
import com.coremedia.iso.boxes.TrackBox;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Keeps all rows in one in-memory SQLite table and fills it by a recursive scan that adds each
 * folder's row before its children, so a child's parent column can take the folder's row id.
 * fillFromFile gives each row its names, bucket, MIME type, dates and size, and where readable its
 * image bounds and EXIF data or MP4 header data; it sets only columns the caller left empty. The
 * URI matcher turns each images, video or files URI into a WHERE clause on media_type and, for an
 * item URI, on _id; query, update and delete join it with the caller's selection. Each scan, and
 * each insert, update or delete that changes rows, notifies the external volume's images, video
 * and files URIs.
 */
public class MediaStoreProvider extends ContentProvider {
    public static final String AUTHORITY = "media";
    public static final String PICTURES_PROPERTY = "ephoto.pictures";

    private static final int IMAGES = 1;
    private static final int IMAGES_ID = 2;
    private static final int VIDEO = 3;
    private static final int VIDEO_ID = 4;
    private static final int FILES = 5;
    private static final int FILES_ID = 6;

    private static final int MEDIA_TYPE_NONE = MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
    private static final int MEDIA_TYPE_IMAGE = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
    private static final int MEDIA_TYPE_VIDEO = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
    // MTP format code of a folder row
    private static final int FORMAT_ASSOCIATION = 12289;

    private static final String TABLE = "files";
    private static final String CREATE_TABLE = "CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " _data TEXT UNIQUE, _display_name TEXT, title TEXT, mime_type TEXT,"
            + " media_type INTEGER DEFAULT 0, format INTEGER, parent INTEGER DEFAULT 0,"
            + " bucket_id TEXT, bucket_display_name TEXT, datetaken INTEGER, date_added INTEGER,"
            + " date_modified INTEGER, _size INTEGER, width INTEGER, height INTEGER,"
            + " orientation INTEGER DEFAULT 0, latitude DOUBLE, longitude DOUBLE, duration INTEGER,"
            + " resolution TEXT, description TEXT, mini_thumb_magic INTEGER, isprivate INTEGER,"
            + " tags TEXT, volume_name TEXT DEFAULT 'external_primary', is_favorite INTEGER DEFAULT 0)";

    private static final HashMap<String, String> IMAGE_TYPES = new HashMap<String, String>();
    private static final HashMap<String, String> VIDEO_TYPES = new HashMap<String, String>();
    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Only these six image and six video extensions make a file media here, while the
        // platform's scanner also takes other formats, such as HEIC images.
        IMAGE_TYPES.put("jpg", "image/jpeg");
        IMAGE_TYPES.put("jpeg", "image/jpeg");
        IMAGE_TYPES.put("png", "image/png");
        IMAGE_TYPES.put("gif", "image/gif");
        IMAGE_TYPES.put("bmp", "image/x-ms-bmp");
        IMAGE_TYPES.put("webp", "image/webp");
        VIDEO_TYPES.put("mp4", "video/mp4");
        VIDEO_TYPES.put("m4v", "video/mp4");
        VIDEO_TYPES.put("3gp", "video/3gpp");
        VIDEO_TYPES.put("3gpp", "video/3gpp");
        VIDEO_TYPES.put("mkv", "video/x-matroska");
        VIDEO_TYPES.put("webm", "video/webm");
        sMatcher.addURI(AUTHORITY, "*/images/media", IMAGES);
        sMatcher.addURI(AUTHORITY, "*/images/media/#", IMAGES_ID);
        sMatcher.addURI(AUTHORITY, "*/video/media", VIDEO);
        sMatcher.addURI(AUTHORITY, "*/video/media/#", VIDEO_ID);
        sMatcher.addURI(AUTHORITY, "*/file", FILES);
        sMatcher.addURI(AUTHORITY, "*/file/#", FILES_ID);
        sMatcher.addURI(AUTHORITY, "*/files", FILES);
        sMatcher.addURI(AUTHORITY, "*/files/#", FILES_ID);
    }

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        // The table lives only in memory, so it starts empty each time the provider is created and
        // is lost with it, unlike the platform's media database, which persists on the device.
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL(CREATE_TABLE);
        String pictures = System.getProperty(PICTURES_PROPERTY);
        if (!TextUtils.isEmpty(pictures)) {
            scan(new File(pictures));
        }
        IntentFilter mount = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        mount.addDataScheme("file");
        getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                List<String> gone = new ArrayList<String>();
                Cursor c = mDb.query(TABLE, new String[] { "_id", "_data" }, null, null, null, null, null);
                try {
                    while (c.moveToNext()) {
                        if (c.getString(1) != null && !new File(c.getString(1)).exists()) {
                            gone.add(c.getString(0));
                        }
                    }
                } finally {
                    c.close();
                }
                for (String id : gone) {
                    mDb.delete(TABLE, "_id=?", new String[] { id });
                }
                scan(new File(intent.getData().getPath()));
            }
        }, mount);
        return true;
    }

    /** Adds the folder, its sub-folders and the pictures and videos in them; returns the media rows added. */
    public int scan(File dir) {
        try {
            // rows hold canonical paths, as the app's FileUtility.getCanonicalPath looks them up
            dir = dir.getCanonicalFile();
        } catch (IOException e) {
            dir = dir.getAbsoluteFile();
        }
        int count = scanDir(dir);
        notifyAll(MediaStore.VOLUME_EXTERNAL);
        return count;
    }

    private int scanDir(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return 0;
        }
        addRow(dir, MEDIA_TYPE_NONE);
        int count = 0;
        for (File child : children) {
            if (child.isDirectory()) {
                count += scanDir(child);
            } else if (mediaType(child.getName()) != MEDIA_TYPE_NONE && rowId(child.getAbsolutePath()) == 0) {
                addRow(child, mediaType(child.getName()));
                count++;
            }
        }
        return count;
    }

    /** Returns the row id of the file, adding a row read from the file when it has none. */
    private long addRow(File file, int mediaType) {
        long id = rowId(file.getAbsolutePath());
        if (id > 0) {
            return id;
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("media_type", mediaType);
        fillFromFile(values, file);
        return mDb.insert(TABLE, null, values);
    }

    private static int mediaType(String name) {
        String ext = extension(name);
        if (IMAGE_TYPES.containsKey(ext)) {
            return MEDIA_TYPE_IMAGE;
        }
        return VIDEO_TYPES.containsKey(ext) ? MEDIA_TYPE_VIDEO : MEDIA_TYPE_NONE;
    }

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /** Fills the columns derived from _data (names, bucket, parent) and, for an existing file, what a scan reads. */
    private void fillFromFile(ContentValues values, File file) {
        String name = file.getName();
        File dir = file.getParentFile();
        putIfAbsent(values, "_display_name", name);
        int dot = name.lastIndexOf('.');
        putIfAbsent(values, "title", dot > 0 ? name.substring(0, dot) : name);
        if (dir != null) {
            // As Android does: the bucket is the lower-cased parent path's hash
            values.put("bucket_id", String.valueOf(dir.getAbsolutePath().toLowerCase().hashCode()));
            values.put("bucket_display_name", dir.getName());
            if (!values.containsKey("parent")) {
                values.put("parent", rowId(dir.getAbsolutePath()));
            }
        }
        Integer type = values.getAsInteger("media_type");
        Integer format = values.getAsInteger("format");
        if (format != null && format == FORMAT_ASSOCIATION) {
            type = MEDIA_TYPE_NONE;
            values.put("media_type", type);
        } else if (type == null) {
            type = file.isDirectory() ? MEDIA_TYPE_NONE : mediaType(name);
            values.put("media_type", type);
        }
        if (type == MEDIA_TYPE_NONE && (file.isDirectory() || !file.exists())) {
            putIfAbsent(values, "format", FORMAT_ASSOCIATION);
        } else {
            String ext = extension(name);
            putIfAbsent(values, "mime_type", type == MEDIA_TYPE_IMAGE ? IMAGE_TYPES.get(ext) : VIDEO_TYPES.get(ext));
        }
        if (!file.exists()) {
            return;
        }
        long modified = file.lastModified();
        putIfAbsent(values, "date_added", modified / 1000);
        putIfAbsent(values, "date_modified", modified / 1000);
        if (file.isDirectory()) {
            return;
        }
        putIfAbsent(values, "_size", file.length());
        long taken = modified;
        if (type == MEDIA_TYPE_IMAGE) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            readBounds(file, options);
            if (options.outWidth > 0) {
                putIfAbsent(values, "width", options.outWidth);
                putIfAbsent(values, "height", options.outHeight);
            }
            try {
                ExifInterface exif = new ExifInterface(file);
                long original = exif.getDateTimeOriginal();
                if (original > 0) {
                    taken = original;
                }
                putIfAbsent(values, "orientation", exifDegrees(exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)));
                float[] latLong = new float[2];
                if (exif.getLatLong(latLong)) {
                    putIfAbsent(values, "latitude", (double) latLong[0]);
                    putIfAbsent(values, "longitude", (double) latLong[1]);
                }
            } catch (Exception e) {
                // not every image format carries EXIF
            }
        } else if (type == MEDIA_TYPE_VIDEO) {
            readVideo(values, file);
        }
        putIfAbsent(values, "datetaken", taken);
    }

    private static void readBounds(File file, BitmapFactory.Options options) {
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            // unreadable: the row goes without a size
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    private static void readVideo(ContentValues values, File file) {
        IsoFile iso = null;
        try {
            iso = new IsoFile(file.getAbsolutePath());
            MovieBox movie = iso.getMovieBox();
            if (movie == null) {
                return;
            }
            if (movie.getMovieHeaderBox() != null && movie.getMovieHeaderBox().getTimescale() > 0) {
                putIfAbsent(values, "duration",
                        movie.getMovieHeaderBox().getDuration() * 1000 / movie.getMovieHeaderBox().getTimescale());
            }
            List<TrackBox> tracks = movie.getBoxes(TrackBox.class);
            for (TrackBox track : tracks) {
                int width = (int) track.getTrackHeaderBox().getWidth();
                int height = (int) track.getTrackHeaderBox().getHeight();
                if (width > 0 && height > 0) {
                    putIfAbsent(values, "width", width);
                    putIfAbsent(values, "height", height);
                    putIfAbsent(values, "resolution", width + "x" + height);
                    break;
                }
            }
        } catch (Exception e) {
            // not an ISO media file: the row keeps what the file system gives
        } finally {
            try {
                if (iso != null) {
                    iso.close();
                }
            } catch (Exception e) {
                // nothing to do
            }
        }
    }

    private static int exifDegrees(int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    private static void putIfAbsent(ContentValues values, String key, Object value) {
        if (value == null || values.containsKey(key)) {
            return;
        }
        if (value instanceof String) {
            values.put(key, (String) value);
        } else if (value instanceof Integer) {
            values.put(key, (Integer) value);
        } else if (value instanceof Long) {
            values.put(key, (Long) value);
        } else if (value instanceof Double) {
            values.put(key, (Double) value);
        }
    }

    private long rowId(String path) {
        Cursor c = mDb.query(TABLE, new String[] { "_id" }, "_data=?", new String[] { path }, null, null, null);
        try {
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    /** The rows a URI reaches: its media type and, for an item URI, its id. */
    private static String uriWhere(Uri uri) {
        int match = sMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        StringBuilder where = new StringBuilder();
        if ("internal".equals(uri.getPathSegments().get(0))) {
            // only the external volume holds the scanned pictures
            where.append("0");
        } else if (match == IMAGES || match == IMAGES_ID) {
            where.append("media_type=" + MEDIA_TYPE_IMAGE);
        } else if (match == VIDEO || match == VIDEO_ID) {
            where.append("media_type=" + MEDIA_TYPE_VIDEO);
        } else {
            where.append("1");
        }
        if (match == IMAGES_ID || match == VIDEO_ID || match == FILES_ID) {
            where.append(" AND _id=" + ContentUris.parseId(uri));
        }
        return where.toString();
    }

    /** Joins the URI's rows with the caller's selection as Android does: "(uri) AND (selection)". */
    private static String where(Uri uri, String selection) {
        String where = "(" + uriWhere(uri) + ")";
        return TextUtils.isEmpty(selection) ? where : where + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TABLE);
        // Android pastes the selection into the WHERE clause, so a ") GROUP BY (" in it takes effect
        qb.appendWhere(uriWhere(uri));
        Cursor c = qb.query(mDb, projection, selection, selectionArgs, null, null, sortOrder,
                uri.getQueryParameter("limit"));
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        int match = sMatcher.match(uri);
        if (match == IMAGES_ID || match == VIDEO_ID || match == FILES_ID) {
            Cursor c = query(uri, new String[] { "mime_type" }, null, null, null);
            try {
                return c.moveToFirst() ? c.getString(0) : null;
            } finally {
                c.close();
            }
        }
        if (match == IMAGES) {
            return "vnd.android.cursor.dir/image";
        }
        return match == VIDEO ? "vnd.android.cursor.dir/video" : null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        int match = sMatcher.match(uri);
        if (match != IMAGES && match != VIDEO && match != FILES) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        ContentValues values = new ContentValues(initialValues);
        if (match == IMAGES) {
            values.put("media_type", MEDIA_TYPE_IMAGE);
        } else if (match == VIDEO) {
            values.put("media_type", MEDIA_TYPE_VIDEO);
        }
        String path = values.getAsString("_data");
        if (path != null) {
            long existing = rowId(path);
            if (existing > 0) {
                return ContentUris.withAppendedId(uri, existing);
            }
            fillFromFile(values, new File(path));
        }
        long id = mDb.insert(TABLE, null, values);
        if (id < 0) {
            return null;
        }
        notifyAll(uri.getPathSegments().get(0));
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String path = values.getAsString("_data");
        if (path != null) {
            // a moved file gets the bucket and names of its new place
            File file = new File(path);
            values.put("bucket_id", String.valueOf(file.getParentFile().getAbsolutePath().toLowerCase().hashCode()));
            values.put("bucket_display_name", file.getParentFile().getName());
            if (!values.containsKey("_display_name")) {
                values.put("_display_name", file.getName());
            }
        }
        int count = mDb.update(TABLE, values, where(uri, selection), selectionArgs);
        if (count > 0) {
            notifyAll(uri.getPathSegments().get(0));
        }
        return count;
    }

    /** Deletes the rows and, as Android's provider does, the media files they stand for (never folders). */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String where = where(uri, selection);
        List<String> paths = new ArrayList<String>();
        Cursor c = mDb.query(TABLE, new String[] { "_data", "media_type" }, where, selectionArgs, null, null, null);
        try {
            while (c.moveToNext()) {
                if (c.getString(0) != null && c.getInt(1) != MEDIA_TYPE_NONE) {
                    paths.add(c.getString(0));
                }
            }
        } finally {
            c.close();
        }
        int count = mDb.delete(TABLE, where, selectionArgs);
        for (String path : paths) {
            File file = new File(path);
            if (file.isFile()) {
                file.delete();
            }
        }
        if (count > 0) {
            notifyAll(uri.getPathSegments().get(0));
        }
        return count;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor c = query(uri, new String[] { "_data" }, null, null, null);
        String path = null;
        try {
            if (c.moveToFirst()) {
                path = c.getString(0);
            }
        } finally {
            c.close();
        }
        if (path == null) {
            throw new FileNotFoundException("No file for " + uri);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    private void notifyAll(String volume) {
        if (getContext() == null) {
            return;
        }
        // apps watch the "external" URIs, whichever volume changed
        String[] volumes = MediaStore.VOLUME_EXTERNAL.equals(volume)
                ? new String[] { volume } : new String[] { MediaStore.VOLUME_EXTERNAL, volume };
        for (String v : volumes) {
            getContext().getContentResolver().notifyChange(MediaStore.Images.Media.getContentUri(v), null);
            getContext().getContentResolver().notifyChange(MediaStore.Video.Media.getContentUri(v), null);
            getContext().getContentResolver().notifyChange(MediaStore.Files.getContentUri(v), null);
        }
    }
}
