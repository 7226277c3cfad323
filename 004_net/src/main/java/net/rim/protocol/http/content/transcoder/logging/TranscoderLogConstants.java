package net.rim.protocol.http.content.transcoder.logging;

import net.rim.protocol.iplayer.connection.handler.device.http.logging.HttpHandlerLogConstants;

/**
 * This class is responsible for the all the constants used in the logging for
 * the Content Transcoder.
 */
public class TranscoderLogConstants extends HttpHandlerLogConstants {
}
