// Runs an AsyncTask on the shared thread pool instead of the serial executor.
package com.teltario.ephoto.common;

import android.os.AsyncTask;

public class AsyncTaskUtil {
    @SafeVarargs
    public static <Params, Progress, Result> AsyncTask<Params, Progress, Result> executeInParallel(
            AsyncTask<Params, Progress, Result> task, Params... params) {
        return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
