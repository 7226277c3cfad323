/*
 * Adds no members and only exposes the inherited transcoder log constants under this package.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.cod.logging;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogConstants;

public class CodLogConstants extends TranscoderLogConstants {}
