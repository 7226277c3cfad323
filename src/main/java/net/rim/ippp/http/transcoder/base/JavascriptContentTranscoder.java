package net.rim.ippp.http.transcoder.base;

import net.rim.protocol.http.content.transcoder.HttpContentTranscoderException;
import net.rim.protocol.http.content.transcoder.RIMHttpContentTranscoder;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.retrieval.protocol.HttpTransmission;

/**
 * The base class of the Javascript transcoders.
 **/
public abstract class JavascriptContentTranscoder extends RIMHttpContentTranscoder {
    private static String mimeType            = "application/vnd.rim.bbconnect.javascript";
    private static String acceptedTypes = "application/x-javascript, text/javascript, text/ecmascript";

    public JavascriptContentTranscoder() {
        // Each instance stores this same pair in the inherited mapping: the comma-separated script
        // types under the mimeType key.
        _acceptMapping.put(mimeType, acceptedTypes);
    }


    //////////////////////////////////////
    // Upstream to the internet host    //
    //////////////////////////////////////

    /**
     * Records the size of the uplink request's content. The request object is not modified.
     *
     * @param request summary of request to internet host
     */
    public void transcodeServer(HttpRequest request) throws HttpContentTranscoderException {
        cacheContentLength(request);
    }


    //////////////////////////////////////
    // Downstream from the internet host //
    //////////////////////////////////////

    /**
    * Records the size of the downlink response's content.
    * @param response response from internet server
    */
    public void transcodeServer(HttpResponse response) throws HttpContentTranscoderException {
        cacheContentLength(response);
    }

    /**
     * Serves both directions, since requests and responses are both HttpTransmission.
     */
    private void cacheContentLength(HttpTransmission connection) {
        byte[] content = connection.getContent();
        // Missing content is recorded as size 0 rather than skipped, so each transmission makes
        // exactly one cache call.
        addDocumentToBSMPendingCache(content != null ? content.length : 0);
    }
}
