/*
 * Makes the inherited transcoder log constants available from this logging package without adding
 * any members.
 */
package net.rim.ippp.ucs.logging;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogConstants;

public class UcsTranscoderLogConstants extends TranscoderLogConstants
{
}
