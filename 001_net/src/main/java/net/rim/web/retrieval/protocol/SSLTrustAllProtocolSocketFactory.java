/*
 * Supplies commons-httpclient with TLS sockets whose certificate checks are delegated to
 * TrustAllManager. One SSLSocketFactory is built once in a static initializer and every
 * createSocket overload hands the call to it, so all instances share it. The overload that takes
 * HttpConnectionParams also applies the connect timeout and socket options itself.
 */
package net.rim.web.retrieval.protocol;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import net.rim.ippp.impl.core.http.filter.ssl.TrustAllManager;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * An implementation of SecureProtocolSocketFactory which uses the TrustAllManager.
 */
public class SSLTrustAllProtocolSocketFactory implements SecureProtocolSocketFactory {

    /** The SSL socket factory which will be used to generate Sockets. */
    private static SSLSocketFactory trustAllSocketFactory;

    static {
        // Passing null for key managers gives no client certificate, and null for the random
        // source uses the default.
        TrustManager[] trustManagers = {new TrustAllManager()};
        SSLContext context = null;

        try {
            context = SSLContext.getInstance("TLS");
            context.init(null, trustManagers, null);
            // If getInstance or init throws, the exception is swallowed and this field is left
            // null, and every createSocket below dereferences it.
            trustAllSocketFactory = context.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            // If this exception is raised the algorithm is unavailable.
        } catch (KeyManagementException keyException) {
            // This exception is raised if there is an error using the
            // TrustManager.
        }
    }

    /**
     * @see SecureProtocolSocketFactory#createSocket(String,int,InetAddress,int)
     */
    public Socket createSocket(String host, int port, InetAddress clientHost, int clientPort)
            throws IOException, UnknownHostException {
        return trustAllSocketFactory.createSocket(host, port, clientHost, clientPort);
    }

    /**
     * Create an SSL socket to the specified host/port.
     * @param host The host to connect to.
     * @param port The port on the host to connect to.
     * @return An SSL socket which will trust any certificate.
     */
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return trustAllSocketFactory.createSocket(host, port);
    }

    /**
     * Creates a socket to the given host and applies the given connection parameters to it.
     * 
     * @see ProtocolSocketFactory#createSocket(java.lang.String,int,java.net.InetAddress,int,HttpConnectionParams)
     */
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort,
            HttpConnectionParams params) throws IOException, UnknownHostException,
            ConnectTimeoutException {
        Socket socket;
        // A timeout of 0 uses the factory's own connecting call; otherwise the socket is created
        // unconnected so connect can take the timeout.
        if (params.getConnectionTimeout() == 0) {
            socket = trustAllSocketFactory.createSocket(host, port, localAddress, localPort);
        } else {
            socket = trustAllSocketFactory.createSocket();
            // A null localAddress binds to the wildcard address, and port 0 picks an ephemeral
            // port.
            socket.bind(new InetSocketAddress(localAddress, localPort));
            socket.connect(new InetSocketAddress(host, port), params.getConnectionTimeout());
        }

        // Linger and buffer sizes are applied only when positive, so 0 or negative values keep the
        // system defaults.
        if (params.getLinger() > 0) {
            socket.setSoLinger(true, params.getLinger());
        }
        if (params.getReceiveBufferSize() > 0) {
            socket.setReceiveBufferSize(params.getReceiveBufferSize());
        }
        if (params.getSendBufferSize() > 0) {
            socket.setSendBufferSize(params.getSendBufferSize());
        }
        // Always applied; a read timeout of 0 makes reads block with no limit.
        socket.setSoTimeout(params.getSoTimeout());
        socket.setTcpNoDelay(params.getTcpNoDelay());

        return socket;
    }

    /**
     * SecureProtocolSocketFactory#createSocket(Socket s, String host, int port, boolean
     *      autoClose)
     */
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException, UnknownHostException {
        // Layers TLS over an already connected socket; with autoClose true, closing the TLS socket
        // also closes the one underneath.
        return trustAllSocketFactory.createSocket(socket, host, port, autoClose);
    }
}
