// Observers of the images the social network server downloads; the sub-type says which kind.
package com.teltario.socialnetwork.model;

public interface SocialNetworkObserver {

    interface ImageDownloadedObserver {
        void onDownloaded(String savedPath);
    }

    interface OnAvatorDownloadedObserver extends ImageDownloadedObserver {
    }

    interface OnCoverDownloadedObserver extends ImageDownloadedObserver {
    }

    interface OnPhotoDownloadedObserver extends ImageDownloadedObserver {
    }

    interface OnStreamPhotoDownloadedObserver extends ImageDownloadedObserver {
    }
}
