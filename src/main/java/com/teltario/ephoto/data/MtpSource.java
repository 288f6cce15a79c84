// Serves cameras attached over USB: "/mtp" lists them (MtpDeviceSet), "/mtp/<device id>" is one
// camera's pictures (MtpDevice), "/mtp/item/<device id>/<object handle>" one picture (MtpImage).
package com.teltario.ephoto.data;

import com.teltario.ephoto.app.EPhotoApp;

public class MtpSource extends MediaSource {
    private static final int MTP_DEVICESET = 0;
    private static final int MTP_DEVICE = 1;
    private static final int MTP_ITEM = 2;

    private EPhotoApp mApplication;
    private PathMatcher mMatcher;

    public MtpSource(EPhotoApp application) {
        super("mtp");
        mApplication = application;
        mMatcher = new PathMatcher();
        mMatcher.add("/mtp", MTP_DEVICESET);
        mMatcher.add("/mtp/*", MTP_DEVICE);
        // In match an exact segment wins over "*", so "/mtp/item/3/7" reaches MTP_ITEM with
        // variables 3 and 7 and is never read as the device "item".
        mMatcher.add("/mtp/item/*/*", MTP_ITEM);
    }

    @Override
    public MediaObject createMediaObject(Path path) {
        switch (mMatcher.match(path)) {
            case MTP_DEVICESET:
                return new MtpDeviceSet(path, mApplication);
            case MTP_DEVICE:
                // The variables come from the match just made; a device id that is not a number
                // throws NumberFormatException.
                return new MtpDevice(path, mApplication, mMatcher.getIntVar(0));
            case MTP_ITEM:
                return new MtpImage(path, mMatcher.getIntVar(0), mMatcher.getIntVar(1));
        }
        // Reached for NOT_FOUND, e.g. "/mtp/item" or a path deeper than any pattern.
        throw new RuntimeException("bad path: " + path);
    }
}
