/*
 * Checks how Path splits a string into segments and how PathMatcher matches paths against
 * patterns. Paths parsed from the same string, or built through a parent's getChild, come back as
 * the identical object, which the assertSame checks rely on. Brace groups nest, and splitSequence
 * breaks a brace-wrapped list only at its top-level commas.
 */
package com.teltario.ephoto.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Path parsing (special characters, combos) and PathMatcher variables. */
public class PathTest {
    @Test
    public void segmentsKeepCommaTildeAndDash() {
        // Comma, tilde and dash stay inside one segment; getSuffix counts back from the last
        // segment, so getSuffix() gives the last, getSuffix(1) the one before it, and getPrefix
        // the first.
        Path p = Path.fromString("/time/album/100~200,1-42,0");
        assertEquals("100~200,1-42,0", p.getSuffix());
        assertEquals("album", p.getSuffix(1));
        assertEquals("time", p.getPrefix());
        assertEquals("/time/album/100~200,1-42,0", p.toString());
        // assertSame rather than assertEquals: the child must be the very Path object parsed
        // above.
        assertSame(p, Path.fromString("/time/album").getChild("100~200,1-42,0"));
        assertSame(Path.fromString("/time/album"), p.getParent());
    }

    @Test
    public void combosStayOneSegment() {
        Path p = Path.fromString("/cluster/{/combo/{/mtp,/local/all}}/stamp/Fav");
        assertArrayEquals(new String[] {"cluster", "{/combo/{/mtp,/local/all}}", "stamp", "Fav"},
                p.split());
        // The outer braces hold a single element because the only comma sits inside the inner
        // braces, so nothing is split at the outer level.
        assertArrayEquals(new String[] {"/combo/{/mtp,/local/all}"},
                Path.splitSequence(p.getSuffix(2)));
        assertArrayEquals(new String[] {"/mtp", "/local/all"},
                Path.splitSequence("{/mtp,/local/all}"));
    }

    @Test(expected = RuntimeException.class)
    public void unbalancedBraceIsRejected() {
        Path.fromString("/combo/{/local/all");
    }

    @Test
    public void matcherCapturesWildcards() {
        PathMatcher matcher = new PathMatcher();
        // Each wildcard captures the segment it stands on, and after a match getLongVar(0) or
        // getIntVar(0) reads the first capture as a number.
        matcher.add("/local/image/*", 1);
        matcher.add("/local/image/item/*", 2);
        assertEquals(2, matcher.match(Path.fromString("/local/image/item/42")));
        assertEquals(42L, matcher.getLongVar(0));
        assertEquals(1, matcher.match(Path.fromString("/local/image/-1739773001")));
        assertEquals(-1739773001, matcher.getIntVar(0));
        // No pattern begins with /local/video, so match returns NOT_FOUND.
        assertEquals(PathMatcher.NOT_FOUND, matcher.match(Path.fromString("/local/video/3")));
    }
}
