/*
 * Maps the bbconnect CSS accept type to text/css and, for each request or response passed to
 * transcodeServer, hands the body's byte length to addDocumentToBSMPendingCache without changing
 * the content. Each instance registers the mapping in its constructor, before either
 * transcodeServer overload can run.
 */
package net.rim.ippp.css;

import net.rim.protocol.http.content.transcoder.HttpContentTranscoderException;
import net.rim.protocol.http.content.transcoder.RIMHttpContentTranscoder;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.retrieval.protocol.HttpTransmission;

public abstract class CssTranscoder extends RIMHttpContentTranscoder {
    private static String acceptType = "application/vnd.rim.bbconnect.css";

    private static String contentType = "text/css";

    public CssTranscoder() {
        _acceptMapping.put(CssTranscoder.acceptType,
                CssTranscoder.contentType);
    }

    public void transcodeServer(HttpRequest httpRequest)
            throws HttpContentTranscoderException {
        recordContentLength(httpRequest);
    }

    public void transcodeServer(HttpResponse httpResponse)
            throws HttpContentTranscoderException {
        recordContentLength(httpResponse);
    }

    private void recordContentLength(HttpTransmission transmission) {
        byte[] content = transmission.getContent();
        
        // A missing body is counted as length 0, so null content is still reported instead of
        // raising a NullPointerException.
        addDocumentToBSMPendingCache(content != null ? content.length : 0);
    }
}
