/*
 * Opens a client TCP connection through a Connector and, once it is up, wraps it in a TLS or plain
 * PacketChannel. It reports the connect, failures, packets and errors to one
 * SSLClientSocketListener. A PacketChannel exists only after the Connector calls
 * connectionEstablished, so secureChannel, sendPacket and close rely on that callback having run.
 */
package net.rim.utility.transport.ssl;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import net.rim.utility.transport.ssl.handlers.ChannelFactory;
import net.rim.utility.transport.ssl.handlers.Connector;
import net.rim.utility.transport.ssl.handlers.ConnectorListener;
import net.rim.utility.transport.ssl.handlers.PacketChannel;
import net.rim.utility.transport.ssl.handlers.SSLChannelFactory;
import net.rim.utility.transport.ssl.io.ProtocolDecoder;
import net.rim.utility.transport.nio.SelectorThread;

public class SSLClientSocket implements ConnectorListener
{
  /**
   * Created once in the static block and shared by all sockets, together with channelFactory.
   */
  private static SelectorThread selectorThread;
  
  private PacketChannel packetChannel;
  
  private static ChannelFactory channelFactory;
  private ProtocolDecoder protocolDecoder;
  private SSLClientSocketListener listener;
  private SocketChannel socketChannel;
  private boolean isEstablished;
  private boolean secure;
  
  static {
    
    try {
      
      selectorThread = new SelectorThread();
      channelFactory = new SSLChannelFactory();
      
    } catch (final IOException e) {}    
  }
  
  /**
   * Defaults secure to true, so the channel is built as TLS once connected.
   */
  public SSLClientSocket (InetSocketAddress pHostAddress, ProtocolDecoder pProtocolDecoder, SSLClientSocketListener pListener) throws IOException
  {
    this(pHostAddress, pProtocolDecoder, pListener, true);
  }
  
  public SSLClientSocket (InetSocketAddress pHostAddress, ProtocolDecoder pProtocolDecoder, SSLClientSocketListener pListener, boolean pSecure) throws IOException
  {
    // After the connection has been established, the listener iterface will be notified if the connection was a sucess.
    protocolDecoder = pProtocolDecoder;
    listener = pListener;
    secure = pSecure;
    
    Connector connector = new Connector(selectorThread, pHostAddress, this);
    connector.connect();
  }  
  
  /**
   * Replaces packetChannel with one over the same connected socket with secure forced to true,
   * letting a connection opened plain switch to TLS. socketChannel is set only in
   * connectionEstablished.
   */
  public void secureChannel() throws Exception
  {
    packetChannel = new PacketChannel(this, socketChannel, channelFactory, selectorThread, protocolDecoder, listener, true);
    packetChannel.resumeReading();
  }
  
  public boolean getEstablished () 
  {
    return isEstablished;
  }
  
  // ConnectorListener implementation.
  public void connectionEstablished(Connector pConnector, SocketChannel pSocketChannel) 
  {    
    socketChannel = pSocketChannel;
    try {
      
      // Set the system buffers
      pSocketChannel.socket().setReceiveBufferSize(2048);
      pSocketChannel.socket().setSendBufferSize(2048);
      packetChannel = new PacketChannel(this, pSocketChannel, channelFactory, selectorThread, protocolDecoder, listener, secure);
      packetChannel.resumeReading();
      // isEstablished is set only after the channel is built and reading has started. If either
      // step throws, it stays false and the listener gets socketException instead of
      // socketConnected.
      isEstablished = true;
      
      listener.socketConnected(this);
      
    } catch (Exception e) {
      
      listener.socketException(this, e);
     
    }
  }

  public void connectionFailed(Connector pConnector, Exception pException) 
  {
    listener.socketException(this, pException);
  }
   
  public void sendPacket(final ByteBuffer packet)
  {
    // Runs the write on the selector thread rather than the caller's thread, so the PacketChannel
    // output buffer and queue are changed on that thread.
    selectorThread.execute(new Runnable()
    {
      public void run()
      {
        packetChannel.sendPacket(packet);
      }
    });
  }
  
  public void close()
  {
    // Closed on the selector thread, so it cannot race a read that thread is still handling.
    selectorThread.execute(new Runnable()
    {
      public void run()
      {
        packetChannel.close();
      }
    });
  }
}
