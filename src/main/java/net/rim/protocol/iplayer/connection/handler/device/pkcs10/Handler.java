package net.rim.protocol.iplayer.connection.handler.device.pkcs10;

/**
 * The certificate request handler under the name the connection loader builds.
 */
public class Handler extends Pkcs10Handler {
}
