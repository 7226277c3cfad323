package net.rim.protocol.http.content.transcoder.vnd.rim.ucs;

import net.rim.ippp.ucs.transcoder.UcsHttpTranscoder;

/**
 * Specific transcoder for the vnd/rim/ucs content type.
 *
 */
public class Transcoder extends UcsHttpTranscoder
{
	// subclass of the generic UcsHttpTranscoder, this class needs no extra code.
}
