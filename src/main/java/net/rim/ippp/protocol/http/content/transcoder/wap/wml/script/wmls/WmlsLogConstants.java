package net.rim.ippp.protocol.http.content.transcoder.wap.wml.script.wmls;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogConstants;

/**
 * The WmlsTranscoder specific logging constants.
 * 
 * <p>
 * This class contains all the various constants that are specific to the
 * WmlsTranscoder.
 */
public class WmlsLogConstants extends TranscoderLogConstants 
{
}
