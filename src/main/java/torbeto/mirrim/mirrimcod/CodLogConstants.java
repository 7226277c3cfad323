/*
 * Extends TranscoderLogConstants with no members of its own.
 */
package torbeto.mirrim.mirrimcod;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogConstants;

public class CodLogConstants extends TranscoderLogConstants
{
}
