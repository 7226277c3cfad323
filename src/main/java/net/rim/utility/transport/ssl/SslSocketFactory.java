/*
 * Creates SSL sockets for the Apache Commons HttpClient secure socket factory interface, using the
 * SSLContext held by the SslManager singleton. Each createSocket call looks the context up again
 * and asks its socket factory for the socket.
 */
package net.rim.utility.transport.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;

import net.rim.security.ssl.SslException;
import net.rim.security.ssl.SslManager;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

public class SslSocketFactory
    implements SecureProtocolSocketFactory {

    /**
     * Returns the SSLContext provided by the SslManager.
     */
    private SSLContext getSSLContext() throws IOException {
        // An SslException becomes an IOException that keeps only its message, so it fits the
        // factory's throws clauses.
        try {
            return SslManager.getInstance().getSSLContext();
        } catch (SslException sslException) {
            throw new IOException(sslException.getMessage());
        }
    }

    /**
     * Creates an SSL socket to the given host, bound to the given local address and port.
     * @see SecureProtocolSocketFactory#createSocket(java.lang.String,int,java.net.InetAddress,int)
     */
    public Socket createSocket(String host, int port, InetAddress clientHost, int clientPort)
        throws IOException {
        return getSSLContext().getSocketFactory().createSocket(host, port, clientHost, clientPort);
    }

    /**
     * Creates an SSL socket to the given host.
     * @see SecureProtocolSocketFactory#createSocket(java.lang.String,int)
     */
    public Socket createSocket(String host, int port) throws IOException {
        return getSSLContext().getSocketFactory().createSocket(host, port);
    }

    /**
     * Layers SSL over a socket that is already connected; with autoClose true, closing the SSL
     * socket also closes the socket underneath.
     */
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
        throws IOException {
        return getSSLContext().getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort, HttpConnectionParams params)
        throws IOException {
        Socket theSocket = getSSLContext().getSocketFactory().createSocket(host, port, localAddress, localPort);
        // Linger and buffer sizes are set only when positive, so a linger of 0 leaves the socket's
        // default in place.
        if (params.getLinger() > 0) {
            theSocket.setSoLinger(true, params.getLinger());
        }
        if (params.getReceiveBufferSize() > 0) {
            theSocket.setReceiveBufferSize(params.getReceiveBufferSize());
        }
        if (params.getSendBufferSize() > 0) {
            theSocket.setSendBufferSize(params.getSendBufferSize());
        }
        // Timeout and no-delay are always applied, so a timeout of 0 makes reads block with no
        // limit.
        theSocket.setSoTimeout(params.getSoTimeout());
        theSocket.setTcpNoDelay(params.getTcpNoDelay());
        return theSocket;
    }

}
