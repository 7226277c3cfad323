package net.rim.protocol.iplayer.connection.handler.device.ocsp;

/**
 * Exception that indicates that the response that was received was in some way not a conforming response.
 */

public class ResponseParsingException extends Exception {

}
