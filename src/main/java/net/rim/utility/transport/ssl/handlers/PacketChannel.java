/*
 * Moves packets between a Channel and an SSLClientSocketListener. Incoming bytes gather in one
 * 8192-byte buffer, and the ProtocolDecoder cuts them into packets for packetArrived. Outgoing
 * buffers are written one at a time, with the rest queued. handleRead and handleWrite are the
 * readiness callbacks, and each read pass and each finished write registers for read again. I/O
 * errors close the channel and are reported through socketException.
 */
package net.rim.utility.transport.ssl.handlers;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.LinkedList;

import net.rim.utility.transport.ssl.SSLClientSocket;
import net.rim.utility.transport.ssl.SSLClientSocketListener;
import net.rim.utility.transport.ssl.io.ProtocolDecoder;
import net.rim.utility.transport.nio.SelectorThread;

public final class PacketChannel implements ChannelListener
{
  private final Channel channel;
  private ByteBuffer inBuffer;
  private ByteBuffer outBuffer = null;
  private final LinkedList<ByteBuffer> pendingPackets = new LinkedList<ByteBuffer>();
  private final ProtocolDecoder protocolDecoder;
  private final SSLClientSocketListener listener;
  private final SSLClientSocket clientSocket;
  
  public PacketChannel(SSLClientSocket pClientSocket, final SocketChannel pSocketChannel, final ChannelFactory pChannelFactory, final SelectorThread pSelectorThread, final ProtocolDecoder pProtocolDecoder, final SSLClientSocketListener pListener, boolean secure) throws Exception 
  {
    clientSocket = pClientSocket;
    protocolDecoder = pProtocolDecoder;
    channel = pChannelFactory.createChannel(pSocketChannel, pSelectorThread, this, secure);
    listener = pListener;
    inBuffer = ByteBuffer.allocate(8192); 
    // Setting the position to capacity leaves no remaining bytes, so the first processInBuffer
    // call from resumeReading decodes nothing and only registers for read.
    inBuffer.position(inBuffer.capacity());
  }
  
  public void resumeReading() throws IOException
  {
    processInBuffer();
  }
  
  public void close()
  {
    try {
      
      channel.close();
      
    } catch (final IOException e) {
      
      listener.socketException(clientSocket, e);
    }
  }
  
  /**
   * Called by the {@link SelectorThread} when reading data from the client, is deemed appropriate.
   */
  public void handleRead()
  {   
    try {
      
      final int read = channel.read(inBuffer);
      
      // A result of -1 marks end of stream, so the channel is closed and socketDisconnected is
      // sent. A read of zero bytes only registers for read again.
      if(read == -1) {
        
        close();
        
        listener.socketDisconnected(clientSocket);
        
      } else if(read == 0) {
        
        reactivateReading();
        
      } else {
        
        inBuffer.flip();
        processInBuffer();
      }
    } catch (final IOException e) {
        
      listener.socketException(clientSocket, e);
      
      close();
    }
  }
  
  private void processInBuffer() throws IOException
  {
    Object packet;
    
    // Loops until decode returns null. clear then sets position 0 and limit 8192, so the next read
    // fills the buffer from the start.
    while((packet = protocolDecoder.decode(inBuffer)) != null) {
      
      listener.packetArrived(clientSocket, packet);
    }
    inBuffer.clear();
    
    reactivateReading();
  }
  
  public void reactivateReading() throws IOException
  {
    channel.registerForRead();
  }
  
  public void sendPacket(ByteBuffer pPacket) 
  {
    // Only one buffer is written at a time; later calls wait in order until it is sent.
    if(outBuffer != null || !pendingPackets.isEmpty()) {
      
      pendingPackets.add(pPacket);
      return;
    }
    outBuffer = pPacket;
    handleWrite();
  }
  
  private void requestWrite() throws IOException
  {
    channel.registerForWrite();
  }
  
  public void handleWrite()
  {
    try {
      
      channel.write(outBuffer);
      
      if(outBuffer.hasRemaining()) {
        
        // After a partial write, outBuffer is kept and the channel registers for write, so the
        // rest is written on a later handleWrite call.
        requestWrite();
        
      } else {
        
        final ByteBuffer sentPacket = outBuffer;
        outBuffer = null;
                              
        listener.packetSent(clientSocket, sentPacket);
                              
        reactivateReading();
        
        // Checked again because packetSent may have called sendPacket directly, which with an
        // empty queue sets outBuffer and writes it. Otherwise the next queued buffer is taken and
        // written.
        if(outBuffer == null && !pendingPackets.isEmpty()) {
          
          outBuffer = pendingPackets.poll();
          handleWrite();
        }
      }
    } catch (final IOException e) {
        
      close();
      
      listener.socketException(clientSocket, e);
    }
  }
  
  public SocketChannel getSocketChannel()
  {
    return channel.getSocketChannel();
  }
}
