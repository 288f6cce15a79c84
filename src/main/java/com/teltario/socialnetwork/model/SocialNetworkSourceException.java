/*
 * Exception for a source value that failed a SourceCheckManager check.
 */
package com.teltario.socialnetwork.model;

import com.teltario.socialnetwork.SourceCheckManager;

public class SocialNetworkSourceException extends SocialNetworkException {

    public SocialNetworkSourceException(String tag, int source, String method, SourceCheckManager.CheckResult cr) {
        // The source is printed in binary, so source 5 shows as { 101 }; cr is dereferenced, so it
        // must not be null.
        super(String.format("%s : Wrong Source { %s } in %s, Error Code: %d, %s",
                tag, Integer.toBinaryString(source), method, cr.getErrorCode(), cr.getErrorMessage()));
    }
}
