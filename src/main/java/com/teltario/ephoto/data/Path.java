package com.teltario.ephoto.data;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * An interned media path such as "/local/image/item/42". Equal strings give the same Path object,
 * which also remembers the MediaObject built for it. A segment may hold ",", "~" and "-"; a segment
 * in braces, e.g. "{/a,/b}", is kept whole.
 */
public class Path {
    private static final String TAG = "Path";
    private static Path sRoot = new Path(null, "ROOT");

    private final Path mParent;
    private final String mSegment;
    private WeakReference<MediaObject> mObject;
    private HashMap<String, WeakReference<Path>> mChildren;

    private Path(Path parent, String segment) {
        mParent = parent;
        mSegment = segment;
    }

    public Path getChild(String segment) {
        synchronized (Path.class) {
            if (mChildren == null) {
                mChildren = new HashMap<String, WeakReference<Path>>();
            } else {
                Path p = getCachedChild(segment);
                if (p != null) return p;
                if (mChildren.size() > 256) pruneChildren();
            }
            Path p = new Path(this, segment);
            mChildren.put(segment, new WeakReference<Path>(p));
            return p;
        }
    }

    private Path getCachedChild(String segment) {
        WeakReference<Path> ref = mChildren.get(segment);
        return ref == null ? null : ref.get();
    }

    private void pruneChildren() {
        Iterator<WeakReference<Path>> it = mChildren.values().iterator();
        while (it.hasNext()) {
            if (it.next().get() == null) it.remove();
        }
    }

    public Path getParent() {
        synchronized (Path.class) {
            return mParent;
        }
    }

    public Path getChild(int segment) {
        return getChild(String.valueOf(segment));
    }

    public Path getChild(long segment) {
        return getChild(String.valueOf(segment));
    }

    public void setObject(MediaObject object) {
        synchronized (Path.class) {
            mObject = new WeakReference<MediaObject>(object);
        }
    }

    public MediaObject getObject() {
        synchronized (Path.class) {
            return (mObject == null) ? null : mObject.get();
        }
    }

    @Override
    public String toString() {
        synchronized (Path.class) {
            StringBuilder sb = new StringBuilder();
            String[] segments = split();
            for (int i = 0; i < segments.length; i++) {
                sb.append("/");
                sb.append(segments[i]);
            }
            return sb.toString();
        }
    }

    public static Path fromString(String s) {
        synchronized (Path.class) {
            String[] segments = split(s);
            Path current = sRoot;
            for (int i = 0; i < segments.length; i++) {
                current = current.getChild(segments[i]);
            }
            return current;
        }
    }

    public String[] split() {
        synchronized (Path.class) {
            int n = 0;
            for (Path p = this; p != sRoot; p = p.mParent) {
                n++;
            }
            String[] segments = new String[n];
            int i = n - 1;
            for (Path p = this; p != sRoot; p = p.mParent) {
                segments[i--] = p.mSegment;
            }
            return segments;
        }
    }

    /**
     * Splits "/a/{/b,/c}/d" into "a", "{/b,/c}", "d". Slashes inside braces do not split.
     */
    public static String[] split(String s) {
        // A key without the leading '/' (ImageCacheService's "face+/local/...") starts its first
        // segment at 0.
        return split(s, s.startsWith("/") ? 1 : 0, s.length(), '/');
    }

    /**
     * Splits a sequence "{a,b,c}" into "a", "b", "c"; commas inside nested braces do not split.
     */
    public static String[] splitSequence(String s) {
        int n = s.length();
        if (s.charAt(0) != '{' || s.charAt(n - 1) != '}') {
            throw new RuntimeException("bad sequence: " + s);
        }
        return split(s, 1, n - 1, ',');
    }

    /** Splits s from i to end at each separator outside braces. */
    private static String[] split(String s, int i, int end, char separator) {
        ArrayList<String> segments = new ArrayList<String>();
        while (i < end) {
            int brace = 0;
            int j;
            for (j = i; j < end; j++) {
                char c = s.charAt(j);
                if (c == '{') ++brace;
                else if (c == '}') --brace;
                else if (brace == 0 && c == separator) break;
            }
            if (brace != 0) {
                throw new RuntimeException("unbalanced brace in path:" + s);
            }
            // Empty segments, e.g. from "/home/recent/", are skipped.
            if (j > i) segments.add(s.substring(i, j));
            i = j + 1;
        }
        String[] result = new String[segments.size()];
        segments.toArray(result);
        return result;
    }

    /** The first segment, e.g. "local" for "/local/image/item/42". */
    public String getPrefix() {
        if (this == sRoot) return "";
        return getPrefixPath().mSegment;
    }

    public Path getPrefixPath() {
        synchronized (Path.class) {
            Path current = this;
            if (current == sRoot) {
                throw new IllegalStateException();
            }
            while (current.mParent != sRoot) {
                current = current.mParent;
            }
            return current;
        }
    }

    /** The last segment, e.g. "42" for "/local/image/item/42". */
    public String getSuffix() {
        return mSegment;
    }

    /** The segment level steps up from the last, e.g. level 2 of "/local/image/item/42" is "image". */
    public String getSuffix(int level) {
        Path p = this;
        while (level-- != 0) {
            p = p.mParent;
        }
        return p.mSegment;
    }

    /**
     * The set a secure-camera launch may browse. This version has no separate secure source, so
     * the local set path is returned as given.
     */
    public static Path changeLocalToSecure(Path path) {
        return path;
    }

    /** Forgets the objects cached under "/playfrom", so the next play-from list is read anew. */
    public static void clearPlayFrom() {
        synchronized (Path.class) {
            if (sRoot.mChildren == null) return;
            Path playFrom = sRoot.getCachedChild("playfrom");
            if (playFrom != null) playFrom.clearObjects();
        }
    }

    private void clearObjects() {
        mObject = null;
        if (mChildren == null) return;
        for (WeakReference<Path> ref : mChildren.values()) {
            Path child = ref.get();
            if (child != null) child.clearObjects();
        }
    }
}
