/*
 * Abstract base for the bbconnect CSS transcoders; each instance, when constructed, maps the
 * vendor CSS content type to text/css in the inherited accept mapping.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.bbconnect.css;

import net.rim.protocol.http.content.transcoder.BBCHttpContentTranscoder;

abstract class BbConnectCssTranscoder extends BBCHttpContentTranscoder {

    private static String BBCONNECT_CSS_CONTENT_TYPE = "application/vnd.rim.bbconnect.css";
    private static String CSS_CONTENT_TYPE = "text/css";
    
    public BbConnectCssTranscoder(){
        _acceptMapping.put(BBCONNECT_CSS_CONTENT_TYPE, CSS_CONTENT_TYPE);
    }

}
