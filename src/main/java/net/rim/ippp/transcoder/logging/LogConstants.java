/*
 * Makes the inherited transcoder log constants reachable from this package without adding any.
 */
package net.rim.ippp.transcoder.logging;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogConstants;

public class LogConstants extends TranscoderLogConstants
{
}
