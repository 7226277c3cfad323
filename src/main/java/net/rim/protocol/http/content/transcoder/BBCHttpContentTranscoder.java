package net.rim.protocol.http.content.transcoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpHeaderUtilities;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.retrieval.protocol.HttpTransmission;

/**
 * This class is similar to RIMHttpContentTranscoder and is intended to be a common
 * superclass for all the transcoders used by the BBC.
 */
public abstract class BBCHttpContentTranscoder extends RIMHttpContentTranscoder {

    /**
     * These are bit flags with distinct bits, so both can be combined in one long.
     */
    public final long BBC_PROPS_LINK_DISALLOW_MISSING_TYPE_ATTR  = 0x0001;
    public final long BBC_PROPS_SCRIPT_DISALLOW_MISSING_TYPE_ATTR  = 0x0002; 

 
    /**
     * Constructor for the base class for BBC content transcoders
     */
  public BBCHttpContentTranscoder() {
    super();
  }
    
  /**
     * Transcodes the given HttpRequest using its own headers.
     * @param h HttpRequest to be transcoded.
     */
    public void transcodeServer(HttpRequest h){
        if(h==null) {
            return;
        }
            
        // Keys are lower-cased so that lookups such as x-rim-bbc-accept-encoding match any header
        // casing. A repeated header name keeps only its last value, and Hashtable rejects a null
        // value.
        Hashtable httpRequestHeaderPairs = new Hashtable();
        Enumeration headers = h.getHeaders();
        while (headers.hasMoreElements()) {
            HttpHeader header = (HttpHeader) headers.nextElement();
            String key = header.getName().toLowerCase();
            String value = header.getValue();
            httpRequestHeaderPairs.put(key, value);
        }

        transcodeServerInternal(h, httpRequestHeaderPairs);
    }

    /**
     * Transcodes the given HttpResponse using the headers of the device request.
     * @param h HttpResponse to be transcoded.
     */
    public void transcodeServer(HttpResponse h) {
            
        if(h==null) {
            return;
        }

        // Response transcoding reads the stored device request's headers, not the response's own.
        // With no stored request the map is empty and no BBC encoding is applied.
        Hashtable httpRequestHeaderPairs = new Hashtable();
        if (_deviceRequest != null) {
            Enumeration headers = _deviceRequest.getHeaders();

            while (headers.hasMoreElements()) {
                HttpHeader header = (HttpHeader) headers.nextElement();
                String key = header.getName().toLowerCase();
                String value = header.getCombinedValues();
                httpRequestHeaderPairs.put(key, value);
            }
        }

        transcodeServerInternal(h, httpRequestHeaderPairs);
    }


	/**
     * This method does the final output transcoding on the http transmission.
     * It is assumed that all the request attributes have been normalised into
     * httpRequestHeaderPairs (all keys are lower case).
     * 
     * @param h
     * @param httpRequestHeaderPairs
     */
    protected void transcodeServerInternal(HttpTransmission h, Hashtable httpRequestHeaderPairs){         
        // Order matters here. The BSM cache records the content length before
        // addBBCContentEncoding may replace the body with a shorter encoded one. Null content
        // counts as 0.
        addDocumentToBSMPendingCache((h.getContent() != null ? h.getContent().length : 0), h); //Add response headers and content size to the BSM pending cache
        // Transcode Content-Encoding to RIM Content-Encoding that Content Decoder can decode
        addBBCContentEncoding(h, httpRequestHeaderPairs);
    }

    protected void addBBCContentEncoding(HttpTransmission httpTrans, Map httpRequest) {
        byte [] content = httpTrans.getContent();
        // Null or empty content is left unchanged.
        if(content == null || content.length <= 0){
            return;
        }
        
        // Without this request header the content is never re-encoded.
        String requestEncodingHeader = (String)httpRequest.get("x-rim-bbc-accept-encoding".toLowerCase());

        if( requestEncodingHeader != null ){
            HttpHeader defaultAcceptEncodingHeader;
            
            // Use the device's accepted encodings to encode the content
            try {
                defaultAcceptEncodingHeader = new HttpHeader("Accept-Encoding", requestEncodingHeader);

                // The buffer starts at the original length, since only shorter output is kept.
                ByteArrayOutputStream bos = new ByteArrayOutputStream(content.length);
                HttpHeader defaultContentEncodingHeader = 
                    new HttpHeader("x-rim-bbc-content-encoding", null);
                OutputStream tempOutputStream =
                    HttpHeaderUtilities.addContentEncoding(bos, 
                                                           defaultAcceptEncodingHeader, 
                                                           defaultContentEncodingHeader);
                tempOutputStream.write(content);
                // Closing before reading bos flushes any output the encoding stream still buffers.
                tempOutputStream.close();

                byte[] encodedContent = bos.toByteArray();
                String encoding = defaultContentEncodingHeader.getValue();
                // The encoded body is kept only if it is strictly shorter and an encoding other
                // than "none" was recorded. For example, 1000 bytes encoded to 1000 bytes keeps
                // the original.
                if ((encodedContent != null) && 
                    (encodedContent.length < content.length) && 
                    (encoding != null) && 
                    (encoding.length() > 0) && 
                    (!encoding.equals("none"))) {
                    // All updates to httpTrans come after encoding has finished, so an IOException
                    // during writing leaves the transmission unchanged.
                    httpTrans.putHeader(defaultContentEncodingHeader);
                    // Update the Body and the corresponding Content-Length header
                    httpTrans.setContent(encodedContent);
                    httpTrans.setContentLength(encodedContent.length);
                }
            } catch(IOException io){
            }
        }
    }
    

}
