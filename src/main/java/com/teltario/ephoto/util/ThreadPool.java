// Runs background jobs on a fixed pool of worker threads; each job sees a JobContext for
// cancellation and for claiming a CPU or network slot while it works.
package com.teltario.ephoto.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * submit wraps each job in a Worker that is at once the executor's Runnable, the caller's Future
 * and the job's JobContext.
 */
public class ThreadPool {
    private static final String TAG = "ThreadPool";

    /**
     * MODE_NONE holds no slot; MODE_CPU and MODE_NETWORK each take one slot from their own
     * counter.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_CPU = 1;
    public static final int MODE_NETWORK = 2;

    private static final int CORE_POOL_SIZE = 4;
    private static final int MAX_POOL_SIZE = 8;
    private static final int KEEP_ALIVE_TIME = 10; // seconds

    public interface Job<T> {
        public T run(JobContext jc);
    }

    public interface JobContext {
        boolean isCancelled();
        void setCancelListener(CancelListener listener);
        // Moves the job into the given mode, waiting for a free slot; false if cancelled meanwhile.
        boolean setMode(int mode);
    }

    /**
     * Called when the job's Future is cancelled, or at once if it already was when registered.
     */
    public interface CancelListener {
        public void onCancel();
    }

    // Counts free slots of one kind (CPU or network) shared by all jobs of the pool.
    private static class ResourceCounter {
        public int value;
        public ResourceCounter(int v) {
            value = v;
        }
    }

    private final ThreadPoolExecutor mExecutor;
    /**
     * At most two jobs of this pool are in MODE_CPU and two in MODE_NETWORK at once; a third job
     * asking for the same mode blocks in acquireResource until one gives its slot back.
     */
    private final ResourceCounter mCpuCounter = new ResourceCounter(2);
    private final ResourceCounter mNetworkCounter = new ResourceCounter(2);

    public ThreadPool() {
        this("thread-pool");
    }

    public ThreadPool(final String name) {
        mExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    private final AtomicInteger mCount = new AtomicInteger();
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, name + "-" + mCount.incrementAndGet());
                        // Thread.MIN_PRIORITY + 1 is 2, below the default priority of 5, so
                        // workers yield to the UI thread.
                        t.setPriority(Thread.MIN_PRIORITY + 1);
                        return t;
                    }
                });
    }

    // Runs the job on a worker; the listener (may be null) hears when it ends or is cancelled.
    public <T> Future<T> submit(Job<T> job, FutureListener<T> listener) {
        Worker<T> w = new Worker<T>(job, listener);
        mExecutor.execute(w);
        return w;
    }

    public <T> Future<T> submit(Job<T> job) {
        return submit(job, null);
    }

    // Lets queued jobs finish, then ends the workers; no new job is taken.
    public void shutdown() {
        mExecutor.shutdown();
    }

    /**
     * mMode and mWaitOnResource record which counter slot the worker holds or is waiting for, so
     * cancel and setMode can find it.
     */
    private class Worker<T> implements Runnable, Future<T>, JobContext {
        private final Job<T> mJob;
        private final FutureListener<T> mListener;
        private CancelListener mCancelListener;
        private ResourceCounter mWaitOnResource;
        /**
         * volatile so isCancelled can be read by the running job without taking the worker's lock.
         */
        private volatile boolean mIsCancelled;
        private boolean mIsDone;
        private T mResult;
        private int mMode;

        public Worker(Job<T> job, FutureListener<T> listener) {
            mJob = job;
            mListener = listener;
        }

        @Override
        public void run() {
            T result = null;
            // The job starts only after getting a CPU slot; if the worker is cancelled while
            // waiting for one, the job never runs and the result is null.
            if (setMode(MODE_CPU)) {
                try {
                    result = mJob.run(this);
                } catch (Throwable ex) {
                    Log.w(TAG, "Exception in running a job", ex);
                }
            }
            synchronized (this) {
                // Releases the slot of whatever mode the job ended in, then publishes the result
                // and wakes get() callers; the listener is called after the lock is let go.
                setMode(MODE_NONE);
                mResult = result;
                mIsDone = true;
                notifyAll();
            }
            if (mListener != null) mListener.onFutureDone(this);
        }

        @Override
        public synchronized void cancel() {
            if (mIsCancelled) return;
            mIsCancelled = true;
            // Wakes the counter this worker is blocked on, so acquireResource loops round and sees
            // the cancel.
            if (mWaitOnResource != null) {
                synchronized (mWaitOnResource) {
                    mWaitOnResource.notifyAll();
                }
            }
            if (mCancelListener != null) {
                mCancelListener.onCancel();
            }
        }

        @Override
        public boolean isCancelled() {
            return mIsCancelled;
        }

        @Override
        public synchronized boolean isDone() {
            return mIsDone;
        }

        @Override
        public synchronized T get() {
            while (!mIsDone) {
                try {
                    wait();
                } catch (InterruptedException ex) {
                    Log.w(TAG, "ingore exception", ex);
                }
            }
            return mResult;
        }

        @Override
        public void waitDone() {
            get();
        }

        @Override
        public synchronized void setCancelListener(CancelListener listener) {
            mCancelListener = listener;
            // A listener registered after a cancel is fired at once, so a job that sets it late
            // still hears it.
            if (mIsCancelled && mCancelListener != null) {
                mCancelListener.onCancel();
            }
        }

        @Override
        public boolean setMode(int mode) {
            // The current slot is released before the new one is sought, so a job switching from
            // CPU to NETWORK never holds both; if both network slots are taken it waits holding
            // none.
            ResourceCounter rc = modeToCounter(mMode);
            if (rc != null) releaseResource(rc);
            mMode = MODE_NONE;

            rc = modeToCounter(mode);
            if (rc != null) {
                // On a cancel during the wait this returns false with mMode left at MODE_NONE, so
                // no slot is held.
                if (!acquireResource(rc)) return false;
                mMode = mode;
            }
            return true;
        }

        private ResourceCounter modeToCounter(int mode) {
            if (mode == MODE_CPU) {
                return mCpuCounter;
            } else if (mode == MODE_NETWORK) {
                return mNetworkCounter;
            } else {
                return null;
            }
        }

        /**
         * The counter is recorded under the worker's lock so a concurrent cancel can notify it;
         * each pass either takes a free slot or waits for a release.
         */
        private boolean acquireResource(ResourceCounter counter) {
            while (true) {
                synchronized (this) {
                    if (mIsCancelled) {
                        mWaitOnResource = null;
                        return false;
                    }
                    mWaitOnResource = counter;
                }
                synchronized (counter) {
                    if (counter.value > 0) {
                        counter.value--;
                        break;
                    } else {
                        try {
                            counter.wait();
                        } catch (InterruptedException ex) {
                            // retry
                        }
                    }
                }
            }
            synchronized (this) {
                mWaitOnResource = null;
            }
            return true;
        }

        private void releaseResource(ResourceCounter counter) {
            synchronized (counter) {
                counter.value++;
                // notifyAll wakes every waiter; each takes the counter's lock in turn and checks
                // value again, so only as many proceed as there are free slots.
                counter.notifyAll();
            }
        }
    }
}
