/*
 * Sits between a NioTcpChannel and a reader. Bytes the selector reads from the socket are pushed
 * through writeToPipe into a PipedOutputStream connected to the given PipedInputStream, where the
 * consumer reads them. writeBytes sends outgoing bytes straight to the socket channel. Host, port
 * and channel are all taken from the wrapped NioTcpChannel.
 */
package net.rim.ippp.channel.nio;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

public class PipedChannelHandler implements ChannelHandler {

   public SelectionKey selectionKey;

   public OutputStream output;

   public PipedInputStream input;

   public NioTcpChannel channel;

   public String name;

   public boolean registered;

   /**
    * Leaves output and channel null: writeToPipe does nothing, and the channel-based getters need
    * a channel first.
    */
   public PipedChannelHandler() {
      this.selectionKey = null;
      this.output = null;
      this.name = null;
      this.channel = null;
   }

   /**
    * If connecting the pipe fails, for example because input is already connected, output stays
    * null and every writeToPipe silently drops its bytes.
    */
   public PipedChannelHandler(NioTcpChannel channel, PipedInputStream input, String name) {
      this.selectionKey = null;
      this.output = null;
      this.name = null;
      this.channel = null;
      this.channel = channel;
      this.name = name;
      this.input = input;

      try {
         this.output = new PipedOutputStream(input);
      } catch (IOException ignored) {
         ;
      }

   }

   /**
    * The flush wakes a reader waiting on the pipe. The write itself blocks while the pipe's buffer
    * is full, which holds up the calling selector thread.
    */
   public void writeToPipe(byte[] bytes) throws IOException {
      if(this.output != null) {
         this.output.write(bytes);
         this.output.flush();
      }
   }

   /**
    * A non-blocking write may accept only part of the buffer, and the buffer's position advances
    * by what was written. For example, with 5000 bytes, a first write of 3000 leaves length 2000;
    * after a 100 ms pause the next write continues from byte 3000.
    */
   public void writeBytes(byte[] bytes) throws IOException {
      ByteBuffer buf = ByteBuffer.wrap(bytes);

      int length = bytes.length;
      while(length > 0) {
         length -= this.getChannel().write(buf);
         // non-blocking channel: wait before writing the remainder
         if(length != 0) {
            try {
               Thread.sleep(100L);
            } catch (InterruptedException ignored) {
               ;
            }
         }
      }

   }

   public void setSelectionKey(SelectionKey selectionKey) {
      this.selectionKey = selectionKey;
   }

   public SelectionKey getSelectionKey() {
      return this.selectionKey;
   }

   public boolean isRegistered() {
      return this.registered;
   }

   public void setRegistered(boolean reg) {
      this.registered = reg;
   }

   /**
    * Closes both pipe ends but not the socket channel, which stays with NioTcpChannel. Close
    * errors are ignored.
    */
   public void close() {
      try {
         if(this.output != null) {
            this.output.close();
         }

         if(this.input != null) {
            this.input.close();
         }
      } catch (IOException ignored) {
         ;
      }

   }

   public String getHost() {
      return this.channel.getHost();
   }

   public int getPort() {
      return this.channel.getPort();
   }

   public SocketChannel getChannel() {
      return this.channel.getChannel();
   }

   public String getName() {
      return this.name == null?"unknown":this.name;
   }
}
