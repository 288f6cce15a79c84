/*
 * Links the generic thumbnail loader to UngeotaggedImageAdapter rows by expecting each message's
 * obj to be a ViewHolder. The image id is read from that holder when the message is handled. The
 * finished drawable is stored in the adapter's shared maps and posted to the holder's ImageView
 * for the UI thread.
 */
package com.teltario.ephoto.place.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.teltario.ephoto.place.fragment.UngeotaggedImageAdapter.ViewHolder;

import java.util.Map;

public class UngeotaggedThumbnailLoaderHandler extends ThumbnailLoaderHandler {
    private static final String TAG = "UngeotaggedThumnnailLoaderHandler";

    private final Map<ViewHolder, Drawable> mViewHolderDrawableCache;
    private final Map<Long, ViewHolder> mImageIdViewHolderCache;

    public UngeotaggedThumbnailLoaderHandler(Looper looper, Context context, int imageSize,
            Map<ViewHolder, Drawable> viewHolderCache, Map<Long, ViewHolder> imageIdViewHolderCache) {
        super(looper, context, imageSize);
        mViewHolderDrawableCache = viewHolderCache;
        mImageIdViewHolderCache = imageIdViewHolderCache;
    }

    @Override
    public long getImageId(final Message msg) {
        // vh.id is read when the message runs, so a holder rebound before then loads its newer id.
        final ViewHolder vh = (ViewHolder) msg.obj;
        return vh.id;
    }

    @Override
    public void setupThumbnailDrawable(
            final Drawable drawable,
            final Message msg) {
        final ViewHolder vh = (ViewHolder) msg.obj;
        if (PlaceFragment.DEBUG_DETAIL) {
            Log.d(TAG, "setupThumbnailDrawable " + "id=" + vh.id);
        }

        // Both maps are written from the loader thread; a null drawable is stored as well, and it
        // clears the icon when posted.
        mViewHolderDrawableCache.put(vh, drawable);
        mImageIdViewHolderCache.put(vh.id, vh);

        // Posting moves setImageDrawable onto the view's UI thread, since views must not be
        // changed from the loader thread.
        vh.icon.post(new Runnable() {
            @Override
            public void run() {
                vh.icon.setImageDrawable(drawable);
            }
        });
    }
}
