/*
 * Adds nothing of its own and only inherits TranscoderLogConstants under this package.
 */
package torbeto.mirrim.mirrimxml;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogConstants;

public class XmlLogConstants extends TranscoderLogConstants {}
