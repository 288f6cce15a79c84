/*
 * Holder of package-visible fields: a Path, a long date and two doubles.
 */
package com.teltario.ephoto.data;

class SmallItem {
    Path path;
    long dateInMs;
    double lat;
    double lng;
}
