// The future a cloud sync hands back: the sync runs in the cloud service, so it cannot be
// cancelled or waited on; get() reports the last result received.
package com.teltario.ephoto.cloud.CFS;

import com.teltario.ephoto.util.Future;

public abstract class SyncFuture implements Future<Integer> {
    @Override
    public void cancel() {
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public void waitDone() {
    }
}
