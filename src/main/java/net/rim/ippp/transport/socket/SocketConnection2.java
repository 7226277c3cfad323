/*
 * Wraps one client socket connection. The constructor starts a connect through SocketConnector on
 * a selector loop that all instances share, and the connector reports back through onConnected or
 * onConnectFailed. On success the channel gets a ConnectionHandler that uses the shared
 * BinaryPacketFormat framer, and events go to the SocketListener. send and disconnect use the
 * handler, so they rely on onConnected having created it first.
 */
package net.rim.ippp.transport.socket;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import net.rim.ippp.server.core.protocol.transport.socket.connect.ConnectionCallback;
import net.rim.ippp.server.core.protocol.transport.socket.connect.ConnectionHandler;
import net.rim.ippp.server.core.protocol.transport.socket.connect.SocketConnector;
import net.rim.ippp.server.core.protocol.transport.socket.connect.BinaryPacketFormat;
import net.rim.ippp.server.core.protocol.transport.socket.connect.PacketFormat;
import net.rim.ippp.a.b.v.V.W.nio.Decoder;
import net.rim.ippp.a.b.v.V.W.nio.SelectorLoop;

public class SocketConnection2 implements ConnectionCallback
{	
	private static SelectorLoop pool;						
	private static PacketFormat framer;	
	
	private boolean connected;
	private boolean keepAlive;

	private SocketListener listener;
	private ConnectionHandler handler;		
	private Decoder settings;
	private SocketChannel channel;
	
	static
	{
		try
		{
			pool = new SelectorLoop();
			framer = new BinaryPacketFormat();
		}
		catch( IOException ioe )
		{ }
	}
		
	public SocketConnection2( InetSocketAddress address, Decoder settings, SocketListener listener ) throws IOException
	{
		this( address, settings, listener, true );
	}
		
	public SocketConnection2( InetSocketAddress address, Decoder settings, SocketListener listener, boolean keepAlive ) throws IOException
	{
		this.settings = settings;
		this.listener = listener;
		this.keepAlive = keepAlive;
		// This object is the connector's callback, so the outcome arrives later through
		// onConnected or onConnectFailed.
		new SocketConnector( pool, address, this ).connect();
	}
	
	public void start() throws Exception
	{		
		handler = new ConnectionHandler( this, channel, framer, pool, settings, listener, true );
		handler.start();		
	}
	
	public boolean isConnected()
	{
		return connected;
	}
	
	public void onConnected( SocketConnector connector, SocketChannel channel )
	{
		this.channel = channel;
		
		try
		{
			channel.socket().setReceiveBufferSize( 2048 );
			channel.socket().setSendBufferSize( 2048 );
			handler = new ConnectionHandler( this, channel, framer, pool, settings, listener, keepAlive );
			handler.start();
			// connected becomes true only after the handler has started, so a failure during setup
			// leaves it false and reports socketException instead of socketConnected.
			connected = true;
			listener.socketConnected( this );
		}
		catch( Exception e )
		{
			listener.socketException( this, e );
		}
	}

	public void onConnectFailed( SocketConnector connector, Exception error )
	{
		listener.socketException( this, error );
	}

	public void send( final ByteBuffer data )
	{		
		pool.execute( new Runnable()
		{
			public void run()
			{
				// The handler is read when the pool runs this task, not when send is called.
				getHandler( SocketConnection2.this ).send( data );	
			}	
		});
	}	
	
	public void disconnect()
	{
		handler.close();
	}
	
	public static ConnectionHandler getHandler( SocketConnection2 connection )
	{		
		return connection.handler;
	}	
}
