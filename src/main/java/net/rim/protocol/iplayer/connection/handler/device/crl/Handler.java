package net.rim.protocol.iplayer.connection.handler.device.crl;

import net.rim.protocol.iplayer.connection.handler.device.ocsp.OcspRequestHandler;

/**
 * Certificate status requests; the status request handler answers them through the provider the
 * request names.
 */
public class Handler extends OcspRequestHandler {
}
