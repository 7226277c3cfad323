/*
 * Empty subclass of TranscoderLogConstants that adds no constants of its own.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.xml.a;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogConstants;

public class VndRimXmlLogConstants extends TranscoderLogConstants {

}
