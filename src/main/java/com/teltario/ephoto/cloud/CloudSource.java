// Base of the media sources of the other version's clouds, with the per-image look-ups
// CloudDataFactory makes through each source's class.
package com.teltario.ephoto.cloud;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaObject;
import com.teltario.ephoto.data.MediaSource;
import com.teltario.ephoto.data.PathMatcher;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Base class of the cloud media sources. It keeps the application and a PathMatcher for
 * subclasses, and offers static look-ups that read one image's values straight from the PhotoEntry
 * row of a CloudImage. The initialize and package hooks do nothing, and getFaceItem returns null
 * for every input. openFile opens the cached copy, or else the thumbnail path, as a read-only
 * descriptor.
 */
public abstract class CloudSource extends MediaSource {
    protected final EPhotoApp mApplication;
    protected final PathMatcher mMatcher = new PathMatcher();

    protected CloudSource(String prefix, EPhotoApp application) {
        super(prefix);
        mApplication = application;
    }

    /**
     * Every row look-up below goes through this cast, so an object that is not a CloudImage makes
     * it throw ClassCastException.
     */
    private static PhotoEntry entryOf(MediaObject image) {
        return ((CloudImage) image).getPhotoEntry();
    }

    public static void initialize(Context context) {
    }

    public static void onPackageAdded(Context context, String pkgName) {
    }

    public static void onPackageRemoved(Context context, String pkgName) {
    }

    public static void onPackageChanged(Context context, String pkgName) {
    }

    /** Cloud photos carry no detected faces. */
    public static MediaItem getFaceItem(Context context, MediaItem cover, int offset) {
        return null;
    }

    public static int getImageSize(MediaObject image) {
        // The cast keeps the row's size exact only while it fits in an int.
        return (int) entryOf(image).size;
    }

    public static int getRotation(MediaObject image) {
        // Unlike the other look-ups, this asks the MediaItem itself rather than the row, so any
        // MediaItem works here, not only a CloudImage.
        return ((MediaItem) image).getRotation();
    }

    public static long getDateTaken(MediaObject image) {
        return entryOf(image).dateTaken;
    }

    public static long getId(MediaObject image) {
        return entryOf(image).id;
    }

    public static double getLatitude(MediaObject image) {
        return entryOf(image).latitude;
    }

    public static double getLongitude(MediaObject image) {
        return entryOf(image).longitude;
    }

    public static String getImageTitle(MediaObject image) {
        return entryOf(image).title;
    }

    public static String getContentType(MediaObject image) {
        return entryOf(image).contentType;
    }

    public static String getUserAccount(Context context, MediaObject image) {
        // The context is not consulted; the answer is just the row's sync account.
        return entryOf(image).syncAccount;
    }

    /** Opens the downloaded file, or the kept thumbnail when nothing was downloaded, for reading. */
    public static ParcelFileDescriptor openFile(Context context, MediaObject image, String type)
            throws FileNotFoundException {
        PhotoEntry entry = entryOf(image);
        // cachePathname wins when set; otherwise thumbnailUrl is opened as a local file path, so
        // it works only when it names a file on the device.
        String path = entry.cachePathname != null ? entry.cachePathname : entry.thumbnailUrl;
        if (path == null) {
            throw new FileNotFoundException("not downloaded: " + entry.title);
        }
        // The type argument is not used, and the mode is always read-only.
        // ParcelFileDescriptor.open throws FileNotFoundException when the chosen path does not
        // exist.
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }
}
