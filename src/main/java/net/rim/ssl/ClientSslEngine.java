/*
 * Client-mode SSL handler that passes its arguments to SslEngineHandler with client mode on and
 * the caller's choice of peer verification.
 */
package net.rim.ssl;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLException;

import net.rim.transport.IoHandler2;

/**
 * An SSL engine for client-side communication.
 * 
 */
public class ClientSslEngine extends SslEngineHandler {
    public ClientSslEngine(String host, int port, IoHandler2 delegate, SslConfig parameters, boolean verifyPeer) throws KeyManagementException, NoSuchAlgorithmException, SSLException {
        super(host, port, delegate, parameters, true, verifyPeer);
    }
}
