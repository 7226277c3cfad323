/*
 * Inherits the transcoder log constants unchanged and adds no members of its own.
 */
package net.rim.ippp.ucs.logging;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogConstants;

public class UcsLogConstants extends TranscoderLogConstants {
}
