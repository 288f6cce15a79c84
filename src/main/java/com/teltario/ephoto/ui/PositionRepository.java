/*
 * Keeps one repository of item positions per activity object, reached through getInstance, so one
 * page can record where each item was drawn and a later page can read those places back. Each
 * repository maps a long identity to its own copy of a Position. The current offset is added in
 * putPosition and subtracted in get, so each page must call setOffset before it stores or reads
 * positions. Position is a mutable value of x, y, z, rotation and alpha that is copied with clone
 * or set and blended with interpolate.
 */
package com.teltario.ephoto.ui;

import java.util.HashMap;
import java.util.WeakHashMap;

/**
 * Where each item was last shown, kept per activity so the next page can move its items from
 * there. Positions are stored in screen coordinates: the offset set by the page showing the
 * items (its slot view's top-left) is added on put and taken off on get.
 */
public class PositionRepository {

    /**
     * Weak keys let an activity's repository be dropped once the activity is no longer strongly
     * reachable elsewhere.
     */
    private static final WeakHashMap<Object, PositionRepository> sMap =
            new WeakHashMap<Object, PositionRepository>();

    /** An item's place: x, y, z, rotation theta (degrees) and alpha. */
    public static class Position implements Cloneable {
        public float x;
        public float y;
        public float z;
        public float theta;
        public float alpha = 1f;

        public Position() {
        }

        public Position(float x, float y, float z) {
            this(x, y, z, 0f, 1f);
        }

        public Position(float x, float y, float z, float theta, float alpha) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.theta = theta;
            this.alpha = alpha;
        }

        @Override
        public Position clone() {
            try {
                // All fields are primitive floats, so the shallow Object.clone gives a full
                // independent copy.
                return (Position) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        public void set(Position another) {
            x = another.x;
            y = another.y;
            z = another.z;
            theta = another.theta;
            alpha = another.alpha;
        }

        public void set(float x, float y, float z, float theta, float alpha) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.theta = theta;
            this.alpha = alpha;
        }

        /** output = source + (target - source) * progress, for every field. */
        public static void interpolate(
                Position source, Position target, Position output, float progress) {
            // At progress 1 or above, the output snaps to target. For example, source x 0, target
            // x 10 and progress 0.5 give x 5.
            if (progress < 1f) {
                output.set(
                        source.x + (target.x - source.x) * progress,
                        source.y + (target.y - source.y) * progress,
                        source.z + (target.z - source.z) * progress,
                        source.theta + (target.theta - source.theta) * progress,
                        source.alpha + (target.alpha - source.alpha) * progress);
            } else {
                output.set(target);
            }
        }
    }

    private final HashMap<Long, Position> mData = new HashMap<Long, Position>();
    private int mOffsetX;
    private int mOffsetY;

    public static PositionRepository getInstance(Object activity) {
        // The lookup and creation run under the map's lock, so two callers with the same activity
        // get the same repository.
        synchronized (sMap) {
            PositionRepository repository = sMap.get(activity);
            if (repository == null) {
                repository = new PositionRepository();
                sMap.put(activity, repository);
            }
            return repository;
        }
    }

    public Position get(long identity) {
        Position position = mData.get(identity);
        if (position == null) return null;
        // The stored copy is cloned before it is shifted, so the caller may change the result
        // freely. For example, a stored x of 110 with offset 10 returns x 100.
        Position result = position.clone();
        result.x -= mOffsetX;
        result.y -= mOffsetY;
        return result;
    }

    public void setOffset(int offsetX, int offsetY) {
        mOffsetX = offsetX;
        mOffsetY = offsetY;
    }

    public void putPosition(long identity, Position position) {
        Position clone = position.clone();
        clone.x += mOffsetX;
        clone.y += mOffsetY;
        mData.put(identity, clone);
    }

    public void clear() {
        mData.clear();
    }
}
