package com.teltario.ephoto.photoeditor;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.teltario.ephoto.photoeditor.filters.Filter;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The stack of filters applied to the source photo. Rendering runs in order on one worker
 * thread; the output listener and the OnDoneCallbacks are called on the main thread, the
 * OnDoneBitmapCallbacks of processSourcePhoto on the worker thread.
 */
public class FilterStack {

    private static final String TAG = "FilterStack";
    private static final int THUMBNAIL_SIZE = 128;

    /**
     * Told of each new output photo, on the main thread.
     */
    public interface OutputListener {
        void onOutputChanged(Bitmap output);
    }

    private final ArrayList<Filter> filters = new ArrayList<Filter>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Bitmap source;
    private final OutputListener listener;
    private Bitmap thumbnailSource;
    private Bitmap output;

    /**
     * @param source the photo to edit; kept, not copied
     * @param listener told of each new output; may be null
     */
    public FilterStack(Bitmap source, OutputListener listener) {
        this.source = source;
        this.listener = listener;
        this.output = source;
    }

    public synchronized void pushFilter(Filter filter) {
        filters.add(filter);
    }

    public synchronized boolean canUndo() {
        return !filters.isEmpty();
    }

    public synchronized int size() {
        return filters.size();
    }

    /**
     * Re-renders after the top filter changed; onDone runs once the new output is out.
     */
    public void topFilterChanged(OnDoneCallback onDone) {
        render(onDone);
    }

    /**
     * Drops the top filter and re-renders.
     */
    public void undo(OnDoneCallback onDone) {
        synchronized (this) {
            if (!filters.isEmpty()) {
                filters.remove(filters.size() - 1);
            }
        }
        render(onDone);
    }

    /**
     * Renders the filter on a small copy of the source, for an effect's thumbnail.
     */
    public void processSourcePhoto(final Filter filter, final OnDoneBitmapCallback callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                Photo src = Photo.create(getThumbnailSource());
                Photo dst = apply(filter, src);
                Bitmap result = dst.bitmap().copy(Bitmap.Config.ARGB_8888, false);
                dst.clear();
                callback.onDone(result);
            }
        });
    }

    /**
     * Hands the current output to the callback on the worker thread, after all pending
     * rendering.
     */
    public void getOutputBitmap(final OnDoneBitmapCallback callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                callback.onDone(getOutput());
            }
        });
    }

    public synchronized Bitmap getOutput() {
        return output;
    }

    public void release() {
        worker.shutdown();
    }

    private synchronized Bitmap getThumbnailSource() {
        if (thumbnailSource == null) {
            float s = Math.min(1f, (float) THUMBNAIL_SIZE
                    / Math.max(source.getWidth(), source.getHeight()));
            thumbnailSource = Bitmap.createScaledBitmap(source,
                    Math.max(1, Math.round(source.getWidth() * s)),
                    Math.max(1, Math.round(source.getHeight() * s)), true);
        }
        return thumbnailSource;
    }

    private void render(final OnDoneCallback onDone) {
        final ArrayList<Filter> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<Filter>(filters);
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                Photo photo = Photo.create(source);
                for (Filter filter : snapshot) {
                    photo = apply(filter, photo);
                }
                final Bitmap result = photo.bitmap().copy(Bitmap.Config.ARGB_8888, false);
                photo.clear();
                synchronized (FilterStack.this) {
                    output = result;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onOutputChanged(result);
                        }
                        if (onDone != null) {
                            onDone.onDone();
                        }
                    }
                });
            }
        });
    }

    /**
     * Renders src through the filter into a new photo and clears src. A filter that fails
     * leaves the pixels as they were.
     */
    private static Photo apply(Filter filter, Photo src) {
        Photo dst = Photo.create(src.width(), src.height());
        try {
            filter.process(src, dst);
        } catch (Throwable t) {
            Log.w(TAG, "filter " + filter.getClass().getSimpleName() + " failed", t);
            dst.setPixels(src.bitmap());
        }
        src.clear();
        return dst;
    }
}
