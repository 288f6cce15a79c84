// A cloud photo row of the companion's photos table.
package com.teltario.ephoto.cloud;

/**
 * Plain public fields with no behavior of their own; the social network code fills them from
 * provider rows.
 */
public class PhotoEntry extends CloudEntry {
    public static final EntrySchema SCHEMA = new EntrySchema(PhotoEntry.class);

    public long id;
    public long albumId;
    public int displayIndex;
    public String title;
    public String summary;
    public long datePublished;
    public long dateUpdated;
    public long dateEdited;
    public long dateTaken;
    public String contentType;
    public String contentUrl;
    public String screennailUrl;
    public String thumbnailUrl;
    /**
     * For social network rows both are 0 when the row gives no size.
     */
    public int width;
    public int height;
    public long size;
    public double latitude;
    public double longitude;
    public String exifMake;
    public String exifModel;
    public int exifFlash;
    public float exifFocalLength;
    public float exifFstop;
    public float exifExposure;
    public int exifIso;
    public String syncAccount;
    /**
     * For social network rows this holds the downloaded thumbnail file path; when it is null,
     * SNSCloudImage offers no thumbnail.
     */
    public String cachePathname;
    public int cacheStatus;
}
