/*
 * Declares a single callback that the code notifying this listener calls with a Future<T>.
 */
package com.teltario.ephoto.util;

public interface FutureListener<T> {
    public void onFutureDone(Future<T> future);
}
