/*
 * Builds a tree of pattern segments in which each node can carry a code; match walks a Path's
 * segments down that tree, taking an exact segment first and otherwise a "*" child, and records
 * each value taken by a "*" in order. The recorded values are kept in the matcher and replaced by
 * every match call, so getVar, getIntVar and getLongVar must be read right after the match they
 * belong to.
 */
package com.teltario.ephoto.data;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Matches a Path against patterns such as "/local/image/*" and returns the pattern's code. Each
 * "*" segment captures its value, read back with getVar/getIntVar/getLongVar by position.
 */
public class PathMatcher {
    public static final int NOT_FOUND = -1;

    private ArrayList<String> mVariables = new ArrayList<String>();
    private Node mRoot = new Node();

    public PathMatcher() {
        mRoot = new Node();
    }

    public void add(String pattern, int kind) {
        String[] segments = Path.split(pattern);
        Node current = mRoot;
        for (int i = 0; i < segments.length; i++) {
            current = current.addChild(segments[i]);
        }
        // The code sits on the pattern's last node; adding the same pattern again replaces it, and
        // nodes that only lie on the way to a pattern keep NOT_FOUND.
        current.setKind(kind);
    }

    public int match(Path path) {
        String[] segments = path.split();
        mVariables.clear();
        Node current = mRoot;
        for (int i = 0; i < segments.length; i++) {
            Node next = current.getChild(segments[i]);
            if (next == null) {
                next = current.getChild("*");
                if (next != null) {
                    mVariables.add(segments[i]);
                } else {
                    return NOT_FOUND;
                }
            }
            current = next;
        }
        return current.getKind();
    }

    public String getVar(int index) {
        return mVariables.get(index);
    }

    public int getIntVar(int index) {
        // A captured value that is not a number throws NumberFormatException, and an index past
        // the captures throws IndexOutOfBoundsException.
        return Integer.parseInt(mVariables.get(index));
    }

    public long getLongVar(int index) {
        return Long.parseLong(mVariables.get(index));
    }

    private static class Node {
        private HashMap<String, Node> mMap;
        private int mKind = NOT_FOUND;

        Node addChild(String segment) {
            if (mMap == null) {
                mMap = new HashMap<String, Node>();
            } else {
                Node node = mMap.get(segment);
                if (node != null) return node;
            }
            Node n = new Node();
            mMap.put(segment, n);
            return n;
        }

        Node getChild(String segment) {
            if (mMap == null) return null;
            return mMap.get(segment);
        }

        void setKind(int kind) {
            mKind = kind;
        }

        int getKind() {
            return mKind;
        }
    }
}
