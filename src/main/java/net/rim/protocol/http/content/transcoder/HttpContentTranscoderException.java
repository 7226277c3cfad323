/*
 * Base checked exception for transcoder failures; as an IOException subclass it can be thrown
 * wherever IOException is declared.
 */
package net.rim.protocol.http.content.transcoder;

import java.io.IOException;

/**
 * Transcoder Base Exception.
 */

public class HttpContentTranscoderException extends IOException
{
    /**
     * Constructor
     */
    public HttpContentTranscoderException()
    {    	
    }

    /**
     * Constructor
     * @param errorMessage String
     */
    public HttpContentTranscoderException(String errorMessage)
    {
    	super(errorMessage);
    }
}
