package com.teltario.ephoto.data;

import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.net.Uri;

import com.teltario.ephoto.util.ThreadPool.Job;

/**
 * The cover of an album: it shows the wrapped item (getMediaItem) and answers for it. It shares
 * the item's path, which keeps pointing to the item itself.
 */
public class CoverItem extends MediaItem {
    private final MediaItem mItem;

    public CoverItem(MediaItem item) {
        super(item.getPath(), item.getDataVersion());
        // MediaObject bound the path to this wrapper: give it back to the item.
        item.getPath().setObject(item);
        mItem = item;
    }

    public MediaItem getMediaItem() {
        return mItem;
    }

    @Override
    public long getDataVersion() {
        return mItem.getDataVersion();
    }

    @Override
    public Job<Bitmap> requestImage(int type) {
        return mItem.requestImage(type);
    }

    @Override
    public Job<BitmapRegionDecoder> requestLargeImage() {
        return mItem.requestLargeImage();
    }

    @Override
    public int getMediaType() {
        return mItem.getMediaType();
    }

    @Override
    public String getMimeType() {
        return mItem.getMimeType();
    }

    @Override
    public int getWidth() {
        return mItem.getWidth();
    }

    @Override
    public int getHeight() {
        return mItem.getHeight();
    }

    @Override
    public int getRotation() {
        return mItem.getRotation();
    }

    @Override
    public long getDateInMs() {
        return mItem.getDateInMs();
    }

    @Override
    public String getName() {
        return mItem.getName();
    }

    @Override
    public String getFilePath() {
        return mItem.getFilePath();
    }

    @Override
    public Uri getContentUri() {
        return mItem.getContentUri();
    }

    @Override
    public int getSupportedOperations() {
        return mItem.getSupportedOperations();
    }
}
