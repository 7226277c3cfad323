package net.rim.protocol.http.content.transcoder.vnd.rim.bbconnect.html;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.BitSet;
import java.util.Collection;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

import net.rim.device.api.util.server.DataBuffer;
import net.rim.protocol.http.content.transcoder.html.ContentThreshold;
import net.rim.protocol.http.content.transcoder.html.ImageFetchSession;
import net.rim.protocol.http.content.transcoder.html.TranscodeBudget;
import net.rim.protocol.http.content.transcoder.utility.HttpFetcher;
import net.rim.protocol.http.content.transcoder.utility.ImageResult;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpHeaderValue;
import net.rim.web.retrieval.protocol.HttpTransmission;

import org.apache.commons.httpclient.HeaderElement;
import org.apache.commons.httpclient.HttpException;

/**
 * Class for managing the fetching and writing out of a number of resources for a single page.
 */
class PageResourceLoader {
    /**
     * Context information for executing requests on the current page.
     */
    HttpFetcher fetcher;

    /**
     * HTTP status codes to accept, by default we accept the following mainline
     * responses:
     * 200, 204
     * 300, 301, 302, 303, 304, 307
     * 400, 403, 404
     * 500
     */
    BitSet acceptedStatusCodes;
    
    /**
     * Image fetcher helper object.
     */
    ImageFetchSession imageFetcher;

    /**
     * Cached Accept-Encoding request header.
     */
    HttpHeader acceptEncodingHeader;

    /**
     * Map of pending InlineResource requests. This is a LinkedHashMap to
     * ensure that iteration happens in-order so lowest stream numbers are
     * nearest to the top.
     */
    Map pendingRequests = new LinkedHashMap();

    /**
     * A counter indicating how many image requests are currently pending on the
     * fetcher.
     */
    int pendingImageCount;

    /**
     * Object with parsed information for the corresponding page.
     */
    TranscodeBudget pageInfo;

    /**
     * Creates a new resource loader for a page.
     * 
     * @param props
     *            Hashtable of properties for configuration
     * @param baseUrl
     *            base URL for the page source
     * @param pageInfo
     *            parsed information for the page
     */
    public PageResourceLoader(Hashtable props, URL baseUrl, TranscodeBudget pageInfo) {
        this.fetcher = new HttpFetcher(props, baseUrl);
        this.imageFetcher = new ImageFetchSession(props, baseUrl);
        this.pendingImageCount = 0;
        this.pageInfo = pageInfo;

        // initialize mainline HTTP response codes
        acceptedStatusCodes = new BitSet(599);
        // A status code works as an index into this set. A set bit means the code is accepted.
        acceptedStatusCodes.set(200);
        acceptedStatusCodes.set(204);
        acceptedStatusCodes.set(300);
        acceptedStatusCodes.set(301);
        acceptedStatusCodes.set(302);
        acceptedStatusCodes.set(303);
        acceptedStatusCodes.set(304);
        acceptedStatusCodes.set(307);
        acceptedStatusCodes.set(400);
        acceptedStatusCodes.set(403);
        acceptedStatusCodes.set(404);
        acceptedStatusCodes.set(500);

        // Adjust accepted response codes based on header
        String codeProperty = (String) props.get("x-rim-ignore-response-codes");
        if (codeProperty != null) {
            try {
                HeaderElement[] codeValues = HeaderElement.parse(codeProperty);
                if (codeValues != null && codeValues.length != 0) {
                    for (int i = 0; i < codeValues.length; ++i) {
                        HttpHeaderValue code = new HttpHeaderValue(codeValues[i]);

                        String codeName = code.getName();
                        if (codeName != null) {
                            try {
                                int codeInt = Integer.parseInt(codeName);
                                // Only codes 100 to 599 are applied. Names that are out of range
                                // or not numeric are skipped.
                                if (codeInt >= 100 && codeInt < 600) {
                                    // An acceptable entry removes its code from the accepted set,
                                    // and any other entry adds it.
                                    if (code.isAcceptable()) {
                                        acceptedStatusCodes.clear(codeInt);
                                    } else {
                                        acceptedStatusCodes.set(codeInt);
                                    }
                                }
                            } catch (NumberFormatException e) {
                                // ignore
                            }
                        }
                    }
                }
            } catch (HttpException e1) {
                // ignore, we can't parse the response codes.
            }
        }
        String acceptEncodingVal = (String) props.get("x-rim-bbc-accept-encoding");
        // The header is only built from a non-empty property. Otherwise it stays null.
        if (acceptEncodingVal != null && acceptEncodingVal.length() > 0) {
            acceptEncodingHeader = new HttpHeader("x-rim-bbc-accept-encoding", acceptEncodingVal);
        }
    }

    /**
     * This method will try to inline the given image.
     * 
     * @param src
     *            the src value of the tag.
     */
    public void loadImage(String src) {
        // Images are queued and collected later in writeResults. Scripts and stylesheets go
        // through load instead.
        InlineResource resource = new InlineResource(this);
        // Queued for later processing
        resource.queue(src, ContentThreshold.IMAGE);
    }

    /**
     * Initiates a load of a JavaScript file.
     * 
     * @param src
     *            the URL for the script file
     */
    public void loadScript(String src) {
        InlineResource resource = new InlineResource(this);
        resource.load(src, ContentThreshold.SCRIPT);
    }

    /**
     * Initiates a load of a CSS style sheet.
     * 
     * @param src
     *            the URL for the style sheet
     */
    public void loadStylesheet(String src) {
        InlineResource resource = new InlineResource(this);
        resource.load(src, ContentThreshold.STYLESHEET);
    }

    /**
     * Marks a src URL as not to be retrieved because it requires special
     * handling.
     * 
     * @param src
     *            The URL to ignore
     */
    public void ignoreUrl(String src) {
        // This method is a no op because it's not required to set a placeholder in the HashTable
    }

    /**
     * Write out any pending resources to the data Buffer.
     * 
     * @param transmission
     *            the object to alter in the event that linked resources fail to
     *            write out properly
     * @param dbuf
     *            the buffer to write the resources to
     */
    public void writeResults(HttpTransmission transmission, DataBuffer dbuf) {
        // Collect image results while time remains
        long timeAvail = pageInfo.getTimeout(); // in milliseconds
        // Stops when no image is pending or the time budget is spent. A null result leaves the
        // count unchanged.
        while (pendingImageCount > 0 && timeAvail > 0) {
            long startTime = System.currentTimeMillis();              

            ImageResult result = imageFetcher.takeResult(timeAvail);
            long time = System.currentTimeMillis() - startTime;
            // The budget shrinks by real elapsed time. For example, 5000 ms minus a 1200 ms wait
            // leaves 3800 ms for the next call.
            timeAvail -= time;

            if (result != null) {
                // would not have gotten this unless we chose to pursue it
                --pendingImageCount;

                InlineResource resource = null;
                // A result whose location is not a key in pendingRequests is dropped, but it still
                // counts as received.
                if ((resource = (InlineResource) pendingRequests.get(result.getLocation())) != null) {
                    resource.receive( result.getStatusCode(), result.getStatusLine(), 
                            result.getResponseHeaders(), result.getData());
                }
            }
        }
        // Write out any embedded content as best we can
        for (InlineResource resource : (Collection<InlineResource>) pendingRequests.values()) {
            // If not completely there then send as is
            resource.embedInto(transmission, dbuf);
        }
    }
    
    /**
     * Shuts down the image fetcher.
     */
    public void shutdown() {
        // Called from the transcoder's finally block, so it runs after failed parses too.
        if( imageFetcher != null ) {
            imageFetcher.shutdown();
        }
    }

    /**
     * Sets the base URL for resolving relative URLs based on the href attribute
     * contained within a base tag. Invalid URL values cause the base url to
     * remain unchanged.
     * 
     * @param baseUrl
     *            String containing the baseUrl path.
     */
    public void setBaseFromTag(String baseUrl) {
        try {
            // A relative href has no protocol, so new URL throws and the base stays as it was.
            setBaseURL(new URL(baseUrl));
        } catch (MalformedURLException e) {
            // An invalid base URL leaves the current one in place
        }
    }

    /**
     * Sets the URL from which relative inline URLs are resolved.
     * 
     * @param urlBase
     *            The base URL
     */
    public void setBaseURL(URL urlBase) {
        // Both fetchers are updated so scripts, stylesheets and images resolve against the same
        // base.
        if (this.fetcher != null) {
            this.fetcher.setBaseURL(urlBase);
        }
        if (this.imageFetcher != null) {
            this.imageFetcher.setBaseURL(urlBase);
        }
    }
}
