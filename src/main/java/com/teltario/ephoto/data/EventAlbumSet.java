package com.teltario.ephoto.data;

/**
 * The paths of the event album sets: "/event/album/{image,video,all}", whose albums are
 * "<set>/<bucket id>~<hash of date and location>" (see util/EventViewUtils.getEventAlbumPath).
 * Events are kept by the events app; no source of this version serves these paths.
 */
public final class EventAlbumSet {
    public static final Path PATH_ALL = Path.fromString("/event/album/all");
    public static final Path PATH_IMAGE = Path.fromString("/event/album/image");
    public static final Path PATH_VIDEO = Path.fromString("/event/album/video");

    private EventAlbumSet() {
    }
}
