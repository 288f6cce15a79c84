/*
 * Binds a cursor of images without location data to list rows that show a thumbnail and the image
 * id. The constructor starts a dedicated HandlerThread and hands its looper, plus two synchronized
 * maps, to an UngeotaggedThumbnailLoaderHandler. That handler fills the maps from its thread while
 * bindView reads them on the UI thread to reuse finished thumbnails. Rows with no usable cached
 * drawable get a LazyDrawable built from the default drawable, the handler and the row's
 * ViewHolder. onDestory has to be called to drop queued loads and stop the thread.
 */
package com.teltario.ephoto.place.fragment;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.HandlerThread;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.ephoto.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class UngeotaggedImageAdapter extends CursorAdapter {
    private static final String TAG = "UngeotaggedImageAdapter";

    /**
     * Position of the _ID column in the loader's projection, which is 0 for the current
     * projection.
     */
    private static final int sColumnNumberOfId = UngeotaggedImageLoader.getColumnNumberOfId();

    private final Context mContext;
    private final UngeotaggedThumbnailLoaderHandler mUngeotaggedThumbnailLoaderHandler;
    private final Drawable mDefaultDrawable;
    private final int mImageSize;
    private final HandlerThread mThread;
    // Filled on the thumbnail thread and read in bindView on the UI thread.
    private final Map<ViewHolder, Drawable> mViewHolderDrawableCache =
            Collections.synchronizedMap(new HashMap<ViewHolder, Drawable>());
    /**
     * Maps an image id to the holder whose drawable was last stored for it; holders are reused
     * across rows, so an entry can point at a holder now showing another id.
     */
    private final Map<Long, ViewHolder> mImageIdViewHolderCache =
            Collections.synchronizedMap(new HashMap<Long, ViewHolder>());

    public UngeotaggedImageAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        mContext = context;
        // getDimension returns pixels as a float, and the cast truncates any fraction.
        mImageSize = (int) mContext.getResources().getDimension(R.dimen.ungeotagged_image_size);
        mDefaultDrawable = mContext.getResources().getDrawable(R.drawable.asus_place_location);
        mThread = new HandlerThread("UngeotaggedThumbnailThread");
        // The thread is started before getLooper is called so that a looper exists to build the
        // handler on.
        mThread.start();
        mUngeotaggedThumbnailLoaderHandler = new UngeotaggedThumbnailLoaderHandler(
                mThread.getLooper(), mContext, mImageSize, mViewHolderDrawableCache, mImageIdViewHolderCache);
        Log.d(TAG, "mImageSize=" + mImageSize);
    }

    @Override
    public void bindView(final View view, final Context context, Cursor cursor) {
        if (PlaceFragment.DEBUG_DETAIL) {
            Log.d(TAG, "bindView() id=" + cursor.getLong(sColumnNumberOfId));
        }

        final ViewHolder vh = (ViewHolder) view.getTag();
        final long image_id = cursor.getLong(sColumnNumberOfId);
        // A holder already bound to this id keeps its current image and text untouched.
        if (vh.id != image_id) {
            vh.id = image_id;
            final ViewHolder viewHoldCache = mImageIdViewHolderCache.get(image_id);
            // A cached hit is used only while the holder stored for this id still carries the same
            // id.
            if (viewHoldCache != null && viewHoldCache.id == image_id) {
                vh.icon.setImageDrawable(mViewHolderDrawableCache.get(viewHoldCache));
            } else {
                vh.icon.setImageDrawable(new LazyDrawable(mDefaultDrawable,
                        mUngeotaggedThumbnailLoaderHandler, vh));
            }
            // The row text shows the numeric image id.
            vh.text.setText(image_id+"");
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        if (PlaceFragment.DEBUG_DETAIL) {
            Log.d(TAG, "newView() id=" + cursor.getLong(sColumnNumberOfId));
        }

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.asus_place_ungeotagged_image_item, null);
        final ViewHolder vh = new ViewHolder();
        vh.icon = (ImageView) view.findViewById(R.id.icon);
        vh.text = (TextView) view.findViewById(R.id.text);
        // The ViewHolder kept in the tag is what bindView reads back when the row is recycled.
        view.setTag(vh);
        return view;
    }

    public void onDestory() {
        // A null token removes every pending message and callback before the looper quits.
        mUngeotaggedThumbnailLoaderHandler.removeCallbacksAndMessages(null);
        mThread.quit();
    }

    // Helper class to cache important views for easy access
    protected class ViewHolder {
        long id;
        ImageView icon;
        TextView text;
    }
}
