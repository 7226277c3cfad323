package net.rim.protocol.iplayer.connection.handler.device.bsm;

import net.rim.protocol.iplayer.connection.handler.device.browsersession.BsmConnectionHandler;

/**
 * Adds nothing to BsmConnectionHandler; it only places that behaviour under this package and name.
 */
public class Handler extends BsmConnectionHandler {
}
