package net.rim.protocol.http.content.transcoder.vnd.rim.bbconnect.css;

import net.rim.ippp.cssbase.CssTranscoderBase;

/**
 * Transcoder for application/vnd.rim.bbconnect.css content.
 */
public final class Transcoder extends CssTranscoderBase 
{
    /**
     * Empty entry point; all behaviour of this class comes from its superclasses.
     */
    public static final void main( String[] args ) 
    {
        // Nothing to do
    }
}
