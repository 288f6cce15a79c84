/*
 * Names the request types used with the event package service, giving each one an intent action
 * string built from its constant name, and holds the address of the service's data provider.
 */
package com.teltario.ephoto.util;

import android.net.Uri;

public enum EventsPKGIntentType {
    UPDATE,
    QUERY,
    RENAME,
    MASS_UPDATE;

    public final String actionString;

    private EventsPKGIntentType() {
        // Example: QUERY gives "com.teltario.pkg.intent.QUERY", built from the constant name.
        actionString = "com.teltario.pkg.intent." + this;
    }

    /**
     * Provider that EventViewUtils queries for event rows when the photo-cluster provider is
     * absent.
     */
    public static final Uri provider_uri = Uri.parse("content://com.teltario.pkgservice.dataprovider/single-entry");
}
