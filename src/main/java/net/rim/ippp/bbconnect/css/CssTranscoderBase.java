package net.rim.ippp.bbconnect.css;

import net.rim.protocol.http.content.transcoder.HttpContentTranscoderException;
import net.rim.protocol.http.content.transcoder.RIMHttpContentTranscoder;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.retrieval.protocol.HttpTransmission;

public abstract class CssTranscoderBase extends RIMHttpContentTranscoder
{
    private static String acceptMimeType = "application/vnd.rim.bbconnect.css";
    private static String cssMimeType    = "text/css";


    public CssTranscoderBase()
    {
        // Maps the vendor accept type to text/css in the inherited accept mapping; this runs on
        // every construction.
        _acceptMapping.put(acceptMimeType, cssMimeType);
    }

    /**
     * Records the size of a request's content in the BSM pending cache.
     */
    public void transcodeServer(HttpRequest transmission) throws HttpContentTranscoderException
    {
        cacheContentLength(transmission);
    }

    /**
     * Records the size of a response's content in the BSM pending cache.
     */
    public void transcodeServer(HttpResponse transmission) throws HttpContentTranscoderException
    {
        cacheContentLength(transmission);
    }

    /**
     * Adds the content length of the transmission (0 when there is no content)
     * to the BSM pending cache.
     */
    private void cacheContentLength(HttpTransmission trans)
    {
        byte[] content = trans.getContent();
        // A missing body counts as length 0, so the pending cache is still updated for a
        // transmission without content instead of throwing on null.
        int length = (content != null) ? content.length : 0;

        addDocumentToBSMPendingCache(length);
    }
}
