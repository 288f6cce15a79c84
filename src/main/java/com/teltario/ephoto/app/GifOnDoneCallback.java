// What ArcGifEncoder reports while it makes a GIF (all calls arrive on the thread that started it).
package com.teltario.ephoto.app;

public interface GifOnDoneCallback {
    /** The GIF is written. */
    void onDone();

    /** Encoding was cancelled; the partial file is left for the caller to remove. */
    void onCancel();

    /** The output could not be written. */
    void onException();

    /** Encoding starts; length is the number of frames. */
    void onGIFEncoding(int length);

    /** progress more frames are encoded. */
    void onGIFEncodingProgress(int progress);

    /** A source picture could not be decoded. */
    void onFileDamaged();
}
