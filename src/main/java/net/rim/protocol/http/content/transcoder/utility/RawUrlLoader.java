/*
 * Loads a URL and returns the fetcher's result array unchanged, so the body stays as bytes; both
 * load paths pass this loader's URL and cache flag straight to the matching HttpFetcher method.
 */
package net.rim.protocol.http.content.transcoder.utility;

import net.rim.protocol.http.content.transcoder.utility.HttpFetcher.UrlLoaderCallback;

/**
 * A URL loader that returns the content as bytes.
 */
class RawUrlLoader extends UrlLoader {
    final HttpFetcher fetcher;

    RawUrlLoader(HttpFetcher fetcher, String url, boolean useCache, UrlLoaderCallback suc) {
        super(fetcher, url, useCache, suc);
        this.fetcher = fetcher;
    }

    @Override
    protected Object[] loadApacheUrl() {
        return fetcher.loadApacheUrl(_url, useCache);
    }

    @Override
    protected Object[] loadRimUrl() {
        return fetcher.loadRimUrl(_url, useCache);
    }

}
