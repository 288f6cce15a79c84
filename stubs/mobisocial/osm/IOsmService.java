/* Stand-in for the Omlet app's AIDL interface mobisocial.osm.IOsmService (another app's service, not available here): login state, blob availability and download requests, feed creation. */
package mobisocial.osm;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Messenger;
import android.os.RemoteException;

public interface IOsmService extends IInterface {
    boolean isLoggedIn() throws RemoteException;

    boolean isBlobAvailable(Uri blobUri) throws RemoteException;

    boolean[] isBlobAvailableMulti(Uri[] blobUris) throws RemoteException;

    /** The service answers on the messenger when the blob is stored, with userData in the message's data. */
    void requestBlob(Uri blobUri, Messenger messenger, Bundle userData) throws RemoteException;

    void requestBlobs(Uri[] blobUris, Messenger messenger, Bundle[] userDatas) throws RemoteException;

    Uri createFeed(String name, Uri thumbnail, long[] identityIds) throws RemoteException;

    /** Local-process binder: asInterface hands back the object itself. */
    abstract class Stub extends Binder implements IOsmService {
        public static final String DESCRIPTOR = "mobisocial.osm.IOsmService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOsmService asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IOsmService ? (IOsmService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
