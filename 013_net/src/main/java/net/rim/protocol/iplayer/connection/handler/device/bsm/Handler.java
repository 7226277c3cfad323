package net.rim.protocol.iplayer.connection.handler.device.bsm;

/**
 * Handles BSM connections from the device.
 */
public class Handler extends Core {
    // No specialized processing is required, just use the
    // default processing of the Core class
}
