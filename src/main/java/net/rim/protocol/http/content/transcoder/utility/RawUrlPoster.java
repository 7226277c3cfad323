/*
 * Sends a body to a URL instead of fetching it, using the fetcher's postApacheUrl with the given
 * content type.
 */
package net.rim.protocol.http.content.transcoder.utility;

import net.rim.protocol.http.content.transcoder.utility.HttpFetcher.UrlLoaderCallback;

class RawUrlPoster extends UrlLoader {
    final HttpFetcher fetcher;

    private String _contentType;

    private byte[] body;

    RawUrlPoster(HttpFetcher fetcher, String url, String encoding, byte[] body, UrlLoaderCallback suc) {
        // posted bodies are never cached
        super(fetcher, url, false, suc);
        this.fetcher = fetcher;
        // The constructor parameter named encoding is what gets sent as the content type of the
        // post.
        _contentType = encoding;
        this.body = body;
    }

    @Override
    protected Object[] loadApacheUrl() {
        return fetcher.postApacheUrl(_url, _contentType, body);
    }

    /**
     * Posts are only handled through the Apache library.
     * 
     * @see net.rim.protocol.http.content.transcoder.utility.UrlLoader#loadRimUrl()
     */
    @Override
    protected Object[] loadRimUrl() {
        // If UrlLoader.run picks the device handler, this null becomes the result: setResult does
        // not cache it and the callback receives null.
        return null;
    }
}
