package net.rim.protocol.http.content.transcoder.vnd.wap.wml.logging;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogConstants;

/**
 * Log Constants for the vnd.wap.wml Transcoder
 *
 */
public class WmlTranscoderLogConstants extends TranscoderLogConstants
{
}
