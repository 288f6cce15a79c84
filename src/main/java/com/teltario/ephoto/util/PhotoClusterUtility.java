/*
 * Offers the same photo-event operations as PKGGalleryUtility, but against a relational content
 * provider table at CONTENT_URI whose rows have _id, path, calEvent and an integer state column.
 * Each event is addressed by CONTENT_URI with its row id appended, and writes are plain update
 * calls with ContentValues. A cleared link or path is stored as an empty string rather than null.
 * Calendar links are checked with isCanlendarEventExist before they are reported, so a deleted
 * calendar event reads as no link.
 */
package com.teltario.ephoto.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class PhotoClusterUtility {
    public static final Uri CONTENT_URI = Uri.parse("content://com.teltario.photoclusteringservice.contentprovider/photoevents");

    /**
     * Stored by ordinal, so VIRTUAL is 0, CONCRETE 1 and LEGACY 2; reordering or inserting
     * constants changes the numbers written.
     */
    enum EVENT_STATE {VIRTUAL,CONCRETE,LEGACY}

    public static void onFolderCreatedForPhotoEvent(Context ctx, String photoEventUri, String folderPath) {
        if(photoEventUri != null && folderPath != null) {

            // First releases folderPath from any row holding it, making that row LEGACY with empty
            // path and link, then gives the path to the target as CONCRETE. In this order the
            // folder ends on one row even if the target already held it, whereas the reverse order
            // would clear the target's new path.
            ContentValues valuesNull = new ContentValues();
            valuesNull.put("state", EVENT_STATE.LEGACY.ordinal());
            valuesNull.put("path", "");
            valuesNull.put("calEvent", "");
            ctx.getContentResolver().update(CONTENT_URI, valuesNull, "path = ?", new String[]{folderPath});

            ContentValues values = new ContentValues();
            values.put("path", folderPath);
            values.put("state", EVENT_STATE.CONCRETE.ordinal());
            ctx.getContentResolver().update(Uri.parse(photoEventUri), values, null, null);
        }
    }

    public static void setupCalPhotoEventLink(Context ctx, String photoEvenUri, String calEventUri) {
        // Both URIs must be non-null; the calendar URI string is stored as given in the event
        // row's calEvent column.
        if(photoEvenUri != null && calEventUri != null) {

            ContentValues values = new ContentValues();
            values.put("calEvent", calEventUri);
            ctx.getContentResolver().update(Uri.parse(photoEvenUri), values, null, null);
        }
    }

    public static String findPhotoEventURIFromPath(Context ctx, String path) {
        String photoEventUri = null;
        if(path != null) {
            Cursor cur = ctx.getContentResolver().query(CONTENT_URI, new String[]{"_id"}, "path=?", new String[]{path}, null);

            if (cur != null) {
                try {
                    if (cur.moveToNext()) {
                        long rowId = cur.getLong(0);
                        // Builds the event URI from the first matching row id, so row 7 gives
                        // CONTENT_URI followed by /7; null comes back if path is null or nothing
                        // matches.
                        Uri eventUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
                        photoEventUri = eventUri.toString();
                    }
                    return photoEventUri;
                } finally {
                    cur.close();
                }
            }
        }
        return photoEventUri;
    }

    public static void removeCalendarEventLinkForPhotoEvent(Context ctx, String photoEventUri) {
        if (photoEventUri != null) {
            ContentValues values = new ContentValues();
            Log.e("PhotoClusterUtility", ".................................removeCalendarEventLinkForPhotoEvent");
            // An empty string, not null, marks no link, which the IFNULL selection in
            // getLinkedCalEventIds filters out.
            values.put("calEvent", "");
            ctx.getContentResolver().update(Uri.parse(photoEventUri), values, null, null);
        }
    }

    // Please put this function in Non-UI thread.
    public static JSONObject findBucketConnection(Context context, String bucketId) {
        JSONObject result = new JSONObject();
        Cursor cur = null;
        try {
            result.put("isConnected",false);
            result.put("photoEvent","");
            result.put("calEvent","");
            // The projection order fixes the indexes read below: 0 is _id and 1 is calEvent.
            cur = context.getContentResolver().query(
                    CONTENT_URI, new String[]{"_id", "calEvent", "path"}, "path=?", new String[]{bucketId}, null);
            if (cur != null && cur.moveToNext()) {

                Uri eventUri = ContentUris.withAppendedId(CONTENT_URI, cur.getLong(0));
                // The Uri object itself is stored, not its string form.
                result.put("photoEvent",eventUri);

                String calEventUri = cur.getString(1);
                // isConnected turns true only if the link is non-empty and the system calendar
                // still holds the event undeleted.
                if(calEventUri != null && !calEventUri.isEmpty()) {
                    boolean existed = isCanlendarEventExist(context.getContentResolver(), calEventUri);
                    if(existed){
                        result.put("calEvent", calEventUri);
                        result.put("isConnected",true);
                    }
                }
            }
            return result;
        }
        catch (JSONException e){
            // On JSONException the partly filled object is returned after the stack trace is
            // printed.
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return result;
    }

    public static void deletePhototEvent(Context ctx, String photoEventUri) {
        if (photoEventUri != null) {

            // Clears the link and path and sets LEGACY in a single update.
            ContentValues values = new ContentValues();
            values.put("calEvent", "");
            values.put("path", "");
            values.put("state", EVENT_STATE.LEGACY.ordinal());
            ctx.getContentResolver().update(Uri.parse(photoEventUri), values, null, null);
        }
    }

    public static String findLinkedCalendarEvent(Context ctx, String photoEventUri) {
        String result = "";
        // Reads calEvent from the event's own URI; an empty string comes back for no row or a
        // calendar event that no longer exists, while a null column value is returned unchanged.
        Cursor cur = ctx.getContentResolver().query(Uri.parse(photoEventUri), new String[]{"calEvent"}, null, null, null);
        if (cur != null) {
            try {
                if (cur.moveToNext()) {
                    result = cur.getString(0);
                    if (result != null && !result.isEmpty()) {
                        boolean existed = isCanlendarEventExist(ctx.getContentResolver(), result);
                        result = existed? result : "";
                    }
                }
                return result;
            } finally {
                cur.close();
            }
        }

        return result;
    }

    public static boolean  isCanlendarEventExist(ContentResolver resolver,String calendarUri){
        Cursor eventCur = null;
        try{
            // Same check as in PKGGalleryUtility: the last path segment is the event _ID, and the
            // result is true only when an undeleted row exists.
            eventCur = resolver.query(CalendarContract.Events.CONTENT_URI,
                    new String[] {CalendarContract.Events._ID, CalendarContract.Events.DELETED },
                    CalendarContract.Events._ID + " = ? AND "
                            + CalendarContract.Events.DELETED +  " =  0 ",
                    new String[] {String.valueOf(Uri.parse(calendarUri).getLastPathSegment())}, null);
            return eventCur != null && eventCur.moveToNext();
        }finally {
            if(eventCur != null) eventCur.close();
        }
    }

    public static List<Long> getLinkedCalEventIds(Context context) {
        // The selection treats null and empty calEvent alike, so only rows with a link are read;
        // each link's last path segment is parsed as a long, which throws NumberFormatException
        // when it is not numeric.
        Cursor cur = context.getContentResolver().query(CONTENT_URI, new String[]{"calEvent"}, "IFNULL(calEvent,'')"+" != ''", null, null);
        List<Long>  linkedEventIds = new ArrayList();
        if (cur != null) {
            try {
                while (cur.moveToNext()) {
                    int idx = 0;
                    String eventUri = cur.getString(idx);
                    long eventId = Long.parseLong(Uri.parse(eventUri).getLastPathSegment());
                    linkedEventIds.add(new Long(eventId));
                }
            }finally {
                cur.close();
            }

        }
        return  linkedEventIds;
    }

}
