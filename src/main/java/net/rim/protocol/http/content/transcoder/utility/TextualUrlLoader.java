/*
 * Fetches a URL through the same two fetcher paths as the raw loader, then replaces the body bytes
 * in the result array with decoded text. The charset is read from the response's Content-Type
 * header, and that charset and defaultCharset are both passed to the fetcher's decodeData.
 */
package net.rim.protocol.http.content.transcoder.utility;

import net.rim.protocol.http.content.transcoder.utility.HttpFetcher.UrlLoaderCallback;

import net.rim.web.retrieval.protocol.ProtocolUtilities;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderGroup;

/**
 * An URL loader that converts the content to string.
 */
class TextualUrlLoader extends UrlLoader {
    final HttpFetcher fetcher;

    private String defaultCharset;

    TextualUrlLoader(HttpFetcher fetcher, String url, boolean useCache, String defaultCharset, UrlLoaderCallback suc) {
        super(fetcher, url, useCache, suc);
        this.fetcher = fetcher;
        this.defaultCharset = defaultCharset;
    }

    @Override
    protected Object[] loadApacheUrl() {
        return convertToString(fetcher.loadApacheUrl(_url, useCache));
    }

    @Override
    protected Object[] loadRimUrl() {
        return convertToString(fetcher.loadRimUrl(_url, useCache));
    }

    /**
     * Changes the array in place, treating slot 1 as the response headers and slot 2 as the body.
     * A null array, one shorter than three slots, or a null body is returned untouched.
     */
    private Object[] convertToString(Object[] rp) {
        byte[] bytes;
        // The length check guards the reads of slots 1 and 2.
        if ((rp != null) && (rp.length > 2)) {
            HeaderGroup headers = (HeaderGroup) rp[1];
            bytes = (byte[]) rp[2];
            if (bytes != null) {
                // convert to string using the charset of the content type
                String charset = null;
                // If there is no Content-Type header, charset stays null and only defaultCharset
                // is there to guide decodeData.
                Header contentType = headers.getFirstHeader("Content-Type");
                if (contentType != null) {
                    charset = ProtocolUtilities.getCharsetValue(contentType.getValue());
                }
                // From here slot 2 holds decodeData's result instead of a byte array, and that
                // result is what gets cached and handed to the callback.
                rp[2] = fetcher.decodeData(bytes, charset, defaultCharset);
            }
        }
        return rp;
    }
}
