/*
 * Link between a socket channel registered with SelectorThread and the code that consumes its
 * data. The selector attaches a handler to each key, passes read bytes to writeToPipe, and closes
 * the handler on end of stream or on error.
 */
package net.rim.ippp.channel.nio;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

public interface ChannelHandler {
   void writeToPipe(byte[] bytes) throws IOException;
   void writeBytes(byte[] bytes) throws IOException;

   public void setSelectionKey(SelectionKey selectionKey);

   public SelectionKey getSelectionKey();

   public String getHost();
   
   public int getPort();
   
   public void close() throws IOException ;
   
   public SocketChannel getChannel();
   
   public boolean isRegistered();
   
   public void setRegistered(boolean reg);
   
   public String getName();
}
