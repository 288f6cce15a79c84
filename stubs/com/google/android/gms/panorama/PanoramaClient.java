// Stand-in for Google Play services' com.google.android.gms.panorama.PanoramaClient (play-services
// host, not available here). Play services are missing, so connect() reports a failed connection
// and loading panorama info is refused as on a client that is not connected.
package com.google.android.gms.panorama;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

public class PanoramaClient implements GooglePlayServicesClient {
    private final GooglePlayServicesClient.OnConnectionFailedListener mFailedListener;

    public interface OnPanoramaInfoLoadedListener {
        void onPanoramaInfoLoaded(ConnectionResult result, Intent viewerIntent);
    }

    public PanoramaClient(Context context,
            GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks,
            GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener) {
        mFailedListener = connectionFailedListener;
    }

    @Override
    public void connect() {
        mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
    }

    @Override
    public void disconnect() {
    }

    public void loadPanoramaInfo(OnPanoramaInfoLoadedListener listener, Uri uri) {
        throw new IllegalStateException("Not connected. Call connect() and wait for onConnected().");
    }
}
