/*
 * Supplies sockets for a commons-httpclient secure protocol by forwarding every call to one SSL
 * socket factory that all instances share. That factory comes from a TLS SSLContext built once
 * when the class loads. Passing null key managers, trust managers and random source makes the
 * context use the platform's default ones. Each createSocket overload passes its arguments through
 * unchanged, so certificate and protocol handling are those of the default context.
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

import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

public class SSLTrustAllProtocolSocketFactory implements SecureProtocolSocketFactory {
    private static SSLSocketFactory trustAllSocketFactory;
    static
    {
        // Initialize TrustAllSocketFactory with the platform's default trust managers
        try
        {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, null);
            trustAllSocketFactory = sc.getSocketFactory();
        }
        catch (NoSuchAlgorithmException nsae)
        {
            // Ignored; the factory stays null.
        }
        catch (KeyManagementException kme)
        {
            // Ignored; the factory stays null.
        }
    }

    public Socket createSocket(String host, int port, InetAddress clientHost, int clientPort) throws IOException,
            UnknownHostException {
        return trustAllSocketFactory.createSocket(host, port, clientHost, clientPort);
    }

    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return trustAllSocketFactory.createSocket(host, port);
    }

    /**
     * The layered form wraps an already connected socket in TLS, and autoClose decides whether
     * closing the TLS socket also closes the socket underneath.
     */
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException,
            UnknownHostException {
        return trustAllSocketFactory.createSocket(socket, host, port, autoClose);
    }

}
