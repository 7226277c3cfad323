/*
 * Server-mode SSL handler that passes its arguments to SslEngineHandler with client mode and peer
 * verification both off; client authentication follows the SslConfig flags.
 */
package net.rim.ssl;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLException;

import net.rim.transport.IoHandler2;

/**
 * An SSL engine for server-side communication.
 * 
 */
public class ServerSslEngine extends SslEngineHandler {
    public ServerSslEngine(String host, int port, IoHandler2 delegate, SslConfig parameters) throws KeyManagementException, NoSuchAlgorithmException, SSLException {
        super(host, port, delegate, parameters, false, false);
    }
}
