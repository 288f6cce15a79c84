package com.teltario.ephoto.data;

import com.adobe.xmp.XMPMeta;
import com.adobe.xmp.XMPMetaFactory;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.util.ThreadPool;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import com.teltario.ephoto.util.Log;

/**
 * Background job that reads an image's XMP to decide whether it opens in the panorama viewer.
 * Results, including negatives, are cached by path. A cancelled job returns NOT_PANORAMA without
 * caching anything.
 */
public class PanoramaRequest implements ThreadPool.Job<PanoramaMetadata> {

    public static final PanoramaMetadata NOT_PANORAMA = new PanoramaMetadata(false, false);
    protected EPhotoApp mApplication;
    private MediaItem mItem;

    public PanoramaRequest(EPhotoApp application, MediaItem item) {
        mApplication = application;
        mItem = item;
    }

    @Override
    public PanoramaMetadata run(ThreadPool.JobContext jobContext) {

        ImageCacheService cacheService = mApplication.getImageCacheService();
        if (cacheService == null) {
            // no cache service: treat as not a Panorama.
            return NOT_PANORAMA;
        }

        // Check if we've already got info on this file.
        PanoramaMetadata pano = cacheService.getImagePanoInfo(mItem.getPath());
        if (pano != null) {
            return pano;
        }

        // Get XMP data from file.
        InputStream inputStream = null;
        try {
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
            inputStream = mApplication.getContentResolver().openInputStream(mItem.getContentUri());
            byte[] buffer = new byte[2048];
            int len = 0;
            boolean find = false;
            // Read until the end of the file, or one chunk past the JPEG start-of-scan marker.
            while (true) {
                len = inputStream.read(buffer);
                // find is checked only after the next read. The chunk containing the marker has
                // already been kept, and the extra chunk read here is dropped.
                if (len == -1 || find) {
                    break;
                }
                if (jobContext.isCancelled()) {
                    // pretend the file is bad and not even check it!
                    return NOT_PANORAMA;
                }

                for (int i = 0; i < buffer.length - 2; i++) {
                    if (buffer[i] == (byte) 0xFF && buffer[i + 1] == (byte) 0xDA) {
                        find = true;
                    }
                }
                if (jobContext.isCancelled()) {
                    // pretend the file is bad and not even check it!
                    return NOT_PANORAMA;
                }

                byteBuffer.write(buffer, 0, len);
            }

            // Decoded with the platform default charset; only the ASCII XMP markers matter for the
            // split.
            String xmpStr = new String(byteBuffer.toByteArray());
            if (jobContext.isCancelled()) {
                // pretend the file is bad and not even check it!
                return NOT_PANORAMA;
            }

            // Keeps the text between the first two "rdf:RDF" occurrences and re-wraps it. For
            // example, "x<rdf:RDF a>b</rdf:RDF>y" splits into "x<", " a>b</", ">y", and rebuilding
            // sp[1] gives "<rdf:RDF a>b</rdf:RDF>". Fewer than two parts means no XMP.
            String[] sp = xmpStr.split("rdf:RDF");
            if (sp.length >= 2) {
                xmpStr = "<rdf:RDF" + sp[1] + "rdf:RDF>";
            } else {
                // no xmp data
                cacheService.putImagePanoInfo(mItem.getPath(), false, false);
                return NOT_PANORAMA;
            }

            if (jobContext.isCancelled()) {
                // pretend the file is bad and not even check it!
                return NOT_PANORAMA;
            }

            XMPMeta meta = XMPMetaFactory.parseFromString(xmpStr);
            // No defined string constants, but this is the namespace.
            boolean usePanoramaViewer = meta.getPropertyBoolean("http://ns.google.com/photos/1.0/panorama/",
                    "UsePanoramaViewer");
            // not Panorama 360
            cacheService.putImagePanoInfo(mItem.getPath(), usePanoramaViewer, false);
            pano = new PanoramaMetadata(usePanoramaViewer, false);
        } catch (Exception e) {
            Log.d("Ed", "Exception: " + e.getMessage());
            // Any read or parse failure is cached as not a panorama, so the file is not scanned
            // again.
            cacheService.putImagePanoInfo(mItem.getPath(), false, false);
            pano = NOT_PANORAMA;
        } finally {
            Utils.closeSilently(inputStream);
        }

        return pano;
    }
}
