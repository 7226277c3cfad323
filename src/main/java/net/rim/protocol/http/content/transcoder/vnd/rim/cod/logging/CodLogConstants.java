package net.rim.protocol.http.content.transcoder.vnd.rim.cod.logging;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogConstants;

/**
 * Logging related constants of the vnd.rim.cod transcoder.
 */
public class CodLogConstants extends TranscoderLogConstants
{
}
