package com.teltario.ephoto.data;

import com.teltario.ephoto.data.BucketHelper.BucketEntry;

/**
 * The rows util/EventViewUtils reads for event views: calendar events overlapping a time span and
 * the photo events of the camera folder kept by the events app.
 */
public class EventDataEntry {

    /** One calendar event: its id and title. */
    public static class CalendarEventEntry {
        public int eventId;
        public String title;

        public CalendarEventEntry(int id, String title) {
            eventId = id;
            this.title = title;
        }
    }

    /**
     * One photo event of a camera bucket: the span of its shots, its cover location and the URI
     * of the event row. Entries are the same event when their URIs are equal.
     */
    public static class EventCameraBucketEntry extends BucketEntry {
        public long dateTakenStart;
        public long dateTakenEnd;
        public String photoEventUri;

        public EventCameraBucketEntry(int id, String name, long start, long end,
                double lat, double lng, String eventUri) {
            super(id, name);
            dateTakenStart = start;
            dateTakenEnd = end;
            dateTakenMs = start;
            latitude = lat;
            longitude = lng;
            photoEventUri = eventUri == null ? "" : eventUri;
        }

        @Override
        public int hashCode() {
            return photoEventUri.hashCode();
        }

        @Override
        public boolean equals(Object object) {
            if (!(object instanceof EventCameraBucketEntry)) return false;
            return photoEventUri.equals(((EventCameraBucketEntry) object).photoEventUri);
        }
    }
}
