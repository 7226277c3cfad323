/*
 * Makes the transcoder log constants available in this package by subclassing them, adding
 * nothing.
 */
package torbeto.mirrim.wmls;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogConstants;

public class LogConstants
extends TranscoderLogConstants
{
}
