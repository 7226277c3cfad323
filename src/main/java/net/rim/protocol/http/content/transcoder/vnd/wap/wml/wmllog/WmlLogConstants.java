package net.rim.protocol.http.content.transcoder.vnd.wap.wml.wmllog;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogConstants;

/**
 * Gives the WML transcoder access to the transcoder logging constants it
 * inherits.
 */
public class WmlLogConstants extends TranscoderLogConstants
{
}
