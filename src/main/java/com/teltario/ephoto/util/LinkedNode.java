// Intrusive doubly linked list node; List<T> keeps its nodes in insertion order.
package com.teltario.ephoto.util;

/**
 * A fresh node links to itself; in a List the head node is a sentinel, so the list is circular and
 * the head's next and previous are the first and last nodes.
 */
public class LinkedNode {
    private LinkedNode mPrev;
    private LinkedNode mNext;

    public LinkedNode() {
        mPrev = mNext = this;
    }

    /**
     * Splices node in right after this one.
     */
    public void insert(LinkedNode node) {
        node.mNext = mNext;
        mNext.mPrev = node;
        node.mPrev = this;
        mNext = node;
    }

    public void remove() {
        // A node that links to itself is in no list, so removing it is refused.
        if (mNext == this) throw new IllegalStateException();
        mPrev.mNext = mNext;
        mNext.mPrev = mPrev;
        mPrev = mNext = null;
    }

    public static <T extends LinkedNode> List<T> newList() {
        return new List<T>();
    }

    public static class List<T extends LinkedNode> {
        private final LinkedNode mHead = new LinkedNode();

        public void insertLast(T node) {
            // The head's previous is the last node, so inserting after it appends.
            mHead.mPrev.insert(node);
        }

        public T getFirst() {
            // An empty list has the head linked to itself, which gives null here and in getLast.
            return mHead.mNext == mHead ? null : cast(mHead.mNext);
        }

        public T getLast() {
            return mHead.mPrev == mHead ? null : cast(mHead.mPrev);
        }

        public T nextOf(T node) {
            LinkedNode next = ((LinkedNode) node).mNext;
            // Reaching the head means the end of the list, so null is returned instead of the
            // sentinel.
            return next == mHead ? null : cast(next);
        }

        public T previousOf(T node) {
            LinkedNode prev = ((LinkedNode) node).mPrev;
            return prev == mHead ? null : cast(prev);
        }

        @SuppressWarnings("unchecked")
        private T cast(LinkedNode node) {
            return (T) node;
        }
    }
}
