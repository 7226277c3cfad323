package torbeto.mirrim.mirrimwml;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogConstants;

/**
 * WmlLogConstants extends TranscoderLogConstants
 */
public class WmlLogConstants extends TranscoderLogConstants {
	
}
