package net.rim.ippp.jad.cod;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogConstants;

/**
 * Log constants for the vnd.rim.cod transcoder.
 */
public class CodLogConstants extends TranscoderLogConstants 
{
}
