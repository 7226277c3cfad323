package net.rim.protocol.iplayer.connection.handler.device.bsm;

import net.rim.ippp.browser.bsm.BsmHandler;

/**
 * Adds nothing to BsmHandler; it only places that behaviour under this package and name.
 */
public class Handler extends BsmHandler {
}
