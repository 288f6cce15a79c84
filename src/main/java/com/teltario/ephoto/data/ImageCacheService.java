/*
 * Stores thumbnails, panorama flags and face coordinates in one BlobCache obtained from
 * CacheManager. Each entry's id is the CRC64 of its key string's bytes, and the stored blob
 * repeats those key bytes before the payload. Lookups compare that prefix, so a hash collision
 * reads as a miss instead of another path's data. Every cache access is synchronized on mCache,
 * and exceptions from lookup or insert are swallowed, so a failed read returns null and a failed
 * write is dropped.
 */
package com.teltario.ephoto.data;

import android.content.Context;

import com.teltario.ephoto.common.BlobCache;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.util.CacheManager;
import com.teltario.ephoto.util.EPhotoUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import com.teltario.ephoto.util.Log;

public class ImageCacheService {
    private static final String TAG = "ImageCacheService";

    private static final String IMAGE_CACHE_FILE = "imgcache";
    /**
     * Cache limits passed to CacheManager: 5000 entries and 200 * 1024 * 1024 = 209,715,200 bytes.
     */
    private static final int IMAGE_CACHE_MAX_ENTRIES = 5000;
    private static final int IMAGE_CACHE_MAX_BYTES = 200 * 1024 * 1024;
    private static final int IMAGE_CACHE_VERSION = 3;

    private BlobCache mCache;

    public ImageCacheService(Context context) {
        mCache = CacheManager.getCache(context,
                IMAGE_CACHE_FILE, IMAGE_CACHE_MAX_ENTRIES, IMAGE_CACHE_MAX_BYTES,
                IMAGE_CACHE_VERSION);
    }

    /**
     * Holds the whole stored blob plus the index where the payload starts; the payload runs to the
     * end of mData.
     */
    public static class ImageData {
        public byte[] mData;
        public int mOffset;

        public ImageData(byte[] data, int offset) {
            mData = data;
            mOffset = offset;
        }
    }

    public ImageData getImageData(Path path, int type) {
        byte[] key = makeKey(path, type);
        // Different keys can hash to the same id, which is why the stored key is checked after the
        // lookup.
        long id = Utils.crc64Long(key);

        try {
            byte[] buffer = null;
            ImageData imageData = null;
            synchronized (mCache) {
                buffer = mCache.lookup(id);
            }
            // A blob shorter than the key, or one whose prefix differs, such as an entry from a
            // colliding key, counts as a miss.
            if (buffer != null && isSameKey(key, buffer)) {
                imageData = new ImageData(buffer, key.length);
            }
            return imageData;
        } catch (Exception e) {
            return null;
        }
    }

    public void putImageData(Path path, int type, byte[] value) {
        byte[] key = makeKey(path, type);
        long id = Utils.crc64Long(key);

        // Blob layout is the key bytes followed by the value, which matches the offset
        // getImageData hands back.
        ByteBuffer buffer = ByteBuffer.allocate(key.length + value.length);
        buffer.put(key);
        buffer.put(value);
        try {
            synchronized (mCache) {
                mCache.insert(id, buffer.array());
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * The key is the path string, "+" and the type number; a path that prints as /a/b with type 2
     * gives "/a/b+2".
     */
    private static byte[] makeKey(Path path, int type) {
        return EPhotoUtils.getBytes(path.toString() + "+" + type);
    }

    private static boolean isSameKey(byte[] key, byte[] buffer) {
        int n = key.length;
        if (buffer.length < n) return false;
        for (int i = 0; i < n; ++i) {
            if (key[i] != buffer[i]) return false;
        }
        return true;
    }
    
    //add Panorama image info
    public void putImagePanoInfo(Path path, boolean usePanoramaViewer, boolean isPanorama360) {
        // Ending the key with "+pano" instead of a number keeps panorama keys distinct from
        // thumbnail keys for the same path.
        byte[] key = EPhotoUtils.getBytes(path.toString() + "+pano");
        long id = Utils.crc64Long(key);

        // Two ints take 8 bytes, 1 for true and 0 for false, written in native order, which
        // getImagePanoInfo reads back the same way.
        ByteBuffer buffer = ByteBuffer.allocate(8);
        ByteBuffer val = buffer.order(ByteOrder.nativeOrder());
        val.putInt(usePanoramaViewer ? 1 : 0);
        val.putInt(isPanorama360 ? 1 : 0);
        
        ByteBuffer bufferList = ByteBuffer.allocate(key.length + val.array().length);
        bufferList.put(key);
        bufferList.put(val.array());
        try {
            synchronized (mCache) {
                mCache.insert(id, bufferList.array());
            }
        } catch (Exception e) {
            return;
        }
    }
    
    public PanoramaMetadata getImagePanoInfo(Path path) {
        byte[] key = EPhotoUtils.getBytes(path.toString() + "+pano");
        long id = Utils.crc64Long(key);

        try {
            byte[] buffer = null;
            ImageData imageData = null;
            synchronized (mCache) {
                buffer = mCache.lookup(id);
            }
            if (buffer != null && isSameKey(key, buffer)) {
                // Copies the payload after the key into its own array, so the ByteBuffer reads it
                // from index 0.
                imageData = new ImageData(getSubByteArr(buffer, key.length, buffer.length - key.length), key.length);
                ByteBuffer dataBuffer = ByteBuffer.wrap(imageData.mData).order(ByteOrder.nativeOrder());
                // Only a stored value of exactly 1 reads as true. A payload shorter than 8 bytes
                // makes getInt throw, which is logged, and null is returned.
                int v1 = dataBuffer.getInt();
                int v2 = dataBuffer.getInt();
                return new PanoramaMetadata(v1 == 1? true : false, v2 == 1? true : false);
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }         
        return null;
    }
    
    //Face ImageCacheData//////////////////////////////////////////////////////////////////////////////////////////////////
    public void putImageFaceXY(Path path, int type,int x,int y) {
    	putImageFaceXY(path,x,y);
    }

    public void putImageFaceXY(Path path, int x,int y) {
        // Face entries use a derived path, "face+" plus the original path, and are stored through
        // putImageData with type 0, the FACE_COMMON_TYPE that getImageFaceData rebuilds.
        Path newPath = Path.fromString("face"+"+"+path.toString());
        ByteBuffer buffer = ByteBuffer.allocate(8);
        ByteBuffer val = buffer.order(ByteOrder.nativeOrder());
        val.putInt(x);
        val.putInt(y);
        putImageData(newPath, 0, val.array() );
    }
    /**
     * Copies len bytes starting at index start. Reading past the end throws, and the callers catch that.
     */
    private byte[] getSubByteArr(byte[] byteArr, int start, int len) {
		byte[] value = new byte[len];
		for (int i = 0; i < len; ++i) {
			value[i] = byteArr[i + start];
		}
		return value;
	}
    /**
     * Non-static inner class, so each instance needs an enclosing ImageCacheService;
     * getImageFaceData creates them.
     */
    public class ImageFaceXY{
    	public static final int FACE_COMMON_TYPE = 0;
    	public int x = 0;
    	public int y = 0;
    	public ImageFaceXY(int xx,int yy){x=xx;y=yy;}
    }
    /**
     * As with putImageFaceXY, type is ignored.
     */
    public ImageFaceXY getImageFaceData(Path path,int type){
    	return getImageFaceData(path);
    }
    public ImageFaceXY getImageFaceData(Path path){
        Path newPath = Path.fromString("face"+"+"+path.toString());
        // Rebuilds the same key that putImageFaceXY wrote: "face+" plus the path, then type 0.
        byte[] key = makeKey(newPath, ImageFaceXY.FACE_COMMON_TYPE);
        long id = Utils.crc64Long(key);
        try {
            byte[] buffer = null;
            ImageData imageData = null;
            synchronized (mCache) {
                buffer = mCache.lookup(id);
            }
            if (buffer != null && isSameKey(key, buffer)) {
                imageData = new ImageData(getSubByteArr(buffer, key.length, buffer.length - key.length), key.length);
                ByteBuffer dataBuffer = ByteBuffer.wrap(imageData.mData).order(ByteOrder.nativeOrder());
                // Reads x first and then y, the order putImageFaceXY wrote them.
                int v1 = dataBuffer.getInt();
                int v2 = dataBuffer.getInt();
                return new ImageFaceXY(v1,v2);
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }         
        return null;
    }
    
}
