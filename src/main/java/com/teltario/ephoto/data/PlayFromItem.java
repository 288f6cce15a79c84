// One photo or video of a media server, read from its URL (see PlayFromSource).
package com.teltario.ephoto.data;

import android.net.Uri;
import android.os.Bundle;

import com.teltario.dlna.DMCService;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class PlayFromItem extends BytesMediaItem {
    private static final String TAG = "PlayFromItem";

    private final String mUrl;
    private final String mMimeType;

    public PlayFromItem(Path path, Bundle item) {
        // Title, date and size come straight from the bundle the controller service returned;
        // Bundle.getLong gives 0 for a missing date or size.
        super(path, item.getString(DMCService.KEY_TITLE), item.getLong(DMCService.KEY_DATE),
                item.getLong(DMCService.KEY_SIZE));
        mUrl = item.getString(DMCService.KEY_URL);
        mMimeType = item.getString(DMCService.KEY_MIME_TYPE);
    }

    @Override
    public int getMediaType() {
        // A missing MIME type, or any type not starting with "video/", counts as an image.
        return (mMimeType != null && mMimeType.startsWith("video/"))
                ? MEDIA_TYPE_VIDEO : MEDIA_TYPE_IMAGE;
    }

    @Override
    public int getSupportedOperations() {
        // Videos support only playing, while images support the full-image view.
        return (getMediaType() == MEDIA_TYPE_VIDEO) ? SUPPORT_PLAY : SUPPORT_FULL_IMAGE;
    }

    @Override
    public Uri getContentUri() {
        // The content URI and the play URI are both the server URL itself.
        return Uri.parse(mUrl);
    }

    @Override
    public Uri getPlayUri() {
        return Uri.parse(mUrl);
    }

    @Override
    public String getMimeType() {
        return mMimeType;
    }

    @Override
    protected byte[] read() {
        InputStream in = null;
        try {
            in = new URL(mUrl).openStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole resource is read into memory in 16 KB chunks until read() stops returning
            // bytes.
            byte[] buffer = new byte[16384];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return out.toByteArray();
        } catch (IOException e) {
            Log.w(TAG, "cannot read " + mUrl, e);
            // A failed open or read gives null instead of an exception, and finally still runs to
            // close whatever stream was opened.
            return null;
        } finally {
            Utils.closeSilently(in);
        }
    }
}
