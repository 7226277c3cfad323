package net.rim.protocol.http.content.transcoder.vnd.rim.bbconnect.css;

import net.rim.ippp.bbconnect.css.CssTranscoderBase;

/**
 * CSS transcoder; all behaviour comes from the base class.
 */
public final class Transcoder extends CssTranscoderBase
{
    // does nothing
    public static final void main(String[] args)
    {
    }
}
