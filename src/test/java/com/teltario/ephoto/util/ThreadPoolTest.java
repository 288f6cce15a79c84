/*
 * ThreadPool and JobLimiter are tested. A submitted Job runs on a pool thread, and its Future
 * gives back the result and tells a FutureListener when done. Cancelling reaches a running job
 * through the cancel listener it set on its JobContext, after which get returns null. A JobLimiter
 * over a pool runs at most its limit of jobs together. Latches with five-second waits keep a test
 * from hanging if a callback never comes.
 */
package com.teltario.ephoto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.teltario.ephoto.util.ThreadPool.CancelListener;
import com.teltario.ephoto.util.ThreadPool.Job;
import com.teltario.ephoto.util.ThreadPool.JobContext;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolTest {
    @Test
    public void completedJobGivesResultAndTellsListener() throws Exception {
        final CountDownLatch heard = new CountDownLatch(1);
        Future<Integer> f = new ThreadPool().submit(new Job<Integer>() {
            @Override
            public Integer run(JobContext jc) {
                return 6 * 7;
            }
        }, new FutureListener<Integer>() {
            @Override
            public void onFutureDone(Future<Integer> future) {
                heard.countDown();
            }
        });
        // get blocks until the job has returned 6 * 7.
        assertEquals(Integer.valueOf(42), f.get());
        assertTrue(f.isDone());
        assertFalse(f.isCancelled());
        // The listener is awaited through a latch, allowing for it being called on another thread
        // after get returns.
        assertTrue(heard.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void cancelReachesTheRunningJob() throws Exception {
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch cancelled = new CountDownLatch(1);
        Future<String> f = new ThreadPool().submit(new Job<String>() {
            @Override
            public String run(JobContext jc) {
                // The listener is set before started is counted down, so a cancel issued after
                // started.await always finds it.
                jc.setCancelListener(new CancelListener() {
                    @Override
                    public void onCancel() {
                        cancelled.countDown();
                    }
                });
                started.countDown();
                try {
                    // The job blocks until onCancel counts the latch down, or for at most five
                    // seconds.
                    cancelled.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    return "interrupted";
                }
                return jc.isCancelled() ? null : "not cancelled";
            }
        });
        assertTrue(started.await(5, TimeUnit.SECONDS));
        f.cancel();
        // The cancelled job returns null, and get hands that value on.
        assertNull(f.get());
        assertTrue(f.isCancelled());
    }

    @Test
    public void jobLimiterRunsAtMostLimitJobsAtOnce() throws Exception {
        // At most 2 of the submitted jobs may run together.
        JobLimiter limiter = new JobLimiter(new ThreadPool(), 2);
        final AtomicInteger running = new AtomicInteger();
        final AtomicInteger peak = new AtomicInteger();
        Job<Void> job = new Job<Void>() {
            @Override
            public Void run(JobContext jc) {
                int now = running.incrementAndGet();
                // The lock makes reading, comparing and setting the peak one step across threads.
                synchronized (peak) {
                    peak.set(Math.max(peak.get(), now));
                }
                try {
                    // The 30 ms sleep keeps jobs overlapping, so the limit is actually reached.
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    // ends early
                }
                running.decrementAndGet();
                return null;
            }
        };
        Future<?>[] futures = new Future<?>[6];
        for (int i = 0; i < futures.length; i++) futures[i] = limiter.submit(job, null);
        for (Future<?> f : futures) f.get();
        // A peak of exactly 2 shows two jobs did run together and three never did.
        assertEquals(2, peak.get());
    }
}
