package net.rim.protocol.http.content.transcoder.logging;

import net.rim.ippp.log.HttpLogAttributes;

/**
 * This class stores the constant String values used by the 
 * TranscoderLogger class.
 */
public class TranscoderLogConstants extends HttpLogAttributes
{
}
