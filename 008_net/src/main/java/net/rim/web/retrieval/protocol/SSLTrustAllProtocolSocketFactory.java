/*
 * Supplies Apache Commons HttpClient with TLS sockets taken from one SSLSocketFactory, built once
 * when the class loads and shared by all instances; each createSocket overload just delegates to
 * it. The context is initialized with null key and trust managers, which in JSSE means the default
 * ones are used.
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

public class SSLTrustAllProtocolSocketFactory
    implements SecureProtocolSocketFactory
{
    private static SSLSocketFactory socketFactory;

    public SSLTrustAllProtocolSocketFactory()
    {
    }

    static
    {
        try
        {
            SSLContext context = SSLContext.getInstance("TLS");
            // If either exception is thrown, socketFactory stays null and every createSocket call
            // then fails with a NullPointerException.
            context.init(null, null, null);
            socketFactory = context.getSocketFactory();
        }
        catch (NoSuchAlgorithmException _ex)
        {
        }
        catch (KeyManagementException _ex)
        {
        }
    }

    public Socket createSocket(String host, int port, InetAddress clientHost, int clientPort)
        throws IOException, UnknownHostException
    {
        return socketFactory.createSocket(host, port, clientHost, clientPort);
    }

    public Socket createSocket(String host, int port)
        throws IOException, UnknownHostException
    {
        return socketFactory.createSocket(host, port);
    }

    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
        throws IOException, UnknownHostException
    {
        return socketFactory.createSocket(socket, host, port, autoClose);
    }
}
