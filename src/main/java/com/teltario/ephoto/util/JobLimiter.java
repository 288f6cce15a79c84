// Runs jobs on a ThreadPool with at most a given number of them running at once; the rest wait in order.
package com.teltario.ephoto.util;

import com.teltario.ephoto.util.ThreadPool.Job;
import com.teltario.ephoto.util.ThreadPool.JobContext;

import java.util.LinkedList;

/**
 * Registers itself as the pool's listener for every wrapper it starts, so each finished or
 * cancelled pool job gives a slot back through onFutureDone.
 */
public class JobLimiter implements FutureListener {
    private static final String TAG = "JobLimiter";

    private final LinkedList<JobWrapper<?>> mJobs = new LinkedList<JobWrapper<?>>();
    private final ThreadPool mPool;
    /**
     * Free running slots: lowered when a wrapper starts and raised in onFutureDone. With a limit
     * of 2 and three submits, two start at once and the third waits in mJobs until one ends.
     */
    private int mLimit;

    /**
     * The Future handed to callers at submit time, before any pool job exists; mDelegate becomes
     * the pool's Future once the wrapper is started.
     */
    private static class JobWrapper<T> implements Future<T>, Job<T> {
        private int mState = STATE_INIT;
        private static final int STATE_INIT = 0;
        private static final int STATE_DONE = 1;
        private static final int STATE_CANCELLED = 2;

        private Job<T> mJob;
        private Future<T> mDelegate;
        private FutureListener<T> mListener;
        private T mResult;

        public JobWrapper(Job<T> job, FutureListener<T> listener) {
            mJob = job;
            mListener = listener;
        }

        /**
         * Ignored once the wrapper is done or cancelled, because the pool may already have run it,
         * or the caller cancelled it, before submitTasksIfAllowed gets here.
         */
        public synchronized void setFuture(Future<T> future) {
            if (mState != STATE_INIT) return;
            mDelegate = future;
        }

        @Override
        public void cancel() {
            // The caller's listener is taken under the lock and called outside it. A wrapper still
            // queued is skipped later without using a slot; a started one cancels its pool job.
            FutureListener<T> listener = null;
            synchronized (this) {
                if (mState != STATE_DONE) {
                    listener = mListener;
                    mJob = null;
                    mListener = null;
                    if (mDelegate != null) {
                        mDelegate.cancel();
                        mDelegate = null;
                    }
                }
                mState = STATE_CANCELLED;
                mResult = null;
                notifyAll();
            }
            if (listener != null) listener.onFutureDone(this);
        }

        @Override
        public synchronized boolean isCancelled() {
            return mState == STATE_CANCELLED;
        }

        @Override
        public boolean isDone() {
            return mState != STATE_INIT;
        }

        /**
         * Waits until the state leaves INIT; after a cancel the result is null.
         */
        @Override
        public synchronized T get() {
            while (mState == STATE_INIT) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Log.w(TAG, "ingore interrupt", e);
                }
            }
            return mResult;
        }

        @Override
        public void waitDone() {
            get();
        }

        /**
         * The state is checked before and after the job runs; if a cancel came in meanwhile the
         * result is dropped and the listener, already told by cancel, is not told again.
         */
        @Override
        public T run(JobContext jc) {
            Job<T> job = null;
            synchronized (this) {
                if (mState == STATE_CANCELLED) return null;
                job = mJob;
            }
            T result = null;
            try {
                result = job.run(jc);
            } catch (Throwable t) {
                Log.w(TAG, "error executing job: " + job, t);
            }
            FutureListener<T> listener = null;
            synchronized (this) {
                if (mState == STATE_CANCELLED) return null;
                mState = STATE_DONE;
                listener = mListener;
                mListener = null;
                mJob = null;
                mResult = result;
                notifyAll();
            }
            if (listener != null) listener.onFutureDone(this);
            return result;
        }
    }

    public JobLimiter(ThreadPool pool, int limit) {
        mPool = pool;
        mLimit = limit;
    }

    public synchronized <T> Future<T> submit(Job<T> job, FutureListener<T> listener) {
        JobWrapper<T> future = new JobWrapper<T>(job, listener);
        mJobs.addLast(future);
        submitTasksIfAllowed();
        return future;
    }

    public <T> Future<T> submit(Job<T> job) {
        return submit(job, null);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void submitTasksIfAllowed() {
        // Takes queued wrappers from the front in submit order, dropping cancelled ones, until no
        // slot is free.
        while (mLimit > 0 && !mJobs.isEmpty()) {
            JobWrapper wrapper = mJobs.removeFirst();
            if (!wrapper.isCancelled()) {
                --mLimit;
                wrapper.setFuture(mPool.submit(wrapper, this));
            }
        }
    }

    @Override
    public synchronized void onFutureDone(Future future) {
        ++mLimit;
        submitTasksIfAllowed();
    }
}
