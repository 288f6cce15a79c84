/*
 * Reads and writes photo-event data in a graph store reached through a content provider at
 * EventsPKGIntentType.provider_uri. Reads pass SPARQL text as the selection argument of query, and
 * writes pass an Update serialized to JSON through insert via executeUpdate. Photo events carry a
 * path, a state of VIRTUAL, CONCRETE or LEGACY, and an optional isAssociatedTo link to a calendar
 * event. Creating a folder writes a CONCRETE state with that path, and deleting writes LEGACY with
 * an empty path after a separate update drops the calendar link. Lookups report a linked calendar
 * event only after confirming that the system calendar still holds it undeleted.
 */
package com.teltario.ephoto.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.teltario.ephoto.common.Utils;
import com.teltario.pentagram.Triple;
import com.teltario.pentagram.Update;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class PKGGalleryUtility {

    /**
     * Lists each photo event whose state is the literal VIRTUAL, one row per event. Its points of
     * interest and its overlapping calendar events are each joined into a single tab-separated
     * string by GROUP_CONCAT. Latitude and longitude are optional as a pair, the outer FILTER
     * drops rows with an empty photoEvent string, and rows come newest start time first.
     */
    public final static String ALL_VIRTUAL_PHOTO_EVENT = "PREFIX echo: <http://echo.teltario.com/pkg/schema#> \n" +
            "SELECT * WHERE {" +
            "{SELECT ?photoEvent ?lat ?lng ?title ?calEvent ?weather ?coverLat ?coverLng ?path ?state ?count ?start ?end ?cover " +
            "(GROUP_CONCAT(DISTINCT ?poi; separator=\"\t\") AS ?pois) " +
            "(GROUP_CONCAT(DISTINCT ?overlapCalEvent; separator=\"\t\") AS ?overlapCalEvents) " +
            " WHERE { \n" +
            "?photoEvent a echo:PhotoEvent . \n" +
            "?photoEvent echo:photoCount ?count . \n" +
            "?photoEvent echo:instaWeather ?weather . \n" +
            "?photoEvent echo:startTime ?start . \n" +
            "?photoEvent echo:endTime ?end . \n" +
            "OPTIONAL { ?photoEvent echo:hasLatitude ?lat . \n" +
            "?photoEvent echo:hasLongitude ?lng } . \n" +
            "?photoEvent echo:hasSubject ?title . \n" +
            "OPTIONAL {?photoEvent echo:isAssociatedTo ?calEvent . \n?calEvent a echo:CalendarEvent } . \n" +
            "?photoEvent echo:hasCoverPhoto ?cover . \n"+
            "?photoEvent echo:coverLongitude ?coverLng . \n"+
            "?photoEvent echo:coverLatitude ?coverLat . \n" +
            "?photoEvent echo:state \"VIRTUAL\" . \n" +
            "OPTIONAL {?photoEvent echo:hasPoi ?poi} \n" +
            "OPTIONAL {?photoEvent echo:path ?path} \n" +
            "OPTIONAL {?photoEvent echo:overlapsWith ?overlapCalEvent}" +
            "} GROUP BY ?photoEvent ?lat ?lng ?title ?calEvent " +
            " ?start ?end ?cover ?count ?weather ?coverLng ?coverLat ?path ?state} . " +
            "FILTER (str(?photoEvent) != \"\")} ORDER BY DESC(?start) ";

    /**
     * Same shape as ALL_VIRTUAL_PHOTO_EVENT, but ?state is a variable, so events in every state
     * are returned and the state column tells them apart.
     */
    public final static String ALL_PHOTO_EVENT = "PREFIX echo: <http://echo.teltario.com/pkg/schema#> \n" +
            "SELECT * WHERE {" +
            "{SELECT ?photoEvent ?lat ?lng ?title ?calEvent ?weather ?coverLat ?coverLng ?path ?state ?count ?start ?end ?cover " +
            "(GROUP_CONCAT(DISTINCT ?poi; separator=\"\t\") AS ?pois) " +
            "(GROUP_CONCAT(DISTINCT ?overlapCalEvent; separator=\"\t\") AS ?overlapCalEvents) " +
            " WHERE { \n" +
            "?photoEvent a echo:PhotoEvent . \n" +
            "?photoEvent echo:photoCount ?count . \n" +
            "?photoEvent echo:instaWeather ?weather . \n" +
            "?photoEvent echo:startTime ?start . \n" +
            "?photoEvent echo:endTime ?end . \n" +
            "OPTIONAL { ?photoEvent echo:hasLatitude ?lat . \n" +
            "?photoEvent echo:hasLongitude ?lng } . \n" +
            "?photoEvent echo:hasSubject ?title . \n" +
            "OPTIONAL {?photoEvent echo:isAssociatedTo ?calEvent . \n?calEvent a echo:CalendarEvent } . \n" +
            "?photoEvent echo:hasCoverPhoto ?cover . \n" +
            "?photoEvent echo:coverLongitude ?coverLng . \n" +
            "?photoEvent echo:coverLatitude ?coverLat . \n" +
            "?photoEvent echo:state ?state . \n" +
            "OPTIONAL {?photoEvent echo:hasPoi ?poi} \n" +
            "OPTIONAL {?photoEvent echo:path ?path} \n" +
            "OPTIONAL {?photoEvent echo:overlapsWith ?overlapCalEvent}" +
            "} GROUP BY ?photoEvent ?lat ?lng ?title ?calEvent " +
            " ?start ?end ?cover ?count ?weather ?coverLng ?coverLat ?path ?state} . " +
            "FILTER (str(?photoEvent) != \"\")} ORDER BY DESC(?start) ";

    /**
     * Single-event template for getSPARQLForQueryPhotoEvent: every PHOTOEVENT token becomes the
     * event URI inside angle brackets, so ?photoEvent is not a result column, and
     * FILTER(bound(?start)) keeps only rows where a start time was matched.
     */
    public static final String PHOTOT_EVENT_FOR_URI = "PREFIX echo: <http://echo.teltario.com/pkg/schema#> \n" +
            "SELECT * WHERE {" +
            "{SELECT ?lat ?lng ?title ?calEvent ?weather ?coverLat ?coverLng ?path ?state ?count ?start ?end ?cover " +
            "(GROUP_CONCAT(DISTINCT ?poi; separator=\"\t\") AS ?pois) " +
            "(GROUP_CONCAT(DISTINCT ?overlapCalEvent; separator=\"\t\") AS ?overlapCalEvents) " +
            " WHERE { \n" +
            "<PHOTOEVENT> a echo:PhotoEvent . \n" +
            "<PHOTOEVENT> echo:photoCount ?count . \n" +
            "<PHOTOEVENT> echo:instaWeather ?weather . \n" +
            "<PHOTOEVENT> echo:startTime ?start . \n" +
            "<PHOTOEVENT> echo:endTime ?end . \n" +
            "OPTIONAL { <PHOTOEVENT> echo:hasLatitude ?lat . \n" +
            "<PHOTOEVENT> echo:hasLongitude ?lng } . \n" +
            "<PHOTOEVENT> echo:hasSubject ?title . \n" +
            "OPTIONAL {<PHOTOEVENT> echo:isAssociatedTo ?calEvent . \n?calEvent a echo:CalendarEvent } . \n" +
            "<PHOTOEVENT> echo:hasCoverPhoto ?cover . \n"+
            "<PHOTOEVENT> echo:coverLongitude ?coverLng . \n"+
            "<PHOTOEVENT> echo:coverLatitude ?coverLat . \n" +
            "<PHOTOEVENT> echo:state ?state . \n" +
            "OPTIONAL {<PHOTOEVENT> echo:hasPoi ?poi} \n" +
            "OPTIONAL {<PHOTOEVENT> echo:path ?path} \n" +
            "OPTIONAL {<PHOTOEVENT> echo:overlapsWith ?overlapCalEvent}" +
            "} GROUP BY ?lat ?lng ?title ?calEvent " +
            " ?start ?end ?cover ?count ?weather ?coverLng ?coverLat ?path ?state} . " +
            "FILTER (bound(?start))} ORDER BY DESC(?start) ";

    /**
     * Returns one ?calEvent row per isAssociatedTo link of any photo event, and
     * getLinkedCalEventIds reads it; unlike the other lookups here, it does not require the target
     * to be typed CalendarEvent.
     */
    private static final String CAL_EVENT_BY_PHOTO_EVENT_URI =
            "PREFIX echo: <http://echo.teltario.com/pkg/schema#> \n" +
                    "SELECT ?calEvent WHERE { \n" +
                    "?photoEvent a echo:PhotoEvent . \n" +
                    "OPTIONAL {?photoEvent echo:path ?path} \n" +
                    "?photoEvent echo:isAssociatedTo ?calEvent . \n" +
                    "}";

    /**
     * Every write in this class goes through here: the Update travels as JSON under the key update
     * in a single insert, and the insert result is discarded, so callers get no sign of failure.
     */
    private static void executeUpdate(Context ctx, Update update) {
        ContentValues value = new ContentValues();
        value.put("update", update.toJsonString());

        ctx.getContentResolver().insert(EventsPKGIntentType.provider_uri, value);
    }

    // Escapes backslashes and quotes so the value stays inside a SPARQL string literal.
    private static String escapeLiteral(String value) {
        // A null value passes through, and string concatenation then puts the text null into the
        // query.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, so the backslashes added before quotes are not doubled
        // again; for example the input a"b becomes a\"b and a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public static void onFolderCreatedForPhotoEvent(Context ctx, String photoEventUri, String folderPath) {
        // Adds a path triple holding folderPath and a state triple of CONCRETE, both as plain
        // literals, in one Update for the event.
        ArrayList<Triple> triplesToAddToStore = new ArrayList<Triple>();
        triplesToAddToStore.add(new Triple(photoEventUri,
                "http://echo.teltario.com/pkg/schema#path", folderPath, Triple.Type.DATATYPE));

        triplesToAddToStore.add(new Triple(photoEventUri,
                "http://echo.teltario.com/pkg/schema#state", "CONCRETE", Triple.Type.DATATYPE));

        // The two empty lists leave the Update's other triple lists empty, and the event URI is
        // passed again as the last argument.
        Update update = new Update(triplesToAddToStore, Collections.EMPTY_LIST, Collections.EMPTY_LIST, photoEventUri);

        executeUpdate(ctx, update);
    }

    public static void setupCalPhotoEventLink(Context ctx, String photoEvenUri, String calEventUri) {

        ArrayList<Triple> triplesToAddToStore = new ArrayList<Triple>();
        // RESOURCE typing stores calEventUri as a node rather than a literal, which is what the
        // isAssociatedTo patterns in the queries here join on, as in ?calEvent a
        // echo:CalendarEvent.
        triplesToAddToStore.add(new Triple(photoEvenUri,
                "http://echo.teltario.com/pkg/schema#isAssociatedTo", calEventUri, Triple.Type.RESOURCE));
        Update update = new Update(triplesToAddToStore, Collections.EMPTY_LIST, Collections.EMPTY_LIST, photoEvenUri);
        executeUpdate(ctx, update);
    }

    public static String findPhotoEventURIFromPath(Context ctx, String path) {
        String photoEventUri = null;
        // Matches the path as an escaped literal, so quotes in it cannot end the string; the
        // OPTIONAL calendar join adds a column this method never reads.
        String query = "PREFIX echo: <http://echo.teltario.com/pkg/schema#> \n" +
                "SELECT ?photoEvent ?calEvent WHERE { \n" +
                "?photoEvent a echo:PhotoEvent . \n" +
                "OPTIONAL {?photoEvent echo:isAssociatedTo ?calEvent . \n" +
                "?calEvent a echo:CalendarEvent } . \n" +
                "?photoEvent echo:path \"" + escapeLiteral(path) + "\" . \n" +
                "}";
        Cursor cur = ctx.getContentResolver().query(EventsPKGIntentType.provider_uri, null, query, null, null);
        try {
            if (cur != null) {
                if (cur.moveToNext()) {
                    int idx = cur.getColumnIndex("photoEvent");
                    photoEventUri = cur.getString(idx);
                }
                // Only the first row is read; null comes back when the cursor is null or has no
                // rows.
                return photoEventUri;
            }
        } finally {
            Utils.closeSilently(cur);
        }
        return photoEventUri;
    }

    // Please put this function in Non-UI thread.
    public static JSONObject findBucketConnection(ContentResolver resolver, String bucketId) {
        // Defaults are written first, so a missing bucket, a null cursor or a JSONException still
        // yields isConnected false with empty URIs.
        JSONObject result = new JSONObject();
        Cursor cur = null;
        try {
            result.put("isConnected",false);
            result.put("photoEvent","");
            result.put("calEvent","");
            String query = "PREFIX echo: <http://echo.teltario.com/pkg/schema#> \n" +
                    "SELECT ?photoEvent ?calEvent WHERE { \n" +
                    "?photoEvent a echo:PhotoEvent . \n" +
                    "OPTIONAL {?photoEvent echo:isAssociatedTo ?calEvent . \n" +
                    " }?photoEvent echo:path \"" + escapeLiteral(bucketId) + "\" . \n" +
                    "}";
            // The bucket id is matched as the path literal, and only the first matching row is
            // read.
            cur = resolver.query(EventsPKGIntentType.provider_uri, null, query, null, null);
            if (cur != null && cur.moveToNext()) {
                String photoEventUri = cur.getString(cur.getColumnIndex("photoEvent"));
                result.put("photoEvent",photoEventUri);
                // calEvent is reported and isConnected set only when the column exists, its
                // trimmed value is non-empty and the system calendar still holds that event
                // undeleted; otherwise only photoEvent is filled.
                if (cur.getColumnIndex("calEvent") != -1) {
                    String calEventUri = cur.getString(cur.getColumnIndex("calEvent")).trim();
                    if(!calEventUri.isEmpty()) {
                        boolean existed = isCanlendarEventExist(resolver, calEventUri);
                        if(existed){
                            result.put("calEvent", calEventUri);
                            result.put("isConnected",true);
                        }
                    }
                }

            }
        }catch (JSONException e){
            // A JSON failure is only printed, and the object is returned with whatever keys were
            // already set.
            e.printStackTrace();
        }finally {
            Utils.closeSilently(cur);
        }
        return result;
    }

    public static void deletePhototEvent(Context ctx, String photoEventUri) {
        // A null URI does nothing; otherwise the calendar link is dropped by its own update first,
        // then path is set to an empty string and state to LEGACY.
        if (photoEventUri != null) {
            removeCalendarEventLinkForPhotoEvent(ctx, photoEventUri);

            ArrayList<Triple> triplesToAddToStore = new ArrayList<Triple>();
            triplesToAddToStore.add(new Triple(photoEventUri,
                    "http://echo.teltario.com/pkg/schema#path", "", Triple.Type.DATATYPE));

            triplesToAddToStore.add(new Triple(photoEventUri,
                    "http://echo.teltario.com/pkg/schema#state", "LEGACY", Triple.Type.DATATYPE));

            Update update = new Update(triplesToAddToStore, Collections.EMPTY_LIST, Collections.EMPTY_LIST, photoEventUri);

            executeUpdate(ctx, update);
        }
    }

    public static String getSPARQLForQueryPhotoEvent(String photoEventStr) {
        // Every PHOTOEVENT token in the template is replaced, so each <PHOTOEVENT> becomes the
        // given URI in angle brackets.
        return PHOTOT_EVENT_FOR_URI.replaceAll("PHOTOEVENT", photoEventStr);
    }

    public static String findLinkedCalendarEvent(Context ctx, String photoEventUri) {
        // Returns the first linked calendar URI, or an empty string when there is no row, no
        // calEvent column, or the system calendar no longer holds that event undeleted.
        String result = "";
        String query = "PREFIX echo: <http://echo.teltario.com/pkg/schema#> \n" +
                "SELECT ?calEvent WHERE { \n" +
                "<PHOTOEVENT> a echo:PhotoEvent . \n" +
                "<PHOTOEVENT> echo:isAssociatedTo ?calEvent . \n" +
                "}";
        query = query.replaceAll("PHOTOEVENT", photoEventUri);

        Cursor cur = ctx.getContentResolver().query(EventsPKGIntentType.provider_uri, null, query, null, null);
        try {
            if (cur != null && cur.moveToNext()) {
                int idx = cur.getColumnIndex("calEvent");
                if (idx >= 0) {
                    result = cur.getString(idx);
                }
                // Closing here releases the cursor before the calendar check opens its own query.
                Utils.closeSilently(cur);
                if(!result.isEmpty()){
                    boolean existed = isCanlendarEventExist(ctx.getContentResolver(),result);
                    result = existed?result:"";
                }
            }
        } finally {
            Utils.closeSilently(cur);
        }
        return result;
    }

    public static boolean  isCanlendarEventExist(ContentResolver resolver,String calendarUri){
        Cursor eventCur = null;
        try{
            eventCur = resolver.query(CalendarContract.Events.CONTENT_URI,
                    new String[] {CalendarContract.Events._ID, CalendarContract.Events.DELETED },
                    CalendarContract.Events._ID + " = ? AND "
                            + CalendarContract.Events.DELETED +  " =  0 ",
                    new String[] {String.valueOf(Uri.parse(calendarUri).getLastPathSegment())}, null);
            if (eventCur == null || !eventCur.moveToNext()) {
                return false;
            }
        }finally {
           Utils.closeSilently(eventCur);
        }

        return true;
    }

    /**
     * Collects the numeric id at the end of each linked calendar URI, in cursor order with
     * duplicates kept; ContentUris.parseId throws NumberFormatException when a URI does not end in
     * a number.
     */
    public static List<Long> getLinkedCalEventIds(Context context) {
        List<Long>  linkedEventIds = new ArrayList();
        Cursor cur = context.getContentResolver().query(EventsPKGIntentType.provider_uri, null, PKGGalleryUtility.CAL_EVENT_BY_PHOTO_EVENT_URI, null, null);
        if (cur != null) {
            try {
                while (cur.moveToNext()) {
                    int idx = cur.getColumnIndex("calEvent");
                    String eventUri = cur.getString(idx);
                    long eventId = ContentUris.parseId(Uri.parse(eventUri));
                    linkedEventIds.add(new Long(eventId));
                }
            }finally {
                cur.close();
            }

        }
        return  linkedEventIds;
    }

    public static void removeCalendarEventLinkForPhotoEvent(Context ctx, String photoEventUri) {
        // Builds a delete-properties update naming only the isAssociatedTo predicate for this
        // event, sent through the same insert as every other write.
        Update update = Update.createDeleteProperties(photoEventUri, Collections.emptyList(), Collections.singletonList("http://echo.teltario.com/pkg/schema#isAssociatedTo"));
        executeUpdate(ctx, update);
    }

}
