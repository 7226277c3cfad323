package net.rim.ippp.auth.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import net.rim.ippp.security.ssl.SslContextProvider;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * A SecureProtocolSocketFactory that creates every socket through the socket factory
 * of the SSL context currently held by the SslContextProvider.
 */
public class DelegatingSecureSocketFactory implements SecureProtocolSocketFactory
{
	/*
	 * (non-Javadoc)
	 * @see org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory#createSocket(java.net.Socket, java.lang.String, int, boolean)
	 */
	@Override
	public Socket createSocket( Socket socket, String host, int port, boolean autoClose ) throws IOException, UnknownHostException
	{
		// The context is fetched on every call, so a context replaced in SslContextProvider takes
		// effect on the next socket without rebuilding this factory.
		return SslContextProvider.getContext().getSocketFactory().createSocket( socket, host, port, autoClose );
	}

	/*
	 * (non-Javadoc)
	 * @see org.apache.commons.httpclient.protocol.ProtocolSocketFactory#createSocket(java.lang.String, int, java.net.InetAddress, int)
	 */
	@Override
	public Socket createSocket( String host, int port, InetAddress clientHost, int clientPort ) throws IOException, UnknownHostException
	{
		// The overload that takes HttpConnectionParams also ends here, so any connect timeout set
		// in those params has no effect.
		return SslContextProvider.getContext().getSocketFactory().createSocket( host, port, clientHost, clientPort );
	}

	/*
	 * (non-Javadoc)
	 * @see org.apache.commons.httpclient.protocol.ProtocolSocketFactory#createSocket(java.lang.String, int, java.net.InetAddress, int, org.apache.commons.httpclient.params.HttpConnectionParams)
	 */
	@Override
	public Socket createSocket( String host, int port, InetAddress clientHost, int clientPort, HttpConnectionParams params ) throws IOException, UnknownHostException, ConnectTimeoutException
	{
		//the connection params are not used
		return createSocket( host, port, clientHost, clientPort );
	}

	/*
	 * (non-Javadoc)
	 * @see org.apache.commons.httpclient.protocol.ProtocolSocketFactory#createSocket(java.lang.String, int)
	 */
	@Override
	public Socket createSocket( String host, int port ) throws IOException, UnknownHostException
	{
		// Plain connect with no local binding; the current context is looked up again here.
		return SslContextProvider.getContext().getSocketFactory().createSocket( host, port );
	}
}
