/*
 * HTTPS socket factory for HttpClient that builds every socket from a single SSLContext. The
 * context is created on first use and initialised with the default key managers, trust managers
 * and random source. Each createSocket variant delegates to that context's SSLSocketFactory, and
 * checked exceptions are rethrown unchecked so the methods need no throws clause. All instances
 * compare equal and share one hash code, so Protocol objects built on separate instances compare
 * equal, since Protocol equality includes its socket factory.
 */
package net.rim.protocol.im.service.http.outbound;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;

import org.apache.commons.httpclient.HttpClientError;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is a socket factory that verifies certificates with the platform's default trust managers.
 * 
 */
public class TrustingSslSocketFactory implements SecureProtocolSocketFactory
{
    private static final Log LOG = LogFactory.getLog(TrustingSslSocketFactory.class);

    /**
     * Initialized lazily.
     */
    private SSLContext sslContext = null;

    private static SSLContext createContext()
    {
        try
        {
            // Requests the context by the generic "SSL" protocol name; the provider decides which
            // protocol versions it supports.
            SSLContext context = SSLContext.getInstance("SSL");
            // Null arguments select the platform's default key managers, default trust managers
            // and default SecureRandom.
            context.init(null, null, null);
            return context;
        }
        catch (Exception e)
        {
            LOG.error(e.getMessage(), e);
            // The failure is logged and rethrown as HttpClientError; it appears on the first
            // socket request, not when the factory is constructed.
            throw new HttpClientError(e.toString());
        }
    }

    private SSLContext getSSLContext()
    {
        if (sslContext == null)
        {
            sslContext = createContext();
        }
        return sslContext;
    }

    /**
     * Attempts to get a new socket connection to the given host.
     * 
     * @param host the host name/IP
     * @param port the port on the host
     * @param clientHost the local host name/IP to bind the socket to
     * @param clientPort the port on the local machine
     * 
     * @return Socket a new socket
     * 
     * @throws IOException if an I/O error occurs while creating the socket
     */
    public Socket createSocket(String host, int port, InetAddress clientHost, int clientPort)
    {
        try
        {
            return getSSLContext().getSocketFactory().createSocket(host, port, clientHost, clientPort);
        }
        catch (Throwable e)
        {
            throw sneakyThrow(e);
        }
    }

    /**
     * Attempts to get a new socket connection to the given host within the given time limit.
     * 
     * @param host the host name/IP
     * @param port the port on the host
     * @param localAddress the local host name/IP to bind the socket to
     * @param localPort the port on the local machine
     * @param params {@link org.apache.commons.httpclient.params.HttpParams HTTP parameters}
     * 
     * @return Socket a new socket
     * 
     * @throws IOException if an I/O error occurs while creating the socket
     * @throws java.net.UnknownHostException if the IP address of the host cannot be
     * determined
     */
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort,
                               HttpConnectionParams params)
    {
        try
        {
            if (params == null)
            {
                // A null params argument fails at once; the catch below rethrows this
                // IllegalArgumentException unchanged.
                throw new IllegalArgumentException("Parameters may not be null");
            }
            int timeout = params.getConnectionTimeout();
            SocketFactory socketfactory = getSSLContext().getSocketFactory();
            // A timeout of zero means no connect timeout, so the factory creates and connects the
            // socket in a single call.
            if (timeout == 0)
            {
                return socketfactory.createSocket(host, port, localAddress, localPort);
            }
            else
            {
                // Otherwise an unconnected socket is bound locally and then connected with the
                // timeout in milliseconds. Example: 5000 lets connect wait up to 5 seconds. A null
                // local address with port 0 binds to the wildcard address and an ephemeral port.
                Socket socket = socketfactory.createSocket();
                InetSocketAddress localaddr = new InetSocketAddress(localAddress, localPort);
                InetSocketAddress remoteaddr = new InetSocketAddress(host, port);
                socket.bind(localaddr);
                socket.connect(remoteaddr, timeout);
                return socket;
            }
        }
        catch (Throwable e)
        {
            throw sneakyThrow(e);
        }
    }

    /**
     * Attempts to get a new socket connection to the given host.
     * 
     * @param host the host name/IP
     * @param port the port on the host
     * 
     * @return Socket a new socket
     * 
     * @throws IOException if an I/O error occurs while creating the socket
     */
    public Socket createSocket(String host, int port)
    {
        try
        {
            return getSSLContext().getSocketFactory().createSocket(host, port);
        }
        catch (Throwable e)
        {
            throw sneakyThrow(e);
        }
    }

    /**
     * @see org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory#createSocket(java.net.Socket,java.lang.String,int,boolean)
     */
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
    {
        try
        {
            // Layers TLS over an already connected socket; with autoClose true, closing the TLS
            // socket also closes the one underneath.
            return getSSLContext().getSocketFactory().createSocket(socket, host, port, autoClose);
        }
        catch (Throwable e)
        {
            throw sneakyThrow(e);
        }
    }

    @Override
    public boolean equals(Object obj)
    {
        // Compares by exact class, so subclasses never equal an instance of this class.
        return ((obj != null) && obj.getClass().equals(TrustingSslSocketFactory.class));
    }

    @Override
    public int hashCode()
    {
        // A constant hash that stays consistent with equals, since all instances are equal.
        return TrustingSslSocketFactory.class.hashCode();
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The unchecked cast is erased, so the original throwable propagates with its own type;
        // the RuntimeException return type only lets callers write throw.
        throw (T)thrown;
    }
}
