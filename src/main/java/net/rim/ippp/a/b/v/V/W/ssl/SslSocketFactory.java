/*
 * Adapts the shared SSLContext from SslProvider to commons-httpclient's
 * SecureProtocolSocketFactory, so HttpClient opens TLS sockets through that context. Every
 * createSocket call fetches the context afresh and delegates to its SSLSocketFactory.
 */
package net.rim.ippp.a.b.v.V.W.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLContext;

import net.rim.ippp.ssl.SslException;
import net.rim.ippp.ssl.SslProvider;

import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

public class SslSocketFactory implements SecureProtocolSocketFactory
{
    /**
     * SslException is rethrown as an IOException that carries only the message, so the original
     * cause and stack trace are not kept.
     */
    private SSLContext getSslContext() throws IOException
    {
        try
        {
            return SslProvider.getInstance().getSslContext();
        }
        catch ( SslException e )
        {
            throw new IOException( e.getMessage() );
        }
    }

    public Socket createSocket( String host, int port, InetAddress address, int clientPort )
            throws IOException, UnknownHostException
    {
        return getSslContext().getSocketFactory().createSocket( host, port, address, clientPort );
    }

    public Socket createSocket( String host, int port ) throws IOException, UnknownHostException
    {
        return getSslContext().getSocketFactory().createSocket( host, port );
    }

    /**
     * Layers TLS over an already connected socket; with autoClose true, closing the returned
     * socket also closes the underlying one.
     */
    public Socket createSocket( Socket socket, String host, int port, boolean autoClose )
            throws IOException, UnknownHostException
    {
        return getSslContext().getSocketFactory().createSocket( socket, host, port, autoClose );
    }
}
