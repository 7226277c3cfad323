/*
 * Holds a loader's result for a thread that waits on it: resultReady stores the array, sets ready
 * and wakes every thread waiting on this object's monitor, and the accessors lock the same
 * monitor.
 */
package net.rim.protocol.http.content.transcoder.utility;

import net.rim.protocol.http.content.transcoder.utility.HttpFetcher.UrlLoaderCallback;

/**
 * A Synchronous Callback.
 */
class SynchronousUrlLoaderCallback implements UrlLoaderCallback {
    final HttpFetcher fetcher;

    boolean ready;

    Object[] result;

    SynchronousUrlLoaderCallback(HttpFetcher hf) {
        fetcher = hf;
        ready = false;
        result = null;
    }

    synchronized boolean isResultReady() {
        return ready;
    }

    synchronized Object[] getResult() {
        return result;
    }

    @Override
    public synchronized void resultReady(Object[] result) {
        // ready becomes true even when result is null, as when UrlLoader.run fails or stops at
        // shutdown.
        this.result = result;
        this.ready = true;
        notifyAll();
    }

}
