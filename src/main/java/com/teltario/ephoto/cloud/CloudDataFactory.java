/*
 * Builds one descriptor object for each known cloud or social photo service and keeps the ones the
 * device supports in a list sorted by display name. Each descriptor pairs fixed metadata, such as
 * a source number, a type bit, a URI, a path prefix and icon numbers, with per-image queries that
 * forward to that service's static source helpers. The constructor and refreshCloudData both go
 * through init: it walks ALL_CLOUD_LIST, asks each descriptor whether it is available, initializes
 * each one that is, collects them, and sorts the result. Each concrete subclass fills the
 * protected fields of CloudDataBase in its init and answers the abstract methods with a type
 * check, a cast or a one-line delegation. The final getters in CloudDataBase assert against the
 * sentinel defaults, so they give usable values only after init has run on that descriptor.
 */
package com.teltario.ephoto.cloud;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.CFS.CFSScheme;
import com.teltario.ephoto.cloud.CFS.asus.AsusAlbum;
import com.teltario.ephoto.cloud.CFS.asus.AsusAlbumSet;
import com.teltario.ephoto.cloud.CFS.asus.AsusImage;
import com.teltario.ephoto.cloud.CFS.asus.AsusSource;
import com.teltario.ephoto.cloud.CFS.aucloud.AuCloudAlbum;
import com.teltario.ephoto.cloud.CFS.aucloud.AuCloudAlbumSet;
import com.teltario.ephoto.cloud.CFS.aucloud.AuCloudImage;
import com.teltario.ephoto.cloud.CFS.aucloud.AuCloudSource;
import com.teltario.ephoto.cloud.CFS.baidu.BaiduAlbum;
import com.teltario.ephoto.cloud.CFS.baidu.BaiduAlbumSet;
import com.teltario.ephoto.cloud.CFS.baidu.BaiduImage;
import com.teltario.ephoto.cloud.CFS.baidu.BaiduSource;
import com.teltario.ephoto.cloud.CFS.dropbox.DropBoxAlbum;
import com.teltario.ephoto.cloud.CFS.dropbox.DropBoxAlbumSet;
import com.teltario.ephoto.cloud.CFS.dropbox.DropBoxImage;
import com.teltario.ephoto.cloud.CFS.dropbox.DropBoxSource;
import com.teltario.ephoto.cloud.CFS.googledrive.GoogleDriveAlbum;
import com.teltario.ephoto.cloud.CFS.googledrive.GoogleDriveAlbumSet;
import com.teltario.ephoto.cloud.CFS.googledrive.GoogleDriveImage;
import com.teltario.ephoto.cloud.CFS.googledrive.GoogleDriveSource;
import com.teltario.ephoto.cloud.CFS.homebox.HomeBoxAlbum;
import com.teltario.ephoto.cloud.CFS.homebox.HomeBoxAlbumSet;
import com.teltario.ephoto.cloud.CFS.homebox.HomeBoxImage;
import com.teltario.ephoto.cloud.CFS.homebox.HomeBoxSource;
import com.teltario.ephoto.cloud.CFS.skydrive.SkyDriveAlbum;
import com.teltario.ephoto.cloud.CFS.skydrive.SkyDriveAlbumSet;
import com.teltario.ephoto.cloud.CFS.skydrive.SkyDriveImage;
import com.teltario.ephoto.cloud.CFS.skydrive.SkyDriveSource;
import com.teltario.ephoto.cloud.SNS.facebook.FacebookAlbum;
import com.teltario.ephoto.cloud.SNS.facebook.FacebookAlbumSet;
import com.teltario.ephoto.cloud.SNS.facebook.FacebookImage;
import com.teltario.ephoto.cloud.SNS.facebook.FacebookSource;
import com.teltario.ephoto.cloud.SNS.flickr.FlickrAlbum;
import com.teltario.ephoto.cloud.SNS.flickr.FlickrAlbumSet;
import com.teltario.ephoto.cloud.SNS.flickr.FlickrImage;
import com.teltario.ephoto.cloud.SNS.flickr.FlickrSource;
import com.teltario.ephoto.cloud.SNS.picasa.PicasaAlbum;
import com.teltario.ephoto.cloud.SNS.picasa.PicasaAlbumSet;
import com.teltario.ephoto.cloud.SNS.picasa.PicasaImage;
import com.teltario.ephoto.cloud.SNS.picasa.PicasaSource;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaObject;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.MediaSource;
import com.teltario.ephoto.ui.AlbumLabelMaker;
import com.teltario.provider.SocialNetworkContract;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Every descriptor class below is a non-static inner class, so each factory instance builds its
 * own set of descriptor objects rather than sharing them across factories.
 */
public class CloudDataFactory {

    /**
     * Kept in its own field so getHomeCloudDataBase can hand back the same object that sits in
     * ALL_CLOUD_LIST. It must stay declared above ALL_CLOUD_LIST, because instance fields are
     * initialized in declaration order; below it, the array would capture null in this slot.
     */
    private CloudDataBase mHomeCloudDataBase = new HomeBoxCloudData();

    /**
     * Master list of every known service. A service missing from this array never reaches
     * mCloudDatas. Its order only decides ties after sorting, since entries whose display names
     * compare equal keep their relative position here.
     */
    private final CloudDataBase[] ALL_CLOUD_LIST = { new FacebookCloudData(), new PicasaCloudData(),
            new FlickrCloudData(), new AsusCloudData(), new DropBoxCloudData(), new SkyDriveCloudData(),
            new GoogleDriveCloudData(), new BaiduCloudData(), mHomeCloudDataBase,
            new AuCloudData() };

    /**
     * Holds only the descriptors that passed the availability check and were initialized, in
     * display-name order. getCloudData returns this very object, so a later refresh changes what
     * earlier callers hold.
     */
    private ArrayList<CloudDataBase> mCloudDatas = new ArrayList<CloudDataBase>();

    /**
     * Filtering, initialization and sorting all happen here, so the list is complete before any
     * getter runs. The context serves the availability checks, each source's initialize call and
     * the name lookups in the sort.
     */
    public CloudDataFactory(Context context) {
        init(context);
    }

    /**
     * Availability is tested before init, so an unsupported service never has its static source
     * initialized and keeps its sentinel fields (-1 or null). This method only appends and never
     * clears, which is why refreshCloudData clears first. Without that, every kept descriptor
     * would appear twice after a refresh.
     */
    private void init(Context context) {
        for (CloudDataBase cloudDataBase : ALL_CLOUD_LIST) {
            if (cloudDataBase.availabeInDevice(context)) {
                // The same descriptor objects are reused on every pass, so a refresh calls each
                // available source's initialize again and overwrites the fields with the same
                // values.
                cloudDataBase.init(context);
                mCloudDatas.add(cloudDataBase);
            }
        }

        // Sorting once after the loop sets the final order regardless of the order in which
        // entries were appended.
        sortCloudData(context);
    }

    /**
     * Re-runs the whole filter, so a service that became supported or unsupported since
     * construction is added or dropped. Example: four services available at construction and one
     * no longer supported leaves three entries after the refill, then sorted again.
     */
    public void refreshCloudData(Context context) {
        // Required because init appends to whatever the list already contains.
        mCloudDatas.clear();
        init(context);
    }

    /**
     * Orders mCloudDatas by the string each descriptor's getStringResId resolves to in the given
     * context, using String.compareTo. That comparison is case-sensitive and works on UTF-16 code
     * units. Example: for names "Dropbox" and "Flickr", 'D' (68) against 'F' (70) gives a negative
     * result, so Dropbox comes first. A name starting with a lowercase letter sorts after every
     * name that starts with an uppercase one. Being public, it can be rerun with another context,
     * which resolves the names again.
     */
    public void sortCloudData(final Context context) {
        Comparator<CloudDataBase> comp = new Comparator<CloudDataBase>() {
            @Override
            public int compare(CloudDataBase lhs, CloudDataBase rhs) {
                // getStringResId asserts a non-negative id, so only initialized descriptors may be
                // compared. init keeps this rule by sorting only entries it has already
                // initialized.
                String cloudNameL = context.getString(lhs.getStringResId());
                String cloudNameR = context.getString(rhs.getStringResId());
                return cloudNameL.compareTo(cloudNameR);
            }
        };

        // Collections.sort is stable, so descriptors whose names compare equal stay in their
        // ALL_CLOUD_LIST order.
        Collections.sort(mCloudDatas, comp);
    }

    /**
     * Returns the internal list itself, not a copy. Changing it changes the factory's state, and
     * refreshCloudData clears and refills this same object.
     */
    public ArrayList<CloudDataBase> getCloudData() {
        return mCloudDatas;
    }

    /**
     * Returns the HomeBox descriptor held in mHomeCloudDataBase, which is the same object placed
     * in ALL_CLOUD_LIST, whether or not it passed the availability filter. Only the null branch
     * builds and initializes a replacement, stores it for later calls and uses the context.
     */
    public CloudDataBase getHomeCloudDataBase(Context context) {
        if (mHomeCloudDataBase == null) {
            mHomeCloudDataBase = new HomeBoxCloudData();
            mHomeCloudDataBase.init(context);
        }

        return mHomeCloudDataBase;
    }

    // Picasa (2) and Google Drive (7) support multiple accounts
    public static boolean isCloudSupportMultiAccount(int cloudSource) {
        // Compared against the mSourceInt values set in init. Example: 7 from GoogleDriveCloudData
        // gives true, while 5 from FlickrCloudData or the -1 of an uninitialized descriptor gives
        // false. These same two sources are the ones whose canAddAccount checks skip login and
        // sync state.
        if (cloudSource == 2 || cloudSource == 7) {
            return true;
        }

        return false;
    }

    /**
     * Descriptor for the Facebook source, source number 1. Every per-image query forwards to a
     * static FacebookSource helper, and availability and account ids come from WebServiceStub with
     * that same number.
     */
    private class FacebookCloudData extends CloudDataBase {

        @Override
        public void init(Context context) {
            // The static source is initialized on each init call, so each refresh that keeps this
            // descriptor initializes it again.
            FacebookSource.initialize(context);
            mSourceString = CloudUtils.STR_FACEBOOK;
            // This value must match the literal passed to WebServiceStub in availabeInDevice and
            // getAccountUserId (1 here); getSourceInt asserts it is non-negative.
            mSourceInt = 1;
            mStringResId = R.string.facebook;
            // getTypeBit asserts this is above zero. All ten descriptors in ALL_CLOUD_LIST use
            // different type bits.
            mTypeBit = 9;
            // Facebook, Picasa and Flickr use this social-network media URI; the other descriptors
            // use CFSScheme.FILE_URI.
            mPhotoUri = SocialNetworkContract.Media.CONTENT_URI;
            // Each descriptor uses a different prefix, a slash followed by a lowercase name.
            mPathPrefix = "/facebook";
            mDrawerType = 4;
            // The number given to the little icon is reused for mDrawerIconResId, while
            // mAccountIconResId gets a separate number.
            mLittleIcon = new AlbumLabelMaker.LazyLoadedBitmap(2130837667);
            mAccountIconResId = 2130837687;
            mDrawerIconResId = 2130837667;
            // An empty string passes getStatusId's not-null check. HomeBoxCloudData is the only
            // descriptor that sets a non-empty value.
            mStatusId = "";

        }

        @Override
        public boolean isSameAlbum(MediaSet mediaset) {
            // instanceof is false for null, so a null set is never reported as this service's
            // album.
            return mediaset instanceof FacebookAlbum;
        }

        @Override
        public void onPackageAdded(Context context, String pkgName) {
            // Package-added, removed and changed events pass straight through to FacebookSource
            // with the package name unchanged.
            FacebookSource.onPackageAdded(context, pkgName);
        }

        @Override
        public void onPackageRemoved(Context context, String pkgName) {
            FacebookSource.onPackageRemoved(context, pkgName);
        }

        @Override
        public void onPackageChanged(Context context, String pkgName) {
            FacebookSource.onPackageChanged(context, pkgName);
        }

        @Override
        public boolean canAddAccount(Context context) {
            // True when the source is available and either no login is recorded or the account is
            // not syncable. Example: logged in but not syncable gives (false || true) &&
            // available, which is true when available. Logged in and syncable gives false whatever
            // the availability, because the && short-circuits on the false left side.
            return (!LogFunction.isLogined(mSourceString, null, context) || !LogFunction.isSyncable(
                    mSourceString, context, null)) && availabeInDevice(context);
        }

        @Override
        public boolean canAddAccountFromSetting(Context context) {
            // Stricter than canAddAccount: only the absence of a login counts here, so a logged-in
            // but unsyncable account gives false.
            return !LogFunction.isLogined(mSourceString, null, context) && availabeInDevice(context);
        }

        @Override
        public MediaSource getSource(EPhotoApp app) {
            // Builds a new FacebookSource on every call; the descriptor keeps no reference to it.
            return new FacebookSource(app);
        }

        @Override
        public MediaItem castImage(MediaObject item) {
            // A plain cast. A non-Facebook item throws ClassCastException, while null passes the
            // cast and comes back as null, so callers guard with isSameImage.
            return (FacebookImage)item;
        }

        @Override
        public boolean availabeInDevice(Context context) {
            // Tests the literal source number 1 rather than mSourceInt, so the check gives the
            // same answer before init, when the factory calls it on a still-uninitialized
            // descriptor.
            return WebServiceStub.isSourceSupport(1, context);
        }

        @Override
        public boolean isSameImage(MediaObject mediaitem) {
            return mediaitem instanceof FacebookImage;
        }

        @Override
        public MediaItem getFaceItem(Context context, MediaItem cover, int offset) {
            // The cover item and offset are handed on unchanged; selection of the returned item
            // happens in FacebookSource.
            return FacebookSource.getFaceItem(context, cover, offset);
        }

        @Override
        public int getImageSize(MediaObject image) {
            return FacebookSource.getImageSize(image);
        }

        @Override
        public int getRotation(MediaObject image) {
            return FacebookSource.getRotation(image);
        }

        @Override
        public long getDateTaken(MediaObject image) {
            return FacebookSource.getDateTaken(image);
        }

        @Override
        public long getCloudId(MediaObject image) {
            // The cloud id comes from the Facebook-specific getFacebookId rather than a generic
            // getId as in the storage descriptors.
            return FacebookSource.getFacebookId(image);
        }

        @Override
        public double getLatitude(MediaObject image) {
            return FacebookSource.getLatitude(image);
        }

        @Override
        public double getLongitude(MediaObject image) {
            return FacebookSource.getLongitude(image);
        }

        @Override
        public String getImageTitle(MediaObject image) {
            return FacebookSource.getImageTitle(image);
        }

        @Override
        public String getContentType(MediaObject image) {
            return FacebookSource.getContentType(image);
        }

        @Override
        public String getUserAccount(Context context, MediaObject image) {
            return FacebookSource.getUserAccount(context, image);
        }

        @Override
        public ParcelFileDescriptor openFile(Context context, MediaObject image, String type)
                throws FileNotFoundException {
            // Any FileNotFoundException from FacebookSource propagates to the caller unchanged.
            return FacebookSource.openFile(context, image, type);
        }

        @Override
        public String[] getAccountUserId(Context context) {
            // Uses the same literal 1 as availabeInDevice, keeping account lookups on the same
            // source number.
            return WebServiceStub.getAccountUserId(1, context);
        }

        @Override
        public boolean isSameAlbumSet(MediaSet mediaset) {
            // Checks the album-set class, which is separate from the single-album check in
            // isSameAlbum.
            return mediaset instanceof FacebookAlbumSet;
        }
    }

    /**
     * Descriptor for Picasa, source number 2, one of the two sources that
     * isCloudSupportMultiAccount accepts.
     */
    private class PicasaCloudData extends CloudDataBase {

        @Override
        public void init(Context context) {
            PicasaSource.initialize(context);
            mSourceString = CloudUtils.STR_PICASA;
            // Because isCloudSupportMultiAccount checks for 2, supportMultiAccount returns true
            // for this descriptor once init has run.
            mSourceInt = 2;
            mStringResId = R.string.googlepluspicasa;
            mTypeBit = 10;
            // Shares the social-network media URI with the Facebook and Flickr descriptors.
            mPhotoUri = SocialNetworkContract.Media.CONTENT_URI;
            mPathPrefix = "/picasa";
            mDrawerType = 2;
            mLittleIcon = new AlbumLabelMaker.LazyLoadedBitmap(2130837670);
            mAccountIconResId = 2130837690;
            mDrawerIconResId = 2130837670;
            mStatusId = "";
        }

        @Override
        public boolean isSameAlbum(MediaSet mediaset) {
            return mediaset instanceof PicasaAlbum;
        }

        @Override
        public void onPackageAdded(Context context, String pkgName) {
            PicasaSource.onPackageAdded(context, pkgName);
        }

        @Override
        public void onPackageRemoved(Context context, String pkgName) {
            PicasaSource.onPackageRemoved(context, pkgName);
        }

        @Override
        public void onPackageChanged(Context context, String pkgName) {
            PicasaSource.onPackageChanged(context, pkgName);
        }

        @Override
        public boolean canAddAccount(Context context) {
            // No login or sync state is consulted: availability alone allows another account,
            // matching this source's multi-account support.
            return availabeInDevice(context);
        }

        @Override
        public boolean canAddAccountFromSetting(Context context) {
            // Same rule as canAddAccount, so both add-account checks always agree for this
            // descriptor.
            return availabeInDevice(context);
        }

        @Override
        public MediaSource getSource(EPhotoApp app) {
            return new PicasaSource(app);
        }

        @Override
        public MediaItem castImage(MediaObject item) {
            // Throws ClassCastException for any item that is not a PicasaImage.
            return (PicasaImage)item;
        }

        @Override
        public boolean availabeInDevice(Context context) {
            return WebServiceStub.isSourceSupport(2, context);
        }

        @Override
        public boolean isSameImage(MediaObject mediaitem) {
            return mediaitem instanceof PicasaImage;
        }

        @Override
        public MediaItem getFaceItem(Context context, MediaItem cover, int offset) {
            return PicasaSource.getFaceItem(context, cover, offset);
        }

        @Override
        public int getImageSize(MediaObject image) {
            return PicasaSource.getImageSize(image);
        }

        @Override
        public int getRotation(MediaObject image) {
            return PicasaSource.getRotation(image);
        }

        @Override
        public long getDateTaken(MediaObject image) {
            return PicasaSource.getDateTaken(image);
        }

        @Override
        public long getCloudId(MediaObject image) {
            // Uses the Picasa-specific id lookup getPicasaId.
            return PicasaSource.getPicasaId(image);
        }

        @Override
        public double getLatitude(MediaObject image) {
            return PicasaSource.getLatitude(image);
        }

        @Override
        public double getLongitude(MediaObject image) {
            return PicasaSource.getLongitude(image);
        }

        @Override
        public String getImageTitle(MediaObject image) {
            return PicasaSource.getImageTitle(image);
        }

        @Override
        public String getContentType(MediaObject image) {
            return PicasaSource.getContentType(image);
        }

        @Override
        public String getUserAccount(Context context, MediaObject image) {
            return PicasaSource.getUserAccount(context, image);
        }

        @Override
        public String[] getAccountUserId(Context context) {
            // Source number 2, the same literal as availabeInDevice.
            return WebServiceStub.getAccountUserId(2, context);
        }

        @Override
        public ParcelFileDescriptor openFile(Context context, MediaObject image, String type)
                throws FileNotFoundException {
            // Opening is delegated entirely; the type string is passed through unchanged.
            return PicasaSource.openFile(context, image, type);
        }

        @Override
        public boolean isSameAlbumSet(MediaSet mediaset) {
            return mediaset instanceof PicasaAlbumSet;
        }

    }

    /**
     * Descriptor for Flickr, source number 5. It uses the social media URI and the login-gated
     * add-account checks.
     */
    private class FlickrCloudData extends CloudDataBase {

        @Override
        public void init(Context context) {
            FlickrSource.initialize(context);
            mSourceString = CloudUtils.STR_FLICKR;
            // Flickr is third in ALL_CLOUD_LIST but has source number 5: list position and source
            // numbers are independent.
            mSourceInt = 5;
            mStringResId = R.string.cloud_flickr;
            mTypeBit = 13;
            mPhotoUri = SocialNetworkContract.Media.CONTENT_URI;
            mPathPrefix = "/flickr";
            mDrawerType = 5;
            mLittleIcon = new AlbumLabelMaker.LazyLoadedBitmap(2130837668);
            mAccountIconResId = 2130837688;
            mDrawerIconResId = 2130837668;
            mStatusId = "";
        }

        @Override
        public void onPackageAdded(Context context, String pkgName) {
            FlickrSource.onPackageAdded(context, pkgName);
        }

        @Override
        public void onPackageRemoved(Context context, String pkgName) {
            FlickrSource.onPackageRemoved(context, pkgName);
        }

        @Override
        public void onPackageChanged(Context context, String pkgName) {
            FlickrSource.onPackageChanged(context, pkgName);
        }

        @Override
        public boolean isSameAlbum(MediaSet mediaset) {
            return mediaset instanceof FlickrAlbum;
        }

        @Override
        public boolean canAddAccount(Context context) {
            // Reads mSourceString, so the login and sync checks key on the CloudUtils.STR_FLICKR
            // value that init stored.
            return (!LogFunction.isLogined(mSourceString, null, context) || !LogFunction.isSyncable(
                    mSourceString, context, null)) && availabeInDevice(context);
        }

        @Override
        public boolean canAddAccountFromSetting(Context context) {
            // False for any recorded login, even one that is not syncable.
            return !LogFunction.isLogined(mSourceString, null, context) && availabeInDevice(context);
        }

        @Override
        public boolean availabeInDevice(Context context) {
            // Literal 5, matching mSourceInt and getAccountUserId.
            return WebServiceStub.isSourceSupport(5, context);
        }

        @Override
        public MediaSource getSource(EPhotoApp app) {
            return new FlickrSource(app);
        }

        @Override
        public MediaItem castImage(MediaObject item) {
            // Non-Flickr items throw ClassCastException; null is returned as null.
            return (FlickrImage)item;
        }

        @Override
        public boolean isSameImage(MediaObject mediaitem) {
            return mediaitem instanceof FlickrImage;
        }

        @Override
        public MediaItem getFaceItem(Context context, MediaItem cover, int offset) {
            return FlickrSource.getFaceItem(context, cover, offset);
        }

        @Override
        public int getImageSize(MediaObject image) {
            return FlickrSource.getImageSize(image);
        }

        @Override
        public int getRotation(MediaObject image) {
            return FlickrSource.getRotation(image);
        }

        @Override
        public long getDateTaken(MediaObject image) {
            return FlickrSource.getDateTaken(image);
        }

        @Override
        public long getCloudId(MediaObject image) {
            // Uses the Flickr-specific getFlickrId.
            return FlickrSource.getFlickrId(image);
        }

        @Override
        public double getLatitude(MediaObject image) {
            return FlickrSource.getLatitude(image);
        }

        @Override
        public double getLongitude(MediaObject image) {
            return FlickrSource.getLongitude(image);
        }

        @Override
        public String getImageTitle(MediaObject image) {
            return FlickrSource.getImageTitle(image);
        }

        @Override
        public String getContentType(MediaObject image) {
            return FlickrSource.getContentType(image);
        }

        @Override
        public String getUserAccount(Context context, MediaObject image) {
            return FlickrSource.getUserAccount(context, image);
        }

        @Override
        public String[] getAccountUserId(Context context) {
            // Source number 5 again, so accounts and availability refer to the same source.
            return WebServiceStub.getAccountUserId(5, context);
        }

        @Override
        public ParcelFileDescriptor openFile(Context context, MediaObject image, String type)
                throws FileNotFoundException {
            return FlickrSource.openFile(context, image, type);
        }

        @Override
        public boolean isSameAlbumSet(MediaSet mediaset) {
            return mediaset instanceof FlickrAlbumSet;
        }

    }

    /**
     * Descriptor for the Asus web storage source, source number 0. It uses CFSScheme.FILE_URI and
     * the generic getId lookup for the cloud id, as do DropBox, SkyDrive, Google Drive, Baidu,
     * HomeBox and AuCloud.
     */
    private class AsusCloudData extends CloudDataBase {

        @Override
        public void init(Context context) {
            AsusSource.initialize(context);
            mSourceString = CloudUtils.STR_ASUS_WEB;
            // Zero is valid: getSourceInt only asserts a non-negative value, unlike getTypeBit and
            // getDrawerType, which require a value above zero.
            mSourceInt = 0;
            mStringResId = R.string.asus_webstorage;
            // Type bit 8 is the smallest set by any descriptor, so it clears getTypeBit's
            // above-zero assert.
            mTypeBit = 8;
            // File-scheme URI shared by all storage-style descriptors.
            mPhotoUri = CFSScheme.FILE_URI;
            mPathPrefix = "/asus";
            mDrawerType = 6;
            mLittleIcon = new AlbumLabelMaker.LazyLoadedBitmap(2130837663);
            mAccountIconResId = 2130837683;
            mDrawerIconResId = 2130837663;
            mStatusId = "";
        }

        @Override
        public boolean isSameAlbum(MediaSet mediaset) {
            return mediaset instanceof AsusAlbum;
        }

        @Override
        public void onPackageAdded(Context context, String pkgName) {
            AsusSource.onPackageAdded(context, pkgName);
        }

        @Override
        public void onPackageRemoved(Context context, String pkgName) {
            AsusSource.onPackageRemoved(context, pkgName);
        }

        @Override
        public void onPackageChanged(Context context, String pkgName) {
            AsusSource.onPackageChanged(context, pkgName);
        }

        @Override
        public boolean canAddAccount(Context context) {
            // Same login and sync rule as Facebook, keyed on CloudUtils.STR_ASUS_WEB.
            return (!LogFunction.isLogined(mSourceString, null, context) || !LogFunction.isSyncable(
                    mSourceString, context, null)) && availabeInDevice(context);
        }

        @Override
        public boolean canAddAccountFromSetting(Context context) {
            return !LogFunction.isLogined(mSourceString, null, context) && availabeInDevice(context);
        }

        @Override
        public MediaSource getSource(EPhotoApp app) {
            return new AsusSource(app);
        }

        @Override
        public MediaItem castImage(MediaObject item) {
            // Throws ClassCastException for any item that is not an AsusImage.
            return (AsusImage)item;
        }

        @Override
        public boolean availabeInDevice(Context context) {
            // Literal 0, the same as mSourceInt.
            return WebServiceStub.isSourceSupport(0, context);
        }

        @Override
        public boolean isSameImage(MediaObject mediaitem) {
            return mediaitem instanceof AsusImage;
        }

        @Override
        public MediaItem getFaceItem(Context context, MediaItem cover, int offset) {
            return AsusSource.getFaceItem(context, cover, offset);
        }

        @Override
        public int getImageSize(MediaObject image) {
            return AsusSource.getImageSize(image);
        }

        @Override
        public int getRotation(MediaObject image) {
            return AsusSource.getRotation(image);
        }

        @Override
        public long getDateTaken(MediaObject image) {
            return AsusSource.getDateTaken(image);
        }

        @Override
        public long getCloudId(MediaObject image) {
            // Generic getId, unlike the service-named lookups of the social sources.
            return AsusSource.getId(image);
        }

        @Override
        public double getLatitude(MediaObject image) {
            return AsusSource.getLatitude(image);
        }

        @Override
        public double getLongitude(MediaObject image) {
            return AsusSource.getLongitude(image);
        }

        @Override
        public String getImageTitle(MediaObject image) {
            return AsusSource.getImageTitle(image);
        }

        @Override
        public String getContentType(MediaObject image) {
            return AsusSource.getContentType(image);
        }

        @Override
        public String getUserAccount(Context context, MediaObject image) {
            return AsusSource.getUserAccount(context, image);
        }

        @Override
        public String[] getAccountUserId(Context context) {
            // Source number 0, matching availabeInDevice.
            return WebServiceStub.getAccountUserId(0, context);
        }

        @Override
        public ParcelFileDescriptor openFile(Context context, MediaObject image, String type)
                throws FileNotFoundException {
            return AsusSource.openFile(context, image, type);
        }

        @Override
        public boolean isSameAlbumSet(MediaSet mediaset) {
            return mediaset instanceof AsusAlbumSet;
        }

    }

    /**
     * Descriptor for Dropbox, source number 3, a storage-style source with login-gated account
     * checks.
     */
    private class DropBoxCloudData extends CloudDataBase {

        @Override
        public void init(Context context) {
            DropBoxSource.initialize(context);
            mSourceString = CloudUtils.STR_DROPBOX;
            // 3 must stay in step with the literals in availabeInDevice and getAccountUserId.
            mSourceInt = 3;
            mStringResId = R.string.dropbox;
            mTypeBit = 11;
            mPhotoUri = CFSScheme.FILE_URI;
            mPathPrefix = "/dropbox";
            // getDrawerType asserts above zero; 7 passes.
            mDrawerType = 7;
            mLittleIcon = new AlbumLabelMaker.LazyLoadedBitmap(2130837666);
            mAccountIconResId = 2130837686;
            mDrawerIconResId = 2130837666;
            mStatusId = "";
        }

        @Override
        public boolean isSameAlbum(MediaSet mediaset) {
            return mediaset instanceof DropBoxAlbum;
        }


        @Override
        public void onPackageAdded(Context context, String pkgName) {
            DropBoxSource.onPackageAdded(context, pkgName);
        }

        @Override
        public void onPackageRemoved(Context context, String pkgName) {
            DropBoxSource.onPackageRemoved(context, pkgName);
        }

        @Override
        public void onPackageChanged(Context context, String pkgName) {
            DropBoxSource.onPackageChanged(context, pkgName);
        }

        @Override
        public boolean canAddAccount(Context context) {
            // True if available and either not logged in or not syncable under
            // CloudUtils.STR_DROPBOX.
            return (!LogFunction.isLogined(mSourceString, null, context) || !LogFunction.isSyncable(
                    mSourceString, context, null)) && availabeInDevice(context);
        }

        @Override
        public boolean canAddAccountFromSetting(Context context) {
            return !LogFunction.isLogined(mSourceString, null, context) && availabeInDevice(context);
        }

        @Override
        public MediaSource getSource(EPhotoApp app) {
            return new DropBoxSource(app);
        }

        @Override
        public MediaItem castImage(MediaObject item) {
            // Throws ClassCastException for any item that is not a DropBoxImage.
            return (DropBoxImage)item;
        }

        @Override
        public boolean availabeInDevice(Context context) {
            // Literal 3, unaffected by whether init has run.
            return WebServiceStub.isSourceSupport(3, context);
        }

        @Override
        public boolean isSameImage(MediaObject mediaitem) {
            return mediaitem instanceof DropBoxImage;
        }

        @Override
        public MediaItem getFaceItem(Context context, MediaItem cover, int offset) {
            return DropBoxSource.getFaceItem(context, cover, offset);
        }

        @Override
        public int getImageSize(MediaObject image) {
            return DropBoxSource.getImageSize(image);
        }

        @Override
        public int getRotation(MediaObject image) {
            return DropBoxSource.getRotation(image);
        }

        @Override
        public long getDateTaken(MediaObject image) {
            return DropBoxSource.getDateTaken(image);
        }

        @Override
        public long getCloudId(MediaObject image) {
            // Generic id lookup through DropBoxSource.getId.
            return DropBoxSource.getId(image);
        }

        @Override
        public double getLatitude(MediaObject image) {
            return DropBoxSource.getLatitude(image);
        }

        @Override
        public double getLongitude(MediaObject image) {
            return DropBoxSource.getLongitude(image);
        }

        @Override
        public String getImageTitle(MediaObject image) {
            return DropBoxSource.getImageTitle(image);
        }

        @Override
        public String getContentType(MediaObject image) {
            return DropBoxSource.getContentType(image);
        }

        @Override
        public String getUserAccount(Context context, MediaObject image) {
            return DropBoxSource.getUserAccount(context, image);
        }

        @Override
        public ParcelFileDescriptor openFile(Context context, MediaObject image, String type)
                throws FileNotFoundException {
            return DropBoxSource.openFile(context, image, type);
        }

        @Override
        public String[] getAccountUserId(Context context) {
            // Source number 3.
            return WebServiceStub.getAccountUserId(3, context);
        }

        @Override
        public boolean isSameAlbumSet(MediaSet mediaset) {
            return mediaset instanceof DropBoxAlbumSet;
        }

    }

    /**
     * Descriptor for SkyDrive, source number 4, a storage-style source with login-gated account
     * checks.
     */
    private class SkyDriveCloudData extends CloudDataBase {

        @Override
        public void init(Context context) {
            SkyDriveSource.initialize(context);
            mSourceString = CloudUtils.STR_SKYDRIVE;
            // 4 must match the WebServiceStub literals below.
            mSourceInt = 4;
            mStringResId = R.string.skydrive;
            mTypeBit = 12;
            mPhotoUri = CFSScheme.FILE_URI;
            mPathPrefix = "/skydrive";
            mDrawerType = 8;
            mLittleIcon = new AlbumLabelMaker.LazyLoadedBitmap(2130837671);
            mAccountIconResId = 2130837691;
            mDrawerIconResId = 2130837671;
            mStatusId = "";
        }

        @Override
        public boolean isSameAlbum(MediaSet mediaset) {
            return mediaset instanceof SkyDriveAlbum;
        }


        @Override
        public void onPackageAdded(Context context, String pkgName) {
            SkyDriveSource.onPackageAdded(context, pkgName);
        }

        @Override
        public void onPackageRemoved(Context context, String pkgName) {
            SkyDriveSource.onPackageRemoved(context, pkgName);
        }

        @Override
        public void onPackageChanged(Context context, String pkgName) {
            SkyDriveSource.onPackageChanged(context, pkgName);
        }

        @Override
        public boolean canAddAccount(Context context) {
            // Same login and sync rule, keyed on CloudUtils.STR_SKYDRIVE.
            return (!LogFunction.isLogined(mSourceString, null, context) || !LogFunction.isSyncable(
                    mSourceString, context, null)) && availabeInDevice(context);
        }

        @Override
        public boolean canAddAccountFromSetting(Context context) {
            return !LogFunction.isLogined(mSourceString, null, context) && availabeInDevice(context);
        }

        @Override
        public MediaSource getSource(EPhotoApp app) {
            return new SkyDriveSource(app);
        }

        @Override
        public MediaItem castImage(MediaObject item) {
            // Throws ClassCastException for any item that is not a SkyDriveImage.
            return (SkyDriveImage)item;
        }

        @Override
        public boolean availabeInDevice(Context context) {
            // Literal 4.
            return WebServiceStub.isSourceSupport(4, context);
        }

        @Override
        public boolean isSameImage(MediaObject mediaitem) {
            return mediaitem instanceof SkyDriveImage;
        }

        @Override
        public MediaItem getFaceItem(Context context, MediaItem cover, int offset) {
            return SkyDriveSource.getFaceItem(context, cover, offset);
        }

        @Override
        public int getImageSize(MediaObject image) {
            return SkyDriveSource.getImageSize(image);
        }

        @Override
        public int getRotation(MediaObject image) {
            return SkyDriveSource.getRotation(image);
        }

        @Override
        public long getDateTaken(MediaObject image) {
            return SkyDriveSource.getDateTaken(image);
        }

        @Override
        public long getCloudId(MediaObject image) {
            // Generic id lookup through SkyDriveSource.getId.
            return SkyDriveSource.getId(image);
        }

        @Override
        public double getLatitude(MediaObject image) {
            return SkyDriveSource.getLatitude(image);
        }

        @Override
        public double getLongitude(MediaObject image) {
            return SkyDriveSource.getLongitude(image);
        }

        @Override
        public String getImageTitle(MediaObject image) {
            return SkyDriveSource.getImageTitle(image);
        }

        @Override
        public String getContentType(MediaObject image) {
            return SkyDriveSource.getContentType(image);
        }

        @Override
        public String getUserAccount(Context context, MediaObject image) {
            return SkyDriveSource.getUserAccount(context, image);
        }

        @Override
        public ParcelFileDescriptor openFile(Context context, MediaObject image, String type)
                throws FileNotFoundException {
            return SkyDriveSource.openFile(context, image, type);
        }

        @Override
        public String[] getAccountUserId(Context context) {
            // Source number 4.
            return WebServiceStub.getAccountUserId(4, context);
        }

        @Override
        public boolean isSameAlbumSet(MediaSet mediaset) {
            return mediaset instanceof SkyDriveAlbumSet;
        }

    }

    /**
     * Descriptor for Google Drive, source number 7. It is the other multi-account source, so its
     * add-account checks depend only on availability.
     */
    private class GoogleDriveCloudData extends CloudDataBase {

        @Override
        public void init(Context context) {
            GoogleDriveSource.initialize(context);
            mSourceString = CloudUtils.STR_GOOGLEDRIVE;
            // 7 makes supportMultiAccount return true here, just as 2 does for Picasa.
            mSourceInt = 7;
            mStringResId = R.string.cloud_google_drive;
            mTypeBit = 15;
            mPhotoUri = CFSScheme.FILE_URI;
            mPathPrefix = "/googledrive";
            // Drawer type 10 lies between HomeBox's 9 and Baidu's 14; only positivity is asserted.
            mDrawerType = 10;
            mLittleIcon = new AlbumLabelMaker.LazyLoadedBitmap(2130837669);
            mAccountIconResId = 2130837689;
            mDrawerIconResId = 2130837669;
            mStatusId = "";
        }

        @Override
        public boolean isSameAlbum(MediaSet mediaset) {
            return mediaset instanceof GoogleDriveAlbum;
        }

        @Override
        public void onPackageAdded(Context context, String pkgName) {
            GoogleDriveSource.onPackageAdded(context, pkgName);
        }

        @Override
        public void onPackageRemoved(Context context, String pkgName) {
            GoogleDriveSource.onPackageRemoved(context, pkgName);
        }

        @Override
        public void onPackageChanged(Context context, String pkgName) {
            GoogleDriveSource.onPackageChanged(context, pkgName);
        }

        @Override
        public boolean canAddAccount(Context context) {
            // Availability alone, like Picasa: an existing login never blocks adding another
            // account.
            return availabeInDevice(context);
        }

        @Override
        public boolean canAddAccountFromSetting(Context context) {
            // Identical to canAddAccount for this descriptor.
            return availabeInDevice(context);
        }

        @Override
        public MediaSource getSource(EPhotoApp app) {
            return new GoogleDriveSource(app);
        }

        @Override
        public MediaItem castImage(MediaObject item) {
            // Throws ClassCastException for any item that is not a GoogleDriveImage.
            return (GoogleDriveImage)item;
        }

        @Override
        public boolean availabeInDevice(Context context) {
            // Literal 7.
            return WebServiceStub.isSourceSupport(7, context);
        }

        @Override
        public boolean isSameImage(MediaObject mediaitem) {
            return mediaitem instanceof GoogleDriveImage;
        }

        @Override
        public MediaItem getFaceItem(Context context, MediaItem cover, int offset) {
            return GoogleDriveSource.getFaceItem(context, cover, offset);
        }

        @Override
        public int getImageSize(MediaObject image) {
            return GoogleDriveSource.getImageSize(image);
        }

        @Override
        public int getRotation(MediaObject image) {
            return GoogleDriveSource.getRotation(image);
        }

        @Override
        public long getDateTaken(MediaObject image) {
            return GoogleDriveSource.getDateTaken(image);
        }

        @Override
        public long getCloudId(MediaObject image) {
            // Generic id lookup through GoogleDriveSource.getId.
            return GoogleDriveSource.getId(image);
        }

        @Override
        public double getLatitude(MediaObject image) {
            return GoogleDriveSource.getLatitude(image);
        }

        @Override
        public double getLongitude(MediaObject image) {
            return GoogleDriveSource.getLongitude(image);
        }

        @Override
        public String getImageTitle(MediaObject image) {
            return GoogleDriveSource.getImageTitle(image);
        }

        @Override
        public String getContentType(MediaObject image) {
            return GoogleDriveSource.getContentType(image);
        }

        @Override
        public String getUserAccount(Context context, MediaObject image) {
            return GoogleDriveSource.getUserAccount(context, image);
        }

        @Override
        public ParcelFileDescriptor openFile(Context context, MediaObject image, String type)
                throws FileNotFoundException {
            return GoogleDriveSource.openFile(context, image, type);
        }

        @Override
        public String[] getAccountUserId(Context context) {
            // Source number 7.
            return WebServiceStub.getAccountUserId(7, context);
        }

        @Override
        public boolean isSameAlbumSet(MediaSet mediaset) {
            return mediaset instanceof GoogleDriveAlbumSet;
        }
    }

    /**
     * Descriptor for Baidu, source number 8, a storage-style source with login-gated account
     * checks.
     */
    private class BaiduCloudData extends CloudDataBase {

        @Override
        public void init(Context context) {
            BaiduSource.initialize(context);
            mSourceString = CloudUtils.STR_BAIDU;
            mSourceInt = 8;
            mStringResId = R.string.cloud_baidu;
            // Type bit 20 breaks the run 8 to 15 used by the earlier descriptors. The getters
            // require only positivity, not consecutive values.
            mTypeBit = 20;
            mPhotoUri = CFSScheme.FILE_URI;
            mPathPrefix = "/baidu";
            // Drawer type 14, also outside the earlier 2 to 10 run.
            mDrawerType = 14;
            mLittleIcon = new AlbumLabelMaker.LazyLoadedBitmap(2130837665);
            mAccountIconResId = 2130837685;
            mDrawerIconResId = 2130837665;
            mStatusId = "";
        }

        @Override
        public boolean isSameAlbum(MediaSet mediaset) {
            return mediaset instanceof BaiduAlbum;
        }

        @Override
        public void onPackageAdded(Context context, String pkgName) {
            BaiduSource.onPackageAdded(context, pkgName);
        }

        @Override
        public void onPackageRemoved(Context context, String pkgName) {
            BaiduSource.onPackageRemoved(context, pkgName);
        }

        @Override
        public void onPackageChanged(Context context, String pkgName) {
            BaiduSource.onPackageChanged(context, pkgName);
        }

        @Override
        public boolean canAddAccount(Context context) {
            // Same login and sync rule, keyed on CloudUtils.STR_BAIDU.
            return (!LogFunction.isLogined(mSourceString, null, context) || !LogFunction.isSyncable(
                    mSourceString, context, null)) && availabeInDevice(context);
        }

        @Override
        public boolean canAddAccountFromSetting(Context context) {
            return !LogFunction.isLogined(mSourceString, null, context) && availabeInDevice(context);
        }

        @Override
        public MediaSource getSource(EPhotoApp app) {
            return new BaiduSource(app);
        }

        @Override
        public MediaItem castImage(MediaObject item) {
            // Throws ClassCastException for any item that is not a BaiduImage.
            return (BaiduImage)item;
        }

        @Override
        public boolean availabeInDevice(Context context) {
            // Literal 8.
            return WebServiceStub.isSourceSupport(8, context);
        }

        @Override
        public boolean isSameImage(MediaObject mediaitem) {
            return mediaitem instanceof BaiduImage;
        }

        @Override
        public MediaItem getFaceItem(Context context, MediaItem cover, int offset) {
            return BaiduSource.getFaceItem(context, cover, offset);
        }

        @Override
        public int getImageSize(MediaObject image) {
            return BaiduSource.getImageSize(image);
        }

        @Override
        public int getRotation(MediaObject image) {
            return BaiduSource.getRotation(image);
        }

        @Override
        public long getDateTaken(MediaObject image) {
            return BaiduSource.getDateTaken(image);
        }

        @Override
        public long getCloudId(MediaObject image) {
            // Generic id lookup through BaiduSource.getId.
            return BaiduSource.getId(image);
        }

        @Override
        public double getLatitude(MediaObject image) {
            return BaiduSource.getLatitude(image);
        }

        @Override
        public double getLongitude(MediaObject image) {
            return BaiduSource.getLongitude(image);
        }

        @Override
        public String getImageTitle(MediaObject image) {
            return BaiduSource.getImageTitle(image);
        }

        @Override
        public String getContentType(MediaObject image) {
            return BaiduSource.getContentType(image);
        }

        @Override
        public String getUserAccount(Context context, MediaObject image) {
            return BaiduSource.getUserAccount(context, image);
        }

        @Override
        public ParcelFileDescriptor openFile(Context context, MediaObject image, String type)
                throws FileNotFoundException {
            return BaiduSource.openFile(context, image, type);
        }

        @Override
        public String[] getAccountUserId(Context context) {
            // Source number 8.
            return WebServiceStub.getAccountUserId(8, context);
        }

        @Override
        public boolean isSameAlbumSet(MediaSet mediaset) {
            return mediaset instanceof BaiduAlbumSet;
        }
    }

    /**
     * Descriptor for HomeBox, source number 6. One instance is shared between mHomeCloudDataBase
     * and ALL_CLOUD_LIST, and it is the only descriptor with a non-empty status id.
     */
    private class HomeBoxCloudData extends CloudDataBase {

        @Override
        public void init(Context context) {
            HomeBoxSource.initialize(context);
            // isHomeBoxCloud compares mSourceString with this same constant, so it is true only
            // for this descriptor after init.
            mSourceString = CloudUtils.STR_HOMEBOX;
            mSourceInt = 6;
            mStringResId = R.string.home_cloud_name;
            mTypeBit = 14;
            mPhotoUri = CFSScheme.FILE_URI;
            mPathPrefix = "/homebox";
            mDrawerType = 9;
            mLittleIcon = new AlbumLabelMaker.LazyLoadedBitmap(2130837662);
            mAccountIconResId = 2130837682;
            mDrawerIconResId = 2130837662;
            // String.valueOf turns the number into its decimal digit string, so getStatusId
            // returns digits rather than an empty string.
            mStatusId = String.valueOf(2130837696);
        }

        @Override
        public boolean isSameAlbum(MediaSet mediaset) {
            return mediaset instanceof HomeBoxAlbum;
        }

        @Override
        public void onPackageAdded(Context context, String pkgName) {
            HomeBoxSource.onPackageAdded(context, pkgName);
        }

        @Override
        public void onPackageRemoved(Context context, String pkgName) {
            HomeBoxSource.onPackageRemoved(context, pkgName);
        }

        @Override
        public void onPackageChanged(Context context, String pkgName) {
            HomeBoxSource.onPackageChanged(context, pkgName);
        }

        @Override
        public boolean canAddAccount(Context context) {
            // Same login and sync rule, keyed on CloudUtils.STR_HOMEBOX.
            return (!LogFunction.isLogined(mSourceString, null, context) || !LogFunction.isSyncable(
                    mSourceString, context, null)) && availabeInDevice(context);
        }

        @Override
        public boolean canAddAccountFromSetting(Context context) {
            return !LogFunction.isLogined(mSourceString, null, context) && availabeInDevice(context);
        }

        @Override
        public MediaSource getSource(EPhotoApp app) {
            return new HomeBoxSource(app);
        }

        @Override
        public MediaItem castImage(MediaObject item) {
            // Throws ClassCastException for any item that is not a HomeBoxImage.
            return (HomeBoxImage)item;
        }

        @Override
        public boolean availabeInDevice(Context context) {
            // Literal 6, so the factory's availability filter can reject this shared instance even
            // though getHomeCloudDataBase still returns it.
            return WebServiceStub.isSourceSupport(6, context);
        }

        @Override
        public boolean isSameImage(MediaObject mediaitem) {
            return mediaitem instanceof HomeBoxImage;
        }

        @Override
        public MediaItem getFaceItem(Context context, MediaItem cover, int offset) {
            return HomeBoxSource.getFaceItem(context, cover, offset);
        }

        @Override
        public int getImageSize(MediaObject image) {
            return HomeBoxSource.getImageSize(image);
        }

        @Override
        public int getRotation(MediaObject image) {
            return HomeBoxSource.getRotation(image);
        }

        @Override
        public long getDateTaken(MediaObject image) {
            return HomeBoxSource.getDateTaken(image);
        }

        @Override
        public long getCloudId(MediaObject image) {
            // Generic id lookup through HomeBoxSource.getId.
            return HomeBoxSource.getId(image);
        }

        @Override
        public double getLatitude(MediaObject image) {
            return HomeBoxSource.getLatitude(image);
        }

        @Override
        public double getLongitude(MediaObject image) {
            return HomeBoxSource.getLongitude(image);
        }

        @Override
        public String getImageTitle(MediaObject image) {
            return HomeBoxSource.getImageTitle(image);
        }

        @Override
        public String getContentType(MediaObject image) {
            return HomeBoxSource.getContentType(image);
        }

        @Override
        public String getUserAccount(Context context, MediaObject image) {
            return HomeBoxSource.getUserAccount(context, image);
        }

        @Override
        public ParcelFileDescriptor openFile(Context context, MediaObject image, String type)
                throws FileNotFoundException {
            return HomeBoxSource.openFile(context, image, type);
        }

        @Override
        public String[] getAccountUserId(Context context) {
            // Source number 6.
            return WebServiceStub.getAccountUserId(6, context);
        }

        @Override
        public boolean isSameAlbumSet(MediaSet mediaset) {
            return mediaset instanceof HomeBoxAlbumSet;
        }
    }

    /**
     * Descriptor for the AuCloud source, source number 9, last in ALL_CLOUD_LIST. It has the
     * highest type bit (21) and drawer type (15) of any descriptor.
     */
    private class AuCloudData extends CloudDataBase {

        @Override
        public void init(Context context) {
            AuCloudSource.initialize(context);
            mSourceString = CloudUtils.STR_AUCLOUD;
            // 9 must match the literals in availabeInDevice and getAccountUserId.
            mSourceInt = 9;
            mStringResId = R.string.cloud_ausync;
            mTypeBit = 21;
            mPhotoUri = CFSScheme.FILE_URI;
            mPathPrefix = "/aucloud";
            mDrawerType = 15;
            mLittleIcon = new AlbumLabelMaker.LazyLoadedBitmap(2130837664);
            mAccountIconResId = 2130837684;
            mDrawerIconResId = 2130837664;
            mStatusId = "";
        }

        @Override
        public boolean isSameAlbum(MediaSet mediaset) {
            return mediaset instanceof AuCloudAlbum;
        }

        @Override
        public void onPackageAdded(Context context, String pkgName) {
            AuCloudSource.onPackageAdded(context, pkgName);
        }

        @Override
        public void onPackageRemoved(Context context, String pkgName) {
            AuCloudSource.onPackageRemoved(context, pkgName);
        }

        @Override
        public void onPackageChanged(Context context, String pkgName) {
            AuCloudSource.onPackageChanged(context, pkgName);
        }

        @Override
        public boolean canAddAccount(Context context) {
            // Same login and sync rule, keyed on CloudUtils.STR_AUCLOUD.
            return (!LogFunction.isLogined(mSourceString, null, context) || !LogFunction.isSyncable(
                    mSourceString, context, null)) && availabeInDevice(context);
        }

        @Override
        public boolean canAddAccountFromSetting(Context context) {
            return !LogFunction.isLogined(mSourceString, null, context) && availabeInDevice(context);
        }

        @Override
        public MediaSource getSource(EPhotoApp app) {
            return new AuCloudSource(app);
        }

        @Override
        public MediaItem castImage(MediaObject item) {
            // Throws ClassCastException for any item that is not an AuCloudImage.
            return (AuCloudImage)item;
        }

        @Override
        public boolean availabeInDevice(Context context) {
            // Literal 9.
            return WebServiceStub.isSourceSupport(9, context);
        }

        @Override
        public boolean isSameImage(MediaObject mediaitem) {
            return mediaitem instanceof AuCloudImage;
        }

        @Override
        public MediaItem getFaceItem(Context context, MediaItem cover, int offset) {
            return AuCloudSource.getFaceItem(context, cover, offset);
        }

        @Override
        public int getImageSize(MediaObject image) {
            return AuCloudSource.getImageSize(image);
        }

        @Override
        public int getRotation(MediaObject image) {
            return AuCloudSource.getRotation(image);
        }

        @Override
        public long getDateTaken(MediaObject image) {
            return AuCloudSource.getDateTaken(image);
        }

        @Override
        public long getCloudId(MediaObject image) {
            // Generic id lookup through AuCloudSource.getId.
            return AuCloudSource.getId(image);
        }

        @Override
        public double getLatitude(MediaObject image) {
            return AuCloudSource.getLatitude(image);
        }

        @Override
        public double getLongitude(MediaObject image) {
            return AuCloudSource.getLongitude(image);
        }

        @Override
        public String getImageTitle(MediaObject image) {
            return AuCloudSource.getImageTitle(image);
        }

        @Override
        public String getContentType(MediaObject image) {
            return AuCloudSource.getContentType(image);
        }

        @Override
        public String getUserAccount(Context context, MediaObject image) {
            return AuCloudSource.getUserAccount(context, image);
        }

        @Override
        public ParcelFileDescriptor openFile(Context context, MediaObject image, String type)
                throws FileNotFoundException {
            return AuCloudSource.openFile(context, image, type);
        }

        @Override
        public String[] getAccountUserId(Context context) {
            // Source number 9.
            return WebServiceStub.getAccountUserId(9, context);
        }

        @Override
        public boolean isSameAlbumSet(MediaSet mediaset) {
            return mediaset instanceof AuCloudAlbumSet;
        }
    }

    /**
     * Common shape of a service descriptor. The protected fields start at sentinels (-1 or null)
     * and are filled by init, and the final getters below reject sentinels through assertions or
     * not-null checks. It is public and abstract but non-static, so every instance belongs to an
     * enclosing CloudDataFactory.
     */
    public abstract class CloudDataBase {
        /**
         * Service key; isHomeBoxCloud compares it and subclasses pass it to LogFunction.
         */
        protected String mSourceString = null;
        /**
         * -1 means not set. getSourceInt rejects it, and supportMultiAccount returns false for it.
         */
        protected int mSourceInt = -1;
        /**
         * -1 means not set; sortCloudData reaches this through getStringResId, which asserts it is
         * non-negative.
         */
        protected int mStringResId = -1;
        /**
         * -1 means not set; getTypeBit demands a value above zero.
         */
        protected int mTypeBit = -1;
        protected Uri mPhotoUri = null;
        protected String mPathPrefix = null;
        /**
         * -1 means not set; getDrawerType demands a value above zero.
         */
        protected int mDrawerType = -1;
        protected AlbumLabelMaker.LazyLoadedBitmap mLittleIcon = null;
        protected int mAccountIconResId = -1;
        protected int mDrawerIconResId = -1;
        /**
         * null means not set; getStatusId's not-null check accepts the empty string the subclasses
         * use.
         */
        protected String mStatusId = null;

        /**
         * Must set every protected field; any field left at its sentinel makes the matching getter
         * fail its check.
         */
        public abstract void init(Context context);

        public abstract boolean isSameAlbum(MediaSet mediaset);

        public abstract void onPackageAdded(Context context, String pkgName);

        public abstract void onPackageRemoved(Context context, String pkgName);

        public abstract void onPackageChanged(Context context, String pkgName);

        /**
         * Subclasses fill both add-account checks in one of two ways. The multi-account sources
         * gate both on availability alone; the others also test login and sync state.
         */
        public abstract boolean canAddAccount(Context context);

        public abstract boolean canAddAccountFromSetting(Context context);

        /**
         * Implementations return a new source object per call, built from the app.
         */
        public abstract MediaSource getSource(EPhotoApp app);

        /**
         * Implementations are unchecked casts to the service's image class, paired with
         * isSameImage for the type test.
         */
        public abstract MediaItem castImage(MediaObject item);

        /**
         * The factory's init calls this before init, so it must work on an uninitialized
         * descriptor. Every subclass meets this by passing a literal number to WebServiceStub
         * instead of reading mSourceInt.
         */
        public abstract boolean availabeInDevice(Context context);

        public abstract boolean isSameImage(MediaObject mediaitem);

        /**
         * Implementations forward cover and offset unchanged to the source's static getFaceItem.
         */
        public abstract MediaItem getFaceItem(Context context, MediaItem cover, int offset);

        public abstract int getImageSize(MediaObject image);

        public abstract int getRotation(MediaObject image);

        public abstract long getDateTaken(MediaObject image);

        /**
         * Subclasses map this to either a service-named id lookup or a generic getId.
         */
        public abstract long getCloudId(MediaObject image);

        public abstract double getLatitude(MediaObject image);

        public abstract double getLongitude(MediaObject image);

        public abstract String getImageTitle(MediaObject image);

        public abstract String getContentType(MediaObject image);

        public abstract String getUserAccount(Context context, MediaObject image);

        public abstract ParcelFileDescriptor openFile(Context context, MediaObject image,
                String type) throws FileNotFoundException;

        /**
         * Implementations ask WebServiceStub with the same literal source number their
         * availabeInDevice uses.
         */
        public abstract String[] getAccountUserId(Context context);

        public abstract boolean isSameAlbumSet(MediaSet mediaset);

        /**
         * Utils.checkNotNull rejects a read before init has set the key.
         */
        public final String getSourceString() {
            return Utils.checkNotNull(mSourceString);
        }

        /**
         * Example: AsusCloudData's 0 passes the non-negative assert, while an uninitialized -1
         * fails it.
         */
        public final int getSourceInt() {
            Utils.assertTrue(mSourceInt >= 0);
            return mSourceInt;
        }

        /**
         * Passes the raw field without an assert, so an uninitialized descriptor reports false
         * instead of failing.
         */
        public final boolean supportMultiAccount() {
            return isCloudSupportMultiAccount(mSourceInt);
        }

        /**
         * Called by the sort comparator, so every listed descriptor must have been initialized
         * before sortCloudData runs.
         */
        public final int getStringResId() {
            Utils.assertTrue(mStringResId >= 0);
            return mStringResId;
        }

        /**
         * Requires above zero, stricter than the non-negative id getters; the smallest value any
         * subclass sets is 8.
         */
        public final int getTypeBit() {
            Utils.assertTrue(mTypeBit > 0);
            return mTypeBit;
        }

        /**
         * Also above zero; the subclasses set drawer types from 2 to 15.
         */
        public final int getDrawerType() {
            Utils.assertTrue(mDrawerType > 0);
            return mDrawerType;
        }

        /**
         * Non-negative check only, so the sentinel -1 is the single rejected value.
         */
        public final int getAccountIconId() {
            Utils.assertTrue(mAccountIconResId >= 0);
            return mAccountIconResId;
        }

        /**
         * Same check as getAccountIconId, applied to the drawer icon number.
         */
        public final int getDrawerIconId() {
            Utils.assertTrue(mDrawerIconResId >= 0);
            return mDrawerIconResId;
        }

        /**
         * Empty strings pass; only null fails.
         */
        public final String getStatusId() {
            return Utils.checkNotNull(mStatusId);
        }

        /**
         * Calls equals on mSourceString without a null check, so init must have run on this
         * descriptor first.
         */
        public final boolean isHomeBoxCloud() {
            return mSourceString.equals(CloudUtils.STR_HOMEBOX);
        }
    }

}
