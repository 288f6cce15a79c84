// The handle of a job submitted to ThreadPool or JobLimiter.
package com.teltario.ephoto.util;

public interface Future<T> {
    public void cancel();
    public boolean isCancelled();
    public boolean isDone();
    // Blocks until the job ends; null if it was cancelled or failed.
    public T get();
    public void waitDone();
}
