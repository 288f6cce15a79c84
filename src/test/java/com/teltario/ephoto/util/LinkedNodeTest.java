/*
 * LinkedNode's list is tested: entries extend LinkedNode, so a node takes itself out of the list
 * with no reference to it, and its neighbours are then linked directly. nextOf and previousOf
 * return null past either end.
 */
package com.teltario.ephoto.util;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class LinkedNodeTest {
    private static class Entry extends LinkedNode {
    }

    @Test
    public void listKeepsInsertOrderAndRemovedNodesLeaveIt() {
        LinkedNode.List<Entry> list = LinkedNode.newList();
        Entry a = new Entry();
        Entry b = new Entry();
        Entry c = new Entry();
        list.insertLast(a);
        list.insertLast(b);
        list.insertLast(c);
        assertSame(a, list.getFirst());
        assertSame(c, list.getLast());
        b.remove();
        // With b gone, a and c are each other's neighbours.
        assertSame(c, list.nextOf(a));
        assertSame(a, list.previousOf(c));
        assertNull(list.nextOf(c));
        assertNull(list.previousOf(a));
    }
}
