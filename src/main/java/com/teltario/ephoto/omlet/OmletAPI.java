/* The Omlet app's provider addresses (authority mobisocial.osm) and the decoders for its packed like lists. */
package com.teltario.ephoto.omlet;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class OmletAPI {
    public static final String AUTHORITY = "mobisocial.osm";
    public static final Uri FEED_URI = Uri.parse("content://" + AUTHORITY + "/feeds");
    public static final Uri OBJECT_URI = Uri.parse("content://" + AUTHORITY + "/objects");
    public static final Uri IDENTITY_URI = Uri.parse("content://" + AUTHORITY + "/identities");
    public static final Uri IDENTITY_OWNER_URI = Uri.parse("content://" + AUTHORITY + "/identities/owned");

    /** One like record is 16 hex digits: the identity id, then its like count, 8 digits each. */
    private static final int RECORD_DIGITS = 16;

    /** The number of like records in a hex-encoded EncodedLikes value (0 for none). */
    public static int decodeEncodedLikesCount(String encodedHex) {
        return encodedHex == null ? 0 : encodedHex.length() / RECORD_DIGITS;
    }

    /** {identity ids, like counts}, each of the given length, read from the hex-encoded records. */
    public static long[][] decodeEncodedLikes(String encodedHex, int count) {
        long[][] result = new long[2][count];
        for (int i = 0; i < count; i++) {
            int at = i * RECORD_DIGITS;
            result[0][i] = Long.parseLong(encodedHex.substring(at, at + 8), 16);
            result[1][i] = Long.parseLong(encodedHex.substring(at + 8, at + RECORD_DIGITS), 16);
        }
        return result;
    }

    /**
     * Folds contacts sharing a linking token (>= 0) into the first of them, summing their values,
     * and drops repeated ids. ids come in ascending order and so do the results:
     * {ids, values}.
     */
    public static int[][] getSortedUnrepeatedIDsAndValues(int[] sortedIDs, int[] values, int[] linkingTokenIDs) {
        List<Integer> ids = new ArrayList<Integer>();
        List<Integer> sums = new ArrayList<Integer>();
        List<Integer> tokens = new ArrayList<Integer>();
        for (int i = 0; i < sortedIDs.length; i++) {
            int token = linkingTokenIDs != null && i < linkingTokenIDs.length ? linkingTokenIDs[i] : -1;
            int at = -1;
            for (int j = 0; j < ids.size(); j++) {
                if (ids.get(j) == sortedIDs[i] || (token >= 0 && tokens.get(j) == token)) {
                    at = j;
                    break;
                }
            }
            if (at >= 0) {
                sums.set(at, sums.get(at) + values[i]);
            } else {
                ids.add(sortedIDs[i]);
                sums.add(values[i]);
                tokens.add(token);
            }
        }
        int[][] result = new int[2][ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            result[0][i] = ids.get(i);
            result[1][i] = sums.get(i);
        }
        return result;
    }
}
