/*
 * Declares no members of its own, so everything it offers comes from its parent class.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.ucs.logging;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogConstants;

public class UcsTranscoderLogConstants extends TranscoderLogConstants {

}
