package com.teltario.ephoto.data;

import java.util.ArrayList;

/** Byte buffers kept for reuse between decodes; clear() lets them go. */
public class BytesBufferPool {
    private final ArrayList<byte[]> mList = new ArrayList<byte[]>();

    public synchronized void clear() {
        mList.clear();
    }
}
