/*
 * Checked exception type for social network errors, based on Android's AndroidException.
 */
package com.teltario.socialnetwork.model;

import android.util.AndroidException;

public class SocialNetworkException extends AndroidException {

    public SocialNetworkException() {
        super();
    }

    public SocialNetworkException(String message) {
        super(message);
    }
}
