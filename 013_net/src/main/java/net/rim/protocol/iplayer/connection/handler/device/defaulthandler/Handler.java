package net.rim.protocol.iplayer.connection.handler.device.defaulthandler;

/**
 * A <code>ConnectionHandler</code> implementation that uses default handler processing
 * without any modifications
 */
public class Handler extends BaseHandler {
    // no differences from BaseHandler
}
