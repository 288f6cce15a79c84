/*
 * Static helpers for the event views read calendar instances, event records and media buckets
 * through content providers, and they turn the results into entry objects, album paths and display
 * strings. initialize must run first, because the dimension, string, date and connection helpers
 * all read resources or providers through the stored activity. Several queries choose between two
 * event backends with isPhotoEventCotentPrvoiderExist: the photo-cluster provider when present,
 * otherwise the provider at EventsPKGIntentType.provider_uri. Calendar queries leave out event ids
 * already linked by that backend, joining them with getImageIdSelection.
 */
package com.teltario.ephoto.util;

import static com.teltario.ephoto.util.EPhotoUtils.isPhotoEventCotentPrvoiderExist;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;
import android.provider.MediaStore.Images;
import android.text.format.DateFormat;
import android.util.Log;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.AbstractEPhotoActivity;
import com.teltario.ephoto.data.BucketHelper;
import com.teltario.ephoto.data.BucketHelper.BucketEntry;
import com.teltario.ephoto.data.EventAlbumSet;
import com.teltario.ephoto.data.EventDataEntry.CalendarEventEntry;
import com.teltario.ephoto.data.EventDataEntry.EventCameraBucketEntry;
import com.teltario.ephoto.data.MediaObject;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.util.ThreadPool.JobContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EventViewUtils {

    /**
     * Shared by every static helper that needs resources or a resolver; it stays null until
     * initialize is called.
     */
    private static AbstractEPhotoActivity sActivity ;

    public static void initialize(Context context) {
        // The cast throws ClassCastException when the context is not an AbstractEPhotoActivity, so
        // only such an activity may be passed.
        sActivity = (AbstractEPhotoActivity) context;
    }

    public static int getEventSlotWidth() {
        // Returned in pixels, since getDimSize uses getDimensionPixelSize, which rounds to a whole
        // pixel.
        return getDimSize(R.dimen.event_slot_width);
    }

    public static int getEventSlotHeight() {
        return getDimSize(R.dimen.event_slot_height);
    }

    public static int getEventSlotGap() {
        return getDimSize(R.dimen.slot_gap);
    }

    public static int getEventVerticalPadding() {
        return getDimSize(R.dimen.event_vertical_padding);
    }

    /**
     * Columns that loadAlbumSingletEntry reads by name; latitude and longitude are listed as
     * literal column names.
     */
    private static final String[] PRPJECTION =  {
        Images.ImageColumns.BUCKET_ID,
        FileColumns.MEDIA_TYPE,
        Images.ImageColumns.BUCKET_DISPLAY_NAME,
        Images.ImageColumns.DATA,
        Images.ImageColumns.DATE_TAKEN,
        "latitude",
        "longitude"
    };

    /**
     * Returns the events overlapping the time window, one entry per event id with its title, or
     * null when nothing matches. eventDate[1] is taken as the window start and eventDate[0] as its
     * end, so callers pass the later time first.
     */
    public static CalendarEventEntry[] getCalendarEventbyName(Context context, long[] eventDate) {
        CalendarEventEntry entries[] = null;
        List<Long> readOnlyList;
        if (isPhotoEventCotentPrvoiderExist(sActivity)){
            readOnlyList = PhotoClusterUtility.getLinkedCalEventIds(context);
        } else{
            readOnlyList = PKGGalleryUtility.getLinkedCalEventIds(context);
        }
        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        // The same start and end are appended to the instances URI and repeated in the selection
        // below.
        long start = eventDate[1];
        long end = eventDate[0];
        ContentUris.appendId(builder,  start);
        ContentUris.appendId(builder,  end);

        final String[] INSTANCE_PROJECTION = new String[] {
            Instances.EVENT_ID, // 0
            Instances.BEGIN, // 1
            Instances.END, // 2
            Events.TITLE, // 3
            Events.ALL_DAY, // 4
            Events.DELETED
        };

        // An instance is kept when it begins inside the window, ends inside it, or spans it: with
        // window 100..200, an instance 50..150 matches by its end and one 50..300 matches by the
        // spanning clause.
        StringBuilder where = new StringBuilder();

        where.append("(( " + Instances.BEGIN + " BETWEEN " + start + " AND " + end);
        where.append(" )  OR ( " + Instances.END + " BETWEEN " + start + " AND " + end);
        where.append(" )  OR ((" + Instances.BEGIN + " <= " + start + " )");
        where.append("  AND  (" + Instances.END + " >= " + end + " )");
        where.append("))");
        where.append(" ");

        where.append(" AND " + "allDay =  0 ");
        where.append(" AND " + Events.DELETED + " = 0");
        where.append(" AND " + Instances.EVENT_ID + " NOT IN  ( ");
        where.append(getImageIdSelection(readOnlyList));
        where.append(" )  ");

        where.append(") GROUP BY (" + Instances.EVENT_ID + " ");

        // Sorts by begin time, then by lower-cased title with Unicode collation, so equal start
        // times list alphabetically.
        String orderBy = Instances.BEGIN + " ASC, LOWER ( " + Events.TITLE + " )  COLLATE UNICODE ASC";

        Cursor cursor = context.getContentResolver().query(builder.build(), INSTANCE_PROJECTION,
                    where.toString(), null, orderBy);

        if (cursor != null) {
            try {
                // Both the array size and the loop come from the same cursor, so every slot from 0
                // to getCount()-1 is filled.
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        entries = new CalendarEventEntry[cursor.getCount()];
                        int i = 0;
                        do {
                            // A missing title becomes an empty string, so each entry holds a
                            // non-null title.
                            String title = cursor.getString(3) == null ? "" : cursor.getString(3);
                            // Column 0 is the event id and is read as an int.
                            CalendarEventEntry entry = new CalendarEventEntry(cursor.getInt(0), title);
                            entries[i] = entry;
                            i++;
                        } while (cursor.moveToNext());
                    }
                }
            } finally {
                cursor.close();
            }

        }

        return entries;
    }

    /**
     * Runs the same windowed, grouped and filtered query as getCalendarEventbyName, but returns
     * only the titles in the same order, or null when no row matches.
     */
    public static String[] getCalendarTitlebyName(Context context, long[] eventDate) {
        String entries[] = null;
        List<Long> readOnlyList;
        if (isPhotoEventCotentPrvoiderExist(sActivity)){
            readOnlyList = PhotoClusterUtility.getLinkedCalEventIds(context);
        } else{
            readOnlyList = PKGGalleryUtility.getLinkedCalEventIds(context);
        }
        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        long start = eventDate[1];
        long end = eventDate[0];
        ContentUris.appendId(builder,  start);
        ContentUris.appendId(builder,  end);

        final String[] INSTANCE_PROJECTION = new String[] {
            Instances.EVENT_ID, // 0
            Instances.BEGIN, // 1
            Instances.END, // 2
            Events.TITLE, // 3
            Events.ALL_DAY, // 4
            Events.DELETED
        };

        StringBuilder where = new StringBuilder();

        where.append("(( " + Instances.BEGIN + " BETWEEN " + start + " AND " + end);
        where.append(" )  OR ( " + Instances.END + " BETWEEN " + start + " AND " + end);
        where.append(" )  OR ((" + Instances.BEGIN + " <= " + start + " )");
        where.append("  AND  (" + Instances.END + " >= " + end + " )");
        where.append("))");
        where.append(" ");

        where.append(" AND " + "allDay =  0 ");
        where.append(" AND " + Events.DELETED + " = 0");
        where.append(" AND " + Instances.EVENT_ID + " NOT IN  ( ");
        where.append(getImageIdSelection(readOnlyList));
        where.append(" )  ");

        where.append(") GROUP BY (" + Instances.EVENT_ID + " ");

        String orderBy = Instances.BEGIN + " ASC, LOWER ( " + Events.TITLE + " )  COLLATE UNICODE ASC";

        Cursor cursor = context.getContentResolver().query(builder.build(), INSTANCE_PROJECTION,
                    where.toString(), null, orderBy);

        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        entries = new String[cursor.getCount()];
                        int i = 0;
                        do {
                            String title = cursor.getString(3) == null ? "" : cursor.getString(3);
                            entries[i] = title;
                            i++;
                        } while (cursor.moveToNext());
                    }
                }
            } finally {
                cursor.close();
            }

        }

        return entries;
    }

    /**
     * Lists every camera event from the active event backend as entries that share the camera
     * bucket id and a localized name. Returns null if the job is cancelled and an empty array when
     * the provider returns no rows.
     */
    public static EventCameraBucketEntry[] loadBucketEntriesFromPKG(JobContext jc,
            ContentResolver resolver, Context context) {
        ArrayList<EventCameraBucketEntry> buffer = new ArrayList<EventCameraBucketEntry>();
        Cursor cursor = null;

        StringBuilder sb = new StringBuilder();
        int bucketId = MediaSetUtils.CAMERA_BUCKET_ID;

        // Every entry gets this same display name, so entries differ only by time range, cover
        // location and event URI.
        String eventName = context.getResources().getString(R.string.tree_view_event_root_camera);

        Log.e("EventViewUtils", "do pkg query......................");

        if (isPhotoEventCotentPrvoiderExist(context)){
            cursor = resolver.query(PhotoClusterUtility.CONTENT_URI, null, "state = 0", null, null);
        } else{
            cursor = resolver.query(EventsPKGIntentType.provider_uri, null, PKGGalleryUtility.ALL_VIRTUAL_PHOTO_EVENT, null, null);
        }

        if (cursor != null) {
            try {
                Log.e("EventViewUtils", "cursor size:"+ cursor.getCount());
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        EventCameraBucketEntry entry = null;
                        // With the photo-cluster provider, the event URI is built from the row id;
                        // otherwise it comes from the row's photoEvent column.
                        if (isPhotoEventCotentPrvoiderExist(context)){
                            Uri selectUri = ContentUris.withAppendedId(
                                    PhotoClusterUtility.CONTENT_URI,
                                    cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)));
                            entry = new EventCameraBucketEntry(bucketId, eventName,
                                    cursor.getLong(cursor.getColumnIndex("start")),
                                    cursor.getLong(cursor.getColumnIndex("end")),
                                    cursor.getDouble(cursor.getColumnIndex("coverLat")),
                                    cursor.getDouble(cursor.getColumnIndex("coverlng")),
                                    selectUri.toString());
                        } else{
                            entry = new EventCameraBucketEntry(bucketId, eventName,
                                    cursor.getLong(cursor.getColumnIndex("start")),
                                    cursor.getLong(cursor.getColumnIndex("end")),
                                    cursor.getDouble(cursor.getColumnIndex("coverLat")),
                                    cursor.getDouble(cursor.getColumnIndex("coverlng")),
                                    cursor.getString(cursor.getColumnIndex("photoEvent")));
                        }


                        // Skips entries that the ArrayList equality check finds already present,
                        // so duplicate rows yield one entry each.
                        if(!buffer.contains(entry)){
                            buffer.add(entry);
                        }

                        // Cancellation is checked after each row, so a cancelled job ends the scan
                        // and returns null instead of a partial array.
                        if (jc.isCancelled()) {
                            return null;
                        }
                    }
                }
            } finally {
                cursor.close();
            }
        }
        Log.e("EventViewUtils", "buffer size:"+buffer.size());
        return buffer.toArray(new EventCameraBucketEntry[buffer.size()]);
    }

    /**
     * Loads one camera event from its URI and returns null when no row is found. The photo-cluster
     * backend queries the URI directly; the other backend turns the URI into a selection for its
     * shared provider.
     */
    public static EventCameraBucketEntry loadSingletEntriesFromPKG(ContentResolver resolver, Context context, String photoEventUri) {
        Cursor cursor = null;
        EventCameraBucketEntry entry = null;
        int bucketId = MediaSetUtils.CAMERA_BUCKET_ID;
        String eventName = context.getResources().getString(R.string.tree_view_event_root_camera);
        if (isPhotoEventCotentPrvoiderExist(context)){
            cursor = resolver.query(Uri.parse(photoEventUri), null, null, null, null);
        } else{
            String Where = PKGGalleryUtility.getSPARQLForQueryPhotoEvent(photoEventUri);
            cursor = resolver.query(EventsPKGIntentType.provider_uri, null, Where, null, null);
        }

        if (cursor != null) {
            try {
                Log.e("EventViewUtils", "load single entry cursor size:"+ cursor.getCount());
                if (cursor.getCount() > 0) {
                    if(cursor.moveToFirst()) {
                        // Only the first row is used, and the entry keeps the caller's URI rather
                        // than one read from the cursor.
                        entry = new EventCameraBucketEntry(bucketId, eventName,
                                cursor.getLong(cursor.getColumnIndex("start")),
                                cursor.getLong(cursor.getColumnIndex("end")),
                                cursor.getDouble(cursor.getColumnIndex("coverLat")),
                                cursor.getDouble(cursor.getColumnIndex("coverlng")),
                                photoEventUri);
                    }
                }
            } finally {
                cursor.close();
            }
        }

        return entry;
    }

    /**
     * Builds a BucketEntry from the newest image or video in the bucket, carrying its date taken,
     * location and calendar-link flag. Returns null when the bucket holds no such media.
     */
    public static BucketEntry loadAlbumSingletEntry(ContentResolver resolver, Context context, int bucketId, boolean isImage) {
        Cursor cursor = null;
        BucketEntry entry = null;
        Uri queryUri = MediaStore.Files.getContentUri("external");
        // The limit parameter asks the media provider for a single row; together with the
        // DATE_TAKEN DESC order that row is the most recent item.
        queryUri = queryUri.buildUpon().appendQueryParameter("limit", "1").build();

        // These three values fill the three placeholders in order: bucket id, image media type,
        // video media type.
        final String[] SELECTS = new String[]{String.valueOf(bucketId), String.valueOf(FileColumns.MEDIA_TYPE_IMAGE), String.valueOf(FileColumns.MEDIA_TYPE_VIDEO)};
        String Where = "(" + Images.ImageColumns.BUCKET_ID + " =? " + " AND ((" + FileColumns.MEDIA_TYPE + " = ? ) OR ( "
                + FileColumns.MEDIA_TYPE + " = ? )" + "))";
        cursor = resolver.query(queryUri, PRPJECTION, Where, SELECTS, Images.ImageColumns.DATE_TAKEN + " DESC");

        if (cursor != null) {
            try {
                Log.e("EventViewUtils", "load single entry cursor size:"+ cursor.getCount());
                if (cursor.getCount() > 0) {
                    if(cursor.moveToFirst()) {
                        entry = new BucketEntry(bucketId,
                                cursor.getString(cursor.getColumnIndex(Images.ImageColumns.BUCKET_DISPLAY_NAME)));
                        entry.dateTakenMs = cursor.getLong(cursor.getColumnIndex(Images.ImageColumns.DATE_TAKEN));
                        entry.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
                        entry.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
                        // Marks whether this bucket is linked to a calendar event.
                        entry.isConCal = BucketHelper.isConnectCal(context, entry.bucketId);
                    }
                }
            } finally {
                cursor.close();
            }
        }

        return entry;
    }

    public static Path getEventCameraAlbumPath(EventCameraBucketEntry entry, int MediaType) {
        String dayString = entry.dateTakenStart+"-"+entry.dateTakenEnd;
        // Path format: /event/camera/{start_time}-{end_time}-{mediatype}!{event uri with '/' replaced by '~'}
        String encodeEventUri = entry.photoEventUri.replaceAll("/", "~");
        // The slashes are swapped for tildes so the event URI stays one path segment after the
        // bang.
        return Path.fromString("/event/camera/"+dayString+"-"+MediaType+"!"+encodeEventUri);
    }


    /**
     * Keys an event album by bucket id plus a hash of its date and location, under the image,
     * video or combined album prefix that matches MediaType.
     */
    public static Path getEventAlbumPath(BucketEntry entry, int MediaType) {
        String dateString = String.valueOf(entry.dateTakenMs);
        // The two values are joined with no separator, e.g. latitude 12.5 and longitude -3.0 give
        // 12.5-3.0.
        String latlng = String.valueOf(entry.latitude) + String.valueOf(entry.longitude);
        String path_prefix = "";
        // A MediaType outside the three cases leaves the prefix empty, so the path starts with "/"
        // followed by the bucket id.
        switch(MediaType){
            case MediaObject.MEDIA_TYPE_IMAGE:
                path_prefix = EventAlbumSet.PATH_IMAGE.toString();
                break;
            case MediaObject.MEDIA_TYPE_VIDEO:
                path_prefix = EventAlbumSet.PATH_VIDEO.toString();
                break;
            case MediaObject.MEDIA_TYPE_ALL:
                path_prefix = EventAlbumSet.PATH_ALL.toString();
                break;
        }
        Path p = Path.fromString(path_prefix+"/"+ entry.bucketId+"~"+getStringHashId(dateString+latlng));
        DebugLog.d("EventViewUtils", "getEventAlbumPath :" +p);
        return p;
    }
    /**
     * Formats the millisecond time with the device's short date format for the stored activity's
     * locale.
     */
    public static String getDate(long ms) {
        java.text.DateFormat dateFormat =
                DateFormat.getDateFormat(sActivity);
        return dateFormat.format(ms);
    }

    /**
     * Builds a label from the address's admin area and locality, joined by a comma, skipping null
     * or empty parts. Example: California and San Jose give "California, San Jose"; an address
     * with only a locality gives just that locality.
     */
    public static String updateLocation(Address address, JobContext jc) {
        String locationString ="";
        if (address != null) {
            // Returns an empty string on cancellation, the same value as for a null address.
            if (jc.isCancelled()) return "";
            sActivity.getAndroidContext();


            // Despite its name, postalCode holds the admin area, which is listed first.
            String postalCode = address.getAdminArea();
            String city = address.getLocality();
            if (jc.isCancelled()) return "";
            String[] strings = new String[] { postalCode, city };
            for (int i = 0; i <strings.length; i++) {
                if (strings[i] != null && !strings[i].isEmpty()) {
                    if (!locationString.isEmpty()) {
                        locationString += ", ";
                    }
                    locationString += strings[i];
                }
            }
        }
        return locationString;
    }

    public static int getDimSize(int id) {
        return sActivity.getResources().getDimensionPixelSize(id);
    }

    public static int getColor(int id) {
        return sActivity.getResources().getColor(id);
    }

    public static String getString(int id) {
        return sActivity.getResources().getString(id);
    }

    /**
     * Looks up the bucket's calendar connection in the active event backend; when the result has
     * no isConnected flag, the answer is false.
     */
    public static boolean isConnectToCal(int bucketId) {
        JSONObject objConnect;
        if (isPhotoEventCotentPrvoiderExist(sActivity)){
            objConnect = PhotoClusterUtility.findBucketConnection (sActivity,
                    String.valueOf(bucketId));
        } else{
            objConnect = PKGGalleryUtility.findBucketConnection (sActivity.getContentResolver(),
                    String.valueOf(bucketId));
        }

        return objConnect.optBoolean("isConnected", false);
    }

    public static int getConnectIconWidth() {
        final Resources res = sActivity.getResources();
        Drawable icon = res.getDrawable(R.drawable.ic_menu_event_calendar);
        // Width reserved for the calendar icon: its intrinsic width plus the dimension
        // event_view_icon_width.
        return icon.getIntrinsicWidth() + getDimSize(R.dimen.event_view_icon_width);
    }

    /**
     * Reads the title from the first row at the given calendar URI, or returns null when the
     * cursor is null or empty.
     */
    public static String getCalendarTitle(String calendarUri) {
        String values = null;
        ContentResolver cr = sActivity.getContentResolver();
        String[] projection = new String[] { Events.TITLE };
        Cursor cursor;
        cursor = cr.query(Uri.parse(calendarUri), projection, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    if(cursor.moveToFirst()) {
                        values = cursor.getString(0);
                    }
                }
            } finally {
                cursor.close();
            }
        }

        return values;

    }

    /**
     * Lowercasing first makes inputs that differ only in case give the same id.
     */
    public static int getStringHashId(String input) {
        return input.toLowerCase().hashCode();
    }


    /**
     * Joins the ids with commas for the SQL NOT IN list: [3, 7, 12] gives "3,7,12", and an empty
     * list gives an empty string.
     */
    public static String getImageIdSelection(List<Long> readOnlyList) {
        int count = readOnlyList.size();
        String imageIds = "";
        for (int i = 0; i < count; ++i) {
            if (i > 0){
                imageIds += ",";
            }
            imageIds += readOnlyList.get(i);
        }
        return imageIds;
    }

}
