package net.rim.protocol.http.content.transcoder.vnd.rim.bbconnect.html;

/**
 * Transcoder for HTML content; all of its behaviour is inherited from the
 *   inline HTML transcoder.
 */
public final class Transcoder extends
        net.rim.ippp.inline.html.HtmlInlineTranscoder
{
    /*************************************************************************
     **************************** STATIC METHODS *****************************
     *************************************************************************/
    public static final void main(final String args[])
    {}

}
