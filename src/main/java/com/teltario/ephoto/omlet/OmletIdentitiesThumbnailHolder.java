/*
 * Caches per-identity data read from the identity content provider (thumbnail blob URIs, linking
 * token ids, names and owned ids) and builds round-masked avatar bitmaps on request. One
 * process-wide instance is made by getInstance(Context, DataManager); its constructor runs init to
 * load the table and registers a content observer that posts message 1 to a handler 800 ms after
 * any change under the identity URI. getThumbnail decodes a blob, crops and scales it and masks it
 * round, and getThumbnailWithBackground lays that head over a background bitmap. pause drops only
 * rendered bitmaps, while forcedClear also drops the tables, resource bitmaps and observer and
 * resets the singleton.
 */
package com.teltario.ephoto.omlet;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.teltario.ephoto.common.BitmapUtils;
import com.teltario.ephoto.data.DataManager;
import com.coremedia.iso.Hex;

import java.io.InputStream;
import java.util.ArrayList;

import mobisocial.osm.IOsmService;

public class OmletIdentitiesThumbnailHolder {
    private static final Object INIT_LOCK = new Object();
    /**
     * Volatile so the unlocked first check in getInstance sees a fully built instance; forcedClear
     * sets it back to null so a later getInstance(Context, DataManager) builds a new one.
     */
    private static volatile OmletIdentitiesThumbnailHolder sOmletIdentitiesThumbnailHolder;
    private Bitmap mDefaultHeadIcon;
    private Bitmap mDefaultHeadIconWithBackground;
    private SparseIntArray mIdentityIdToLinkingTokenId;
    /**
     * Keyed by identity id; getName turns a missing entry or a null Name column into an empty
     * string.
     */
    private SparseArray<String> mIdentityIdToName;
    /**
     * Identity ids whose Owned column was exactly 1.
     */
    private ArrayList<Integer> mOwnerIDs;
    private Context mContext;
    private MyContentObserver mContentObserver;
    private Bitmap mRoundBackground;
    private Bitmap mRoundMaskBitmap;
    /**
     * Round-masked heads cached by identity id; pause sets this to null and getThumbnail recreates
     * it on demand.
     */
    private SparseArray<Bitmap> mThumbnailBitmapSparseArray;
    /**
     * Head-on-background composites, cached only for ids whose head is not the default icon.
     */
    private SparseArray<Bitmap> mThumbnailBitmapWithBackgroundSparseArray;
    /**
     * Holds the local-only URI for each id whose ThumbnailHash was non-null; ids with no hash have
     * no entry and fall back to the default icon.
     */
    private SparseArray<Uri> mThumbnailUriSparseArray;

    /**
     * Double-checked locking: context and dataManager matter only on the call that creates the
     * instance, and later calls return that instance whatever they pass. A null context yields an
     * instance with every table and bitmap left null.
     */
    public static OmletIdentitiesThumbnailHolder getInstance(Context context, DataManager dataManager) {
        if (sOmletIdentitiesThumbnailHolder == null) {
            synchronized (INIT_LOCK) {
                if (sOmletIdentitiesThumbnailHolder == null) {
                    sOmletIdentitiesThumbnailHolder = new OmletIdentitiesThumbnailHolder(context, dataManager);
                }
            }
        }
        return sOmletIdentitiesThumbnailHolder;
    }

    /**
     * Never creates an instance; returns null before the first getInstance(Context, DataManager)
     * or after forcedClear.
     */
    public static OmletIdentitiesThumbnailHolder getInstance() {
        synchronized (INIT_LOCK) {
            return sOmletIdentitiesThumbnailHolder;
        }
    }

    /**
     * Rebuilds all state from the identity table; with a null context it does nothing. Old bitmaps
     * are handed to a background task and the fields are nulled at once, so getters never return a
     * bitmap that is queued for recycling.
     */
    protected synchronized void init(Context context) {
        if (context != null) {
            if ((mThumbnailBitmapSparseArray != null) || (mThumbnailBitmapWithBackgroundSparseArray != null) || (mDefaultHeadIconWithBackground != null) || (mRoundMaskBitmap != null) || (mRoundBackground != null) || (mDefaultHeadIcon != null)) {
                // Recycle the previous bitmaps off the calling thread
                new AsyncTask<Object, Void, Void>() {

                    @Override
                    protected Void doInBackground(Object... params) {
                        // Because init itself holds this lock, the recycling can only start after
                        // init returns, and it never interleaves with a synchronized getter.
                        synchronized (OmletIdentitiesThumbnailHolder.this) {
                            for (Object param : params) {
                                if ((param instanceof SparseArray)) {
                                    SparseArray sparseArray = (SparseArray) param;
                                    for (int i = 0; i < sparseArray.size(); i++) {
                                        Object value = sparseArray.get(sparseArray.keyAt(i));
                                        if ((value instanceof Bitmap)) {
                                            Bitmap bitmap = (Bitmap) value;
                                            if (!bitmap.isRecycled()) {
                                                bitmap.recycle();
                                            }
                                        }
                                    }
                                    // Clears the old array object; by the time this runs, no field
                                    // refers to it any more.
                                    sparseArray.clear();
                                } else {
                                    if (((param instanceof Bitmap)) && (!((Bitmap) param).isRecycled())) {
                                        ((Bitmap) param).recycle();
                                    }
                                }
                            }
                        }
                        System.gc();
                        return null;
                    }
                }.execute(mThumbnailBitmapSparseArray, mThumbnailBitmapWithBackgroundSparseArray, mDefaultHeadIconWithBackground, mRoundMaskBitmap, mRoundBackground, mDefaultHeadIcon);
            }
            mThumbnailBitmapSparseArray = null;
            mThumbnailBitmapWithBackgroundSparseArray = null;
            mDefaultHeadIconWithBackground = null;
            mRoundMaskBitmap = null;
            mRoundBackground = null;
            mDefaultHeadIcon = null;
            if (mThumbnailUriSparseArray != null) {
                mThumbnailUriSparseArray.clear();
                mThumbnailUriSparseArray = null;
            }
            if (mIdentityIdToLinkingTokenId != null) {
                mIdentityIdToLinkingTokenId.clear();
                mIdentityIdToLinkingTokenId = null;
            }
            if (mIdentityIdToName != null) {
                mIdentityIdToName.clear();
                mIdentityIdToName = null;
            }
            if (mOwnerIDs != null) {
                mOwnerIDs.clear();
                mOwnerIDs = null;
            }
            ContentResolver cr = context.getContentResolver();
            // Read by position below: 0 Id, 1 ThumbnailHash blob, 2 LinkingTokenId, 3 Name, 4
            // Owned, so this order must match the getInt/getBlob/getString indexes.
            String[] IDENTITY_PROJECTION = new String[]{"Id", "ThumbnailHash", "LinkingTokenId", "Name", "Owned"};
            // Ascending Id order lets each append add a key larger than all keys so far, which
            // keeps the SparseArrays sorted without reshuffling.
            Cursor cursor = cr.query(OmletAPI.IDENTITY_URI, IDENTITY_PROJECTION, null, null, "Id ASC");
            if (cursor != null) {
                try {
                    mThumbnailUriSparseArray = new SparseArray<Uri>(cursor.getCount());
                    mThumbnailBitmapSparseArray = new SparseArray<Bitmap>(cursor.getCount());
                    mThumbnailBitmapWithBackgroundSparseArray = new SparseArray<Bitmap>(cursor.getCount());
                    mIdentityIdToLinkingTokenId = new SparseIntArray(cursor.getCount());
                    mIdentityIdToName = new SparseArray<String>(cursor.getCount());
                    mOwnerIDs = new ArrayList<Integer>();
                    if (cursor.moveToFirst()) {
                        // Sized to the row count but filled only for rows with a hash; index
                        // counts the filled slots.
                        Uri[] uris = new Uri[cursor.getCount()];
                        int index = 0;
                        do {
                            int id = cursor.getInt(0);
                            byte[] bytes = cursor.getBlob(1);
                            String thumbnailUrl;
                            if (bytes != null) {
                                // The URI is the blob path plus the hex form of the hash. The
                                // plain form goes to the service to check availability, and the
                                // form with localOnly=true is stored for reading so getThumbnail
                                // only reads what is already local.
                                thumbnailUrl = "content://mobisocial.osm/blobs/" + Hex.encodeHex(bytes);
                                uris[index] = Uri.parse(thumbnailUrl);
                                thumbnailUrl = thumbnailUrl + "?localOnly=true";
                                mThumbnailUriSparseArray.append(id, Uri.parse(thumbnailUrl));
                                index++;
                            }
                            mIdentityIdToLinkingTokenId.append(id, cursor.getInt(2));
                            mIdentityIdToName.append(id, cursor.getString(3));
                            if (cursor.getInt(4) == 1) {
                                mOwnerIDs.add(id);
                            }
                        } while (cursor.moveToNext());
                        // Both the service and the messenger are needed to request missing blobs;
                        // without them no request is made and ids without a local blob get the
                        // default icon.
                        IOsmService osmService = OmletServiceBinder.getInstance(context);
                        Messenger messenger = OmletServiceBinder.getMessenger(context);
                        if ((osmService != null) && (messenger != null)) {
                            // Trims the array to the filled slots, e.g. 5 rows of which 2 have a
                            // null hash give index 3, so uris becomes a 3-element copy.
                            if (index != uris.length) {
                                Uri[] newUris = new Uri[index];
                                System.arraycopy(uris, 0, newUris, 0, index);
                                uris = newUris;
                            }
                            // Ask the service to fetch thumbnails that are not available locally
                            new AsyncTask<Uri, Void, Void>() {

                                @Override
                                protected Void doInBackground(Uri... uris) {
                                    try {
                                        // The result runs parallel to uris, so flag k refers to
                                        // uris[k]. A first pass counts the false flags and a
                                        // second fills arrays of exactly that size, each paired
                                        // with a Bundle marking it as a contact thumbnail, e.g.
                                        // flags {true,false,false} request uris[1] and uris[2].
                                        boolean[] thumbnailAvailable = osmService.isBlobAvailableMulti(uris);
                                        if (thumbnailAvailable != null) {
                                            int unavailableCount = 0;
                                            for (int j = 0; j < thumbnailAvailable.length; j++) {
                                                if (!thumbnailAvailable[j]) {
                                                    unavailableCount++;
                                                }
                                            }
                                            if (unavailableCount > 0) {
                                                Uri[] unavailableUris = new Uri[unavailableCount];
                                                Bundle[] datas = new Bundle[unavailableCount];
                                                int index = 0;
                                                for (int k = 0; k < thumbnailAvailable.length; k++) {
                                                    if (!thumbnailAvailable[k]) {
                                                        unavailableUris[index] = uris[k];
                                                        datas[index] = new Bundle();
                                                        datas[index].putBoolean("KEY_IS_CONTACT_THUMBNAIL", true);
                                                        index++;
                                                    }
                                                }
                                                // Replies go to the messenger; a RemoteException is
                                                // swallowed, so this round just requests nothing.
                                                osmService.requestBlobs(unavailableUris, messenger, datas);
                                            }
                                        }
                                    } catch (RemoteException e) {
                                    }
                                    return null;
                                }


                            }.execute(uris);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
            // The resource bitmaps are decoded even when the query returned no cursor;
            // getRoundBitmap and getRoundBitmapWithBackground return null while these are not
            // loaded.
            Resources resources = context.getResources();
            // round mask, round background and default head icon drawables
            mRoundMaskBitmap = BitmapFactory.decodeResource(resources, 2130837633);
            mRoundBackground = BitmapFactory.decodeResource(resources, 2130837631);
            mDefaultHeadIcon = BitmapFactory.decodeResource(resources, 2130837632);
        }
    }

    /**
     * Produces a head the size of the round mask: the source is cropped to a square via
     * BitmapUtils at position (0,0), scaled to the mask's size and drawn, and the mask is then
     * drawn with DST_IN, which keeps drawn pixels only where the mask is opaque. The caller still
     * owns src; only intermediates made here are recycled.
     */
    private Bitmap getRoundBitmap(Bitmap src) {
        Bitmap head = null;
        if (mRoundMaskBitmap != null) {
            Bitmap squaredSrc = BitmapUtils.cropBySquareWithPosition(src, false, new Point(0, 0));
            Bitmap scaledSrc = Bitmap.createScaledBitmap(squaredSrc, mRoundMaskBitmap.getWidth(), mRoundMaskBitmap.getHeight(), false);
            // Paint.ANTI_ALIAS_FLAG smooths the masked edge.
            Paint xferPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            head = Bitmap.createBitmap(mRoundMaskBitmap.getWidth(), mRoundMaskBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(head);
            canvas.drawBitmap(scaledSrc, 0.0F, 0.0F, null);
            canvas.drawBitmap(mRoundMaskBitmap, 0.0F, 0.0F, xferPaint);
            // createScaledBitmap or the crop may hand back their input unchanged, so an
            // intermediate is recycled only when it is a different object from the bitmap it came
            // from.
            if (!squaredSrc.equals(scaledSrc)) {
                scaledSrc.recycle();
            }
            if (!src.equals(squaredSrc)) {
                squaredSrc.recycle();
            }
        }
        return head;
    }

    /**
     * Draws the background at its own size, then the head at the origin without scaling. The
     * result is a new bitmap, or null while the background is not loaded.
     */
    private Bitmap getRoundBitmapWithBackground(Bitmap head) {
        Bitmap result = null;
        if (mRoundBackground != null) {
            result = Bitmap.createBitmap(mRoundBackground.getWidth(), mRoundBackground.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            canvas.drawBitmap(mRoundBackground, 0.0F, 0.0F, null);
            canvas.drawBitmap(head, 0.0F, 0.0F, paint);
        }
        return result;
    }

    /**
     * Looks in the cache first, then decodes from the stored local-only URI, then falls back to
     * mDefaultHeadIcon, which is null before init or after forcedClear. A cached entry found
     * recycled is deleted and rebuilt from the URI.
     */
    public synchronized Bitmap getThumbnail(int id) {
        Bitmap bitmap;
        if (mThumbnailBitmapSparseArray != null) {
            bitmap = mThumbnailBitmapSparseArray.get(id);
            if (bitmap != null) {
                if (!bitmap.isRecycled()) {
                    return bitmap;
                } else {
                    mThumbnailBitmapSparseArray.delete(id);
                }
            }
        } else {
            mThumbnailBitmapSparseArray = new SparseArray<Bitmap>();
        }
        if (mThumbnailUriSparseArray != null && mContext != null) {
            Uri uri = mThumbnailUriSparseArray.get(id);
            if (uri != null) {
                try {
                    // Any exception while opening or decoding the blob, such as when it is not yet
                    // local, is swallowed and the default icon is returned.
                    InputStream inputStream = mContext.getContentResolver().openInputStream(uri);
                    if (inputStream != null) {
                        try {
                            Bitmap originalThumbnail = BitmapFactory.decodeStream(inputStream);
                            bitmap = getRoundBitmap(originalThumbnail);
                            mThumbnailBitmapSparseArray.put(id, bitmap);
                            // Only the masked copy is kept, so the decoded original is recycled
                            // here because getRoundBitmap leaves src alone.
                            if (!originalThumbnail.isRecycled()) {
                                originalThumbnail.recycle();
                            }
                            return bitmap;
                        } finally {
                            inputStream.close();
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        bitmap = mDefaultHeadIcon;
        return bitmap;
    }

    /**
     * Builds on getThumbnail. When that returns the default icon, a fresh composite is made on
     * every call and never cached. mDefaultHeadIconWithBackground is built once and used only when
     * getThumbnail returns null.
     */
    public synchronized Bitmap getThumbnailWithBackground(int id) {
        Bitmap bitmap;
        if (mThumbnailBitmapWithBackgroundSparseArray != null) {
            bitmap = mThumbnailBitmapWithBackgroundSparseArray.get(id);
            if (bitmap != null) {
                if (!bitmap.isRecycled()) {
                    return bitmap;
                }
                mThumbnailBitmapWithBackgroundSparseArray.delete(id);
            }
        } else {
            mThumbnailBitmapWithBackgroundSparseArray = new SparseArray<Bitmap>();
        }
        Bitmap head = getThumbnail(id);
        if (head != null) {
            bitmap = getRoundBitmapWithBackground(head);
            if (head != mDefaultHeadIcon) {
                mThumbnailBitmapWithBackgroundSparseArray.put(id, bitmap);
            }
        } else {
            if (mDefaultHeadIconWithBackground == null) {
                mDefaultHeadIconWithBackground = getRoundBitmapWithBackground(mDefaultHeadIcon);
            }
            bitmap = mDefaultHeadIconWithBackground;
        }
        return bitmap;
    }

    /**
     * Returns -1 for an unknown id or when the table is not loaded.
     */
    public synchronized int getLinkingTokenId(int id) {
        int linkingTokenId = -1;
        if (mIdentityIdToLinkingTokenId != null) {
            linkingTokenId = mIdentityIdToLinkingTokenId.get(id, -1);
        }
        return linkingTokenId;
    }

    /**
     * The indexOfValue check skips the scan when no id has the token. Keys come out in ascending
     * order, e.g. {3→7, 5→9, 8→7} with token 7 gives [3, 8]. The list is never null, but is empty
     * when nothing matches.
     */
    public synchronized ArrayList<Integer> getIdsWithSameLinkingTokenId(int linkingTokenId) {
        ArrayList<Integer> idList = new ArrayList<Integer>();
        if ((mIdentityIdToLinkingTokenId != null) && (mIdentityIdToLinkingTokenId.indexOfValue(linkingTokenId) >= 0)) {
            for (int i = 0; i < mIdentityIdToLinkingTokenId.size(); i++) {
                if (mIdentityIdToLinkingTokenId.valueAt(i) == linkingTokenId) {
                    idList.add(Integer.valueOf(mIdentityIdToLinkingTokenId.keyAt(i)));
                }
            }
        }
        return idList;
    }

    /**
     * Before the table loads or after a clear, only id 1 counts as an owner.
     */
    public synchronized boolean isOwner(int id) {
        boolean owner = true;
        if (mOwnerIDs != null) {
            owner = mOwnerIDs.contains(id);
        } else if (id != 1) {
            owner = false;
        }
        return owner;
    }

    public synchronized String getName(int id) {
        String name = "";
        if (mIdentityIdToName != null) {
            name = mIdentityIdToName.get(id, "");
            if (name == null) {
                name = "";
            }
        }
        return name;
    }

    /**
     * Frees only rendered bitmaps; URIs, tables and the mask, background and default icon stay, so
     * later getters rebuild from them. The caches become null and the getters recreate them.
     */
    public synchronized void pause() {
        if (mThumbnailBitmapSparseArray != null) {
            for (int i = 0; i < mThumbnailBitmapSparseArray.size(); i++) {
                Bitmap bitmap = mThumbnailBitmapSparseArray.get(mThumbnailBitmapSparseArray.keyAt(i));
                if ((bitmap != null) && (!bitmap.isRecycled())) {
                    bitmap.recycle();
                }
            }
            mThumbnailBitmapSparseArray.clear();
            mThumbnailBitmapSparseArray = null;
        }
        if (mThumbnailBitmapWithBackgroundSparseArray != null) {
            for (int i = 0; i < mThumbnailBitmapWithBackgroundSparseArray.size(); i++) {
                Bitmap bitmap = mThumbnailBitmapWithBackgroundSparseArray.get(mThumbnailBitmapWithBackgroundSparseArray.keyAt(i));
                if ((bitmap != null) && (!bitmap.isRecycled())) {
                    bitmap.recycle();
                }
            }
            mThumbnailBitmapWithBackgroundSparseArray.clear();
            mThumbnailBitmapWithBackgroundSparseArray = null;
        }
        if (mDefaultHeadIconWithBackground != null) {
            if (!mDefaultHeadIconWithBackground.isRecycled()) {
                mDefaultHeadIconWithBackground.recycle();
            }
            mDefaultHeadIconWithBackground = null;
        }
        System.gc();
    }

    /**
     * Tears down only when passed the same context the holder was created with, so another
     * caller's context leaves the shared instance alone.
     */
    public synchronized void clear(Context context) {
        if (mContext != null) {
            if (mContext.equals(context)) {
                forcedClear();
            }
        }
    }

    /**
     * pause runs first to free rendered bitmaps. The observer is unregistered while mContext is
     * still set, and the static observer is then reset so the next instance gets a new one. The
     * singleton field is nulled last.
     */
    public synchronized void forcedClear() {
        pause();
        if (mThumbnailUriSparseArray != null) {
            mThumbnailUriSparseArray.clear();
            mThumbnailUriSparseArray = null;
        }
        if (mIdentityIdToLinkingTokenId != null) {
            mIdentityIdToLinkingTokenId.clear();
            mIdentityIdToLinkingTokenId = null;
        }
        if (mIdentityIdToName != null) {
            mIdentityIdToName.clear();
            mIdentityIdToName = null;
        }
        if (mOwnerIDs != null) {
            mOwnerIDs.clear();
            mOwnerIDs = null;
        }
        if (mRoundMaskBitmap != null) {
            if (!mRoundMaskBitmap.isRecycled()) {
                mRoundMaskBitmap.recycle();
            }
            mRoundMaskBitmap = null;
        }
        if (mRoundBackground != null) {
            if (!mRoundBackground.isRecycled()) {
                mRoundBackground.recycle();
            }
            mRoundBackground = null;
        }
        if (mDefaultHeadIcon != null) {
            if (!mDefaultHeadIcon.isRecycled()) {
                mDefaultHeadIcon.recycle();
            }
            mDefaultHeadIcon = null;
        }
        if (mContext != null) {
            if (mContentObserver != null) {
                mContext.getContentResolver().unregisterContentObserver(mContentObserver);
            }
            mContext = null;
        }
        if (mContentObserver != null) {
            MyContentObserver.clear();
            mContentObserver = null;
        }
        sOmletIdentitiesThumbnailHolder = null;
    }

    /**
     * Loads the table before registering the observer. The observer is registered with descendants
     * included, so changes under sub-paths of the identity URI also fire. If no handler is
     * available, nothing is registered.
     */
    private OmletIdentitiesThumbnailHolder(Context context, DataManager dataManager) {
        if (context != null) {
            mContext = context;
            init(context);
            mContentObserver = MyContentObserver.getInstance(context, dataManager);
            if (mContentObserver != null) {
                context.getContentResolver().registerContentObserver(OmletAPI.IDENTITY_URI, true, mContentObserver);
            }
        }
    }

    /**
     * Holds one shared observer and handler in static fields; the observer is only created when a
     * handler can be obtained.
     */
    private static final class MyContentObserver extends ContentObserver {
        private static Handler handler;
        private static MyContentObserver contentObserver;

        private MyContentObserver(Handler handler) {
            super(handler);
        }

        /**
         * Uses the handler variant that takes a context and DataManager only when both are
         * non-null. Once an observer exists, later arguments are ignored until clear.
         */
        public static synchronized MyContentObserver getInstance(Context context, DataManager dataManager) {
            if (contentObserver == null) {
                if ((context != null) && (dataManager != null)) {
                    handler = OmletServiceBinder.getHandler(context, dataManager);
                } else {
                    handler = OmletServiceBinder.getHandler();
                }
                if (handler != null) {
                    contentObserver = new MyContentObserver(handler);
                }
            }
            return contentObserver;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Forwards so both callback forms post the same message.
            onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Each change posts its own message 1 with an 800 ms delay; nothing here merges a
            // burst of changes into one message.
            handler.sendMessageDelayed(Message.obtain(handler, 1), 800L);
        }

        /**
         * Resets both statics so the next getInstance fetches a handler and creates a new
         * observer.
         */
        public static synchronized void clear() {
            handler = null;
            contentObserver = null;
        }
    }
}
