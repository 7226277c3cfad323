/*
 * Base for URL fetches run as jobs. run returns at once on shutdown, otherwise looks up the
 * fetcher's shared result cache by URL, and on a miss uses useRimHandler to call the subclass's
 * device-handler or Apache load method. A fetched result is cached and handed to the callback.
 * Every run, even one that stops at shutdown or throws, decrements the fetcher's active job count
 * under the queue write lock and then calls checkRunningJobs.
 */
package net.rim.protocol.http.content.transcoder.utility;

import net.rim.protocol.http.content.transcoder.utility.HttpFetcher.UrlLoaderCallback;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.utility.jobpool.LogKeyProvider;
import net.rim.shared.service.log.LogService;

/**
 * Holds the common implementation of URL loading; subclasses perform the actual load.
 */
abstract class UrlLoader implements Runnable, LogKeyProvider {

    final HttpFetcher fetcher;

    String _url;

    boolean useCache;

    UrlLoaderCallback callback;

    /**
     * Stays null until a load finishes or the cache supplies a value; once it is non-null,
     * getResult no longer consults the cache.
     */
    Object[] result;

    UrlLoader(HttpFetcher fetcher, String url, boolean useCache, UrlLoaderCallback callback) {
        this.fetcher = fetcher;
        _url = url;
        this.useCache = useCache;
        this.callback = callback;
        result = null;
        if (TranscoderLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
            TranscoderLogger.log(LogService.LEVEL_ALL, "HTTP ASYNC REQUEST [" + _url + "] ["
                    + HttpFetcher.excelTime() + "]");
        }
    }

    public String getUrl() {
        return _url;
    }

    /**
     * Checks the cache only while no result is held, and notifies the callback on a cache hit, so
     * a hit found by run needs no separate notification.
     */
    public Object[] getResult() {
        if (result == null) {
            result = (Object[]) fetcher.resultCache.get(_url);
            if (result != null) {
                if (TranscoderLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
                    TranscoderLogger.log(LogService.LEVEL_ALL, "HTTP ASYNC INCACHE [" + _url + "] ["
                            + HttpFetcher.excelTime() + "]");
                }
                kickCallback();
            }
        }
        return result;
    }

    /**
     * A null result is not cached, so a later loader for the same URL fetches again; the callback
     * is notified either way.
     */
    private void setResult(Object[] result) {
        this.result = result;
        if (this.result != null) {
            fetcher.resultCache.put(_url, this.result);
        }
        kickCallback();
    }

    /**
     * Passes whatever result is currently held, which may be null.
     */
    final void kickCallback() {
        if (callback != null) {
            callback.resultReady(result);
        }
    }

    /**
     * Uses the device handler always when the image fetcher is enabled; otherwise only for URLs with more than one
     * question mark or when a non-basic authentication type is configured.
     * 
     * @param url
     * @return true if the device handler is to be used
     */
    private boolean useRimHandler(String url) {
        // With the image fetcher enabled every URL goes to the device handler, whatever its shape
        // or the stored authentication settings.
        boolean isRim = HttpFetcher.imageFetcherEnabled;
        if (!isRim) {
            int i1 = url.indexOf('?');
            int i2 = url.lastIndexOf('?');

            // Contains more than one question mark
            boolean proxy = (i1 >= 0 && i1 < i2);
            // Non-basic proxy or content authentication
            DeviceStorageInterface deviceStorageFor = DeviceStorage.getDeviceStorageFor(fetcher.deviceId);
            DeviceStorageRecord proxyAuth = deviceStorageFor.get("ProxyAuthenticationType");
            DeviceStorageRecord contentAuth = deviceStorageFor.get("ContentAuthenticationType");
            // Since && binds tighter than ||, either stored type alone forces the device handler
            // when it is not "basic" in any case; a missing record counts as basic.
            proxy |=
                (proxyAuth != null && !((String) proxyAuth.getData()).equalsIgnoreCase("basic") || contentAuth != null
                    && !((String) contentAuth.getData()).equalsIgnoreCase("basic"));

            isRim = proxy;
        }
        return isRim;
    }

    @Override
    public void run() {
        boolean completed = false;
        try {
            // Returning here still runs the finally block, so the callback gets a null result and
            // the job count is still decremented.
            if (fetcher.shutdownRequested) {
                return;
            }
            // On a cache hit getResult has already notified the callback, so the fetch is skipped.
            if (getResult() == null) {
                if (TranscoderLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
                    TranscoderLogger.log(LogService.LEVEL_ALL, "HTTP ASYNC FETCH [" + _url + "] ["
                            + HttpFetcher.excelTime() + "]");
                }

                Object[] fetchedResult = useRimHandler(_url) ? loadRimUrl() : loadApacheUrl();

                if (TranscoderLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
                    TranscoderLogger.log(LogService.LEVEL_ALL, "HTTP ASYNC RECEIVED [" + _url + "] ["
                            + HttpFetcher.excelTime() + "]");
                }

                setResult(fetchedResult);
            }
            // Reached only without an exception; both success paths have already notified the
            // callback.
            completed = true;
        } catch (Exception e) {
            // the finally block notifies the callback
        } catch (Throwable t) {
            // the finally block notifies the callback
        } finally {
            // A waiting caller such as SynchronousUrlLoaderCallback is notified on failure or
            // shutdown instead of waiting forever.
            if (!completed) {
                kickCallback();
            }
            // activeJobs is shared with the fetcher and changed only under this write lock;
            // checkRunningJobs is called only after the lock is released.
            fetcher.queueLock.writeLock().lock();
            try {
                fetcher.activeJobs--;
            } finally {
                fetcher.queueLock.writeLock().unlock();
            }
            fetcher.checkRunningJobs();
        }
    }

    /**
     * This method should be implemented to load the URL.
     * 
     * @return should be in the format of the HttpFetcher loadUrl
     */
    protected abstract Object[] loadRimUrl();

    /**
     * Must return an array in the fetcher's format; TextualUrlLoader relies on slot 1 holding the
     * headers and slot 2 the body.
     */
    protected abstract Object[] loadApacheUrl();

    /*
     * (non-Javadoc)
     * @see net.rim.utility.jobpool.LogKeyProvider#getLogKeyName()
     */
    @Override
    public String getLogKeyName() {
        return "DEVICEPIN:CONNECTIONID";
    }

    /*
     * (non-Javadoc)
     * @see net.rim.utility.jobpool.LogKeyProvider#getLogKeyValue()
     */
    @Override
    public String getLogKeyValue() {
        // Gives the device and connection ids joined by a colon, in the same order as the key name
        // "DEVICEPIN:CONNECTIONID".
        return fetcher.deviceId + ":" + fetcher.connectionId;
    }
}
