/*
 * Stand-in for the Omlet app (package mobisocial.omlet), which is another app not available here:
 * its provider (authority mobisocial.osm: feeds, objects, identities, blobs) kept in an in-memory
 * SQLite database, and its IOsmService, which holds every blob it has been given and answers
 * blob requests at once on the messenger.
 */
package mobisocial.osm;

import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.teltario.hoststubs.MemoryTablesProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class OsmStandIn {
    public static final String AUTHORITY = "mobisocial.osm";
    /** What the service sends on a request's messenger when the blob is there. */
    public static final int MSG_BLOB_READY = 100;

    private static final Map<String, byte[]> sBlobs = new HashMap<String, byte[]>();

    private OsmStandIn() {
    }

    /** Stores a blob under its hex hash, as the app's blob store would after a download. */
    public static synchronized void putBlob(String hexHash, byte[] bytes) {
        sBlobs.put(hexHash, bytes);
    }

    public static synchronized byte[] getBlob(String hexHash) {
        return sBlobs.get(hexHash);
    }

    public static synchronized void reset() {
        sBlobs.clear();
    }

    private static String hashOf(Uri blobUri) {
        return blobUri == null ? null : blobUri.getLastPathSegment();
    }

    /** The service: blobs it holds are available; requests are answered at once for those. */
    public static class Service extends IOsmService.Stub {
        @Override
        public boolean isLoggedIn() {
            return true;
        }

        @Override
        public boolean isBlobAvailable(Uri blobUri) {
            return getBlob(hashOf(blobUri)) != null;
        }

        @Override
        public boolean[] isBlobAvailableMulti(Uri[] blobUris) {
            boolean[] result = new boolean[blobUris.length];
            for (int i = 0; i < blobUris.length; i++) {
                result[i] = isBlobAvailable(blobUris[i]);
            }
            return result;
        }

        @Override
        public void requestBlob(Uri blobUri, Messenger messenger, Bundle userData) throws RemoteException {
            if (messenger != null && isBlobAvailable(blobUri)) {
                Message msg = Message.obtain(null, MSG_BLOB_READY);
                msg.obj = blobUri;
                msg.setData(userData);
                messenger.send(msg);
            }
        }

        @Override
        public void requestBlobs(Uri[] blobUris, Messenger messenger, Bundle[] userDatas) throws RemoteException {
            for (int i = 0; i < blobUris.length; i++) {
                requestBlob(blobUris[i], messenger, userDatas != null ? userDatas[i] : null);
            }
        }

        @Override
        public Uri createFeed(String name, Uri thumbnail, long[] identityIds) {
            return null;
        }
    }

    /** The provider: tables feeds, objects and identities; blobs/<hash> opens a held blob. */
    public static class Provider extends MemoryTablesProvider {
        private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        private static final int FEEDS = 1, FEED_ID = 2, OBJECTS = 3, IDENTITIES = 4, IDENTITIES_OWNED = 5, BLOB = 6, MEMBERS = 7;

        static {
            sMatcher.addURI(AUTHORITY, "feeds", FEEDS);
            sMatcher.addURI(AUTHORITY, "feeds/#", FEED_ID);
            sMatcher.addURI(AUTHORITY, "objects", OBJECTS);
            sMatcher.addURI(AUTHORITY, "identities", IDENTITIES);
            sMatcher.addURI(AUTHORITY, "identities/owned", IDENTITIES_OWNED);
            sMatcher.addURI(AUTHORITY, "blobs/*", BLOB);
            sMatcher.addURI(AUTHORITY, "members/*", MEMBERS);
        }

        public Provider() {
            super("CREATE TABLE feeds (Id INTEGER PRIMARY KEY, Name TEXT, Favorite INTEGER DEFAULT 0,"
                            + " numUnread INTEGER DEFAULT 0, Identifier TEXT, NumUnreadPictures INTEGER DEFAULT 0,"
                            + " NumUnreadGifs INTEGER DEFAULT 0, NumUnreadVideos INTEGER DEFAULT 0, ThumbnailHash BLOB,"
                            + " MemberCount INTEGER DEFAULT 2, RenderableTime INTEGER DEFAULT 0)",
                    "CREATE TABLE objects (Id INTEGER PRIMARY KEY, FeedId INTEGER, type TEXT,"
                            + " senderId INTEGER, serverTimestamp INTEGER, thumbnailHash BLOB, fullsizeHash BLOB,"
                            + " fullsizeWidth INTEGER DEFAULT 0, fullsizeHeight INTEGER DEFAULT 0,"
                            + " latitude REAL DEFAULT 0, longitude REAL DEFAULT 0, LikeCount INTEGER DEFAULT 0,"
                            + " GifHash BLOB, Height INTEGER DEFAULT 0, Width INTEGER DEFAULT 0,"
                            + " EncodedLikes BLOB DEFAULT x'', FileHash BLOB)",
                    "CREATE TABLE identities (Id INTEGER PRIMARY KEY, ThumbnailHash BLOB,"
                            + " LinkingTokenId INTEGER DEFAULT -1, Name TEXT, Owned INTEGER DEFAULT 0,"
                            + " Principal TEXT, FeedIdentifier TEXT)");
        }

        @Override
        protected String table(Uri uri) {
            switch (sMatcher.match(uri)) {
                case FEEDS:
                case FEED_ID:
                    return "feeds";
                case OBJECTS:
                    return "objects";
                case IDENTITIES:
                case IDENTITIES_OWNED:
                case MEMBERS:
                    return "identities";
                default:
                    throw new IllegalArgumentException("unknown uri " + uri);
            }
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            String where = selection;
            if (sMatcher.match(uri) == FEED_ID) {
                where = "Id = " + Long.parseLong(uri.getLastPathSegment()) + (selection != null ? " AND (" + selection + ")" : "");
            } else if (sMatcher.match(uri) == MEMBERS) {
                // A feed's members: the identities whose FeedIdentifier names that feed.
                where = "FeedIdentifier = " + android.database.DatabaseUtils.sqlEscapeString(uri.getLastPathSegment())
                        + (selection != null ? " AND (" + selection + ")" : "");
            } else if (sMatcher.match(uri) == IDENTITIES_OWNED) {
                where = "Owned = 1" + (selection != null ? " AND (" + selection + ")" : "");
            }
            // The app's callers put "LIMIT n" after the order; SQLiteDatabase.query takes it as is.
            return queryTable(uri, projection, where, selectionArgs, sortOrder, null);
        }

        @Override
        public String getType(Uri uri) {
            if (sMatcher.match(uri) == BLOB) {
                byte[] blob = getBlob(uri.getLastPathSegment());
                if (blob != null && blob.length > 3 && (blob[0] & 0xff) == 0x47 && blob[1] == 0x49 && blob[2] == 0x46) {
                    return "image/gif";
                }
                return blob != null ? "image/jpeg" : null;
            }
            return null;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            byte[] blob = sMatcher.match(uri) == BLOB ? getBlob(uri.getLastPathSegment()) : null;
            if (blob == null) throw new FileNotFoundException(uri.toString());
            File file = new File(getContext().getCacheDir(), "osm_blob_" + uri.getLastPathSegment());
            try {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(blob);
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }
}
