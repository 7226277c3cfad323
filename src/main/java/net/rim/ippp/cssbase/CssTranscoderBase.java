package net.rim.ippp.cssbase;

import net.rim.protocol.http.content.transcoder.BBCHttpContentTranscoder;

/**
 * Base transcoder that maps application/vnd.rim.bbconnect.css to text/css in the accept mapping.
 */
public abstract class CssTranscoderBase extends BBCHttpContentTranscoder
{

    private static String CSS_CONTENT_TYPE  = "application/vnd.rim.bbconnect.css";
    private static String CSS_MAPPED_TYPE   = "text/css";

    public CssTranscoderBase()
    {
        // Each instance, including every subclass, pairs the vendor CSS type with text/css in the
        // inherited accept mapping.
        _acceptMapping.put( CSS_CONTENT_TYPE, CSS_MAPPED_TYPE );
    }
}
