/*
 * Supplies the HTTP client's secure-socket hook with TLS sockets from one factory built once at
 * class load. The static block creates a TLS context whose only trust manager is a
 * TrustAllManager. Every createSocket overload passes its arguments unchanged to that factory, so
 * all instances of this class share it.
 */
package net.rim.web.retrieval.protocol;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * SSLTrustAllProtocolSocketFactory creates SSL sockets that accept any
 * server certificate, including self-signed ones.
 */
public class SSLTrustAllProtocolSocketFactory implements SecureProtocolSocketFactory {
    /**
     * Shared by every instance; it is set only in the static block and never replaced afterwards.
     */
    private static SSLSocketFactory sslSocketFactory;

    // initializing static factory; it stays null if the context cannot be set up
    static {
        TrustManager[] trustAllCerts = new TrustManager[] {
            new TrustAllManager()
        };

        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // Null key managers and a null random source leave those choices to the installed
            // security providers, so no client key material is configured here.
            sc.init(null, trustAllCerts, null);
            sslSocketFactory = sc.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
        } catch (KeyManagementException e) {
        }
    }

    public Socket createSocket(String host, int port, InetAddress clientHost, int clientPort)
        throws IOException, UnknownHostException {
        try {
            return sslSocketFactory.createSocket(host, port, clientHost, clientPort);
        } catch (RuntimeException e) {
            throw e;
        }
    }

    public Socket createSocket(String host, int port) 
        throws IOException, UnknownHostException {
        try {
            return sslSocketFactory.createSocket(host, port);
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * Layers TLS over a socket that is already connected; autoClose decides whether closing the
     * TLS socket also closes the socket passed in.
     */
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
        throws IOException, UnknownHostException {
        try {
            return sslSocketFactory.createSocket(socket, host, port, autoClose);
        } catch (RuntimeException e) {
            throw e;
        }
    }
}
