/*
 * Makes the transcoder logging constants available in this package without adding any.
 */
package torbeto.mirrim.xmllog;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogConstants;

public class XmlLogConstants extends TranscoderLogConstants
{
    
}
