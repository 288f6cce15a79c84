/*
 * Reports whether versions are used; the answer is always true.
 */
package com.teltario.ephoto.util;

public class FilterShowHelper {
	
    public static final boolean shouldUseVersions() {
        return true;
    }
}
