/*
 * Holds constants for the cloud-storage data provider. These are a cache directory on external
 * storage, suffix lists that sort file names into image, music and video, and content URIs under
 * the authority com.teltario.service.cloudstorage.dataprovider. Fields in these interfaces are
 * implicitly public static final. SD_DIR and DOWNLOAD_FILE_DIR are computed once, when
 * CommonConstants is first initialized.
 */
package com.teltario.service.cloudstorage.dataprovider;

import android.net.Uri;
import android.os.Environment;

public class DataProviderConstants
{
  public static abstract interface CommonConstants
  {
    /**
     * The storage path is read only once, so a later change to external storage is not reflected
     * here.
     */
    public static final String SD_DIR = Environment.getExternalStorageDirectory().toString();
    /**
     * With SD_DIR "/storage/emulated/0", this gives
     * "/storage/emulated/0/Android/data/com.teltario.service.cloudstorage/cache/DataProvider".
     */
    public static final String DOWNLOAD_FILE_DIR = String.format("%s/Android/data/%s/cache/DataProvider", new Object[] { SD_DIR, "com.teltario.service.cloudstorage" });
    /**
     * Entries are lower-case and include the leading dot, so a plain endsWith test matches only
     * lower-case names.
     */
    public static final String[] imgSuffixn = { ".jpg", ".jpeg", ".png", ".gif", ".bmp", ".tif", ".tiff", ".mpo", ".jps" };
    public static final String[] musicSuffixn = { ".mp3", ".wma", ".m4a", ".aac", ".ogg", ".amr", ".mid", ".midi", ".wav", ".wave", ".3gpp" };
    public static final String[] videoSuffixn = { ".mp4", ".avi", ".3gp", ".m4v", ".flv", ".wmv", ".3g2", ".rmvb" };
  }
  
  public static abstract interface ContentUri
  {
    /**
     * Each URI is the provider authority plus one path segment naming the table or query.
     */
    public static final Uri FILES_IMAGE = Uri.parse("content://com.teltario.service.cloudstorage.dataprovider/file_image");
    public static final Uri FILES_MUSIC = Uri.parse("content://com.teltario.service.cloudstorage.dataprovider/file_music");
    public static final Uri FILES_UNDER_FOLDER = Uri.parse("content://com.teltario.service.cloudstorage.dataprovider/filesunderfolder");
    public static final Uri FILES_VIDEO = Uri.parse("content://com.teltario.service.cloudstorage.dataprovider/file_video");
    public static final Uri FILE_LIST = Uri.parse("content://com.teltario.service.cloudstorage.dataprovider/file");
    public static final Uri FOLDER_LIST = Uri.parse("content://com.teltario.service.cloudstorage.dataprovider/folder");
    public static final Uri INTERNAL_FILES = Uri.parse("content://com.teltario.service.cloudstorage.dataprovider/fileinternal");
    public static final Uri TEMP_FILE = Uri.parse("content://com.teltario.service.cloudstorage.dataprovider/tmpfile");
    public static final Uri TEMP_FOLDER = Uri.parse("content://com.teltario.service.cloudstorage.dataprovider/tmpfolder");
  }
}
