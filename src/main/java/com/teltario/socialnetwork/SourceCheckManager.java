// Checks the source mask a SocialNetworkManager request is made for.
package com.teltario.socialnetwork;

import com.teltario.socialnetwork.constants.SocialNetworkSource;

public class SourceCheckManager {

    public static class CheckResult {
        private final boolean mIsLegal;
        private final int mErrorCode;
        private final String mErrorMessage;

        public CheckResult(boolean isLegal, int errorCode, String errorMessage) {
            mIsLegal = isLegal;
            mErrorCode = errorCode;
            mErrorMessage = errorMessage;
        }

        public boolean getIsLegal() {
            return mIsLegal;
        }

        public int getErrorCode() {
            return mErrorCode;
        }

        public String getErrorMessage() {
            return mErrorMessage;
        }
    }

    /** A request is for exactly one source, and that source must be supported on this device. */
    public static CheckResult checkSource(int source, String method) {
        if (!SocialNetworkSource.checkInputMaskIsSingle(source)) {
            return new CheckResult(false, 1, method + " takes a single source");
        }
        if (!SocialNetworkSource.isSourceSupport(source)) {
            return new CheckResult(false, 2, SocialNetworkSource.getSourceString(source)
                    + " is not supported");
        }
        return new CheckResult(true, 0, null);
    }
}
