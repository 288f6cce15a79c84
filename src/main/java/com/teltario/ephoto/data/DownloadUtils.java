/*
 * Fetches the content of a URL into a file or into a byte array for a job. Both requestDownload
 * methods go through download, which opens the URL stream and hands it to dump. dump copies in 4
 * KB chunks and checks for cancellation between chunks. Every failure, including a cancellation,
 * is caught and reported as false or null.
 */
package com.teltario.ephoto.data;

import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.util.Log;
import com.teltario.ephoto.util.ThreadPool.CancelListener;
import com.teltario.ephoto.util.ThreadPool.JobContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.URL;

/** Downloads a URL inside a job; cancelling the job closes the stream and gives null/false. */
public class DownloadUtils {
    private static final String TAG = "DownloadService";

    /** Downloads url into file; false when it failed or the job was cancelled. */
    public static boolean requestDownload(JobContext jc, URL url, File file) {
        FileOutputStream fos = null;
        try {
            // Failing to open the file also gives false, and a partly written file may be left
            // behind.
            fos = new FileOutputStream(file);
            return download(jc, url, fos);
        } catch (Throwable t) {
            return false;
        } finally {
            Utils.closeSilently(fos);
        }
    }

    /** The bytes at url; null when the download failed or the job was cancelled. */
    public static byte[] requestDownload(JobContext jc, URL url) {
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            if (!download(jc, url, baos)) {
                return null;
            }
            return baos.toByteArray();
        } catch (Throwable t) {
            Log.w(TAG, t);
            return null;
        } finally {
            Utils.closeSilently(baos);
        }
    }

    public static void dump(JobContext jc, InputStream is, OutputStream os)
            throws IOException {
        byte buffer[] = new byte[4096];
        int rc = is.read(buffer, 0, buffer.length);
        final Thread thread = Thread.currentThread();
        // Cancelling interrupts this thread so it can leave a blocking read, and the per-chunk
        // check below then ends the copy.
        jc.setCancelListener(new CancelListener() {
            @Override
            public void onCancel() {
                thread.interrupt();
            }
        });
        // read returns -1 at the end of the stream, which ends the loop.
        while (rc > 0) {
            // The InterruptedIOException is caught by download, which turns it into false.
            if (jc.isCancelled()) throw new InterruptedIOException();
            os.write(buffer, 0, rc);
            rc = is.read(buffer, 0, buffer.length);
        }
        // After a normal finish the listener is removed and a pending interrupt flag is cleared,
        // so that neither affects later work on this pooled thread.
        jc.setCancelListener(null);
        Thread.interrupted(); // consume the interrupt signal
    }

    public static boolean download(JobContext jc, URL url, OutputStream output) {
        InputStream input = null;
        try {
            input = url.openStream();
            dump(jc, input, output);
            return true;
        } catch (Throwable t) {
            Log.w(TAG, "fail to download", t);
            return false;
        } finally {
            Utils.closeSilently(input);
        }
    }
}
