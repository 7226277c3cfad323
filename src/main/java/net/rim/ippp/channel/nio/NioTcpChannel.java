/*
 * Non-blocking TCP channel over a SocketChannel. connect opens the channel and starts a
 * non-blocking connect. It then polls finishConnect up to retryCount times, sleeping retryDelay
 * milliseconds between polls. On failure it closes the channel and throws IOException. No streams
 * are offered; data moves through getChannel, which PipedChannelHandler and SelectorThread use.
 */
package net.rim.ippp.channel.nio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.util.Calendar;

import net.rim.ippp.channel.Channel;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class NioTcpChannel implements Channel {

   public SocketChannel channel;
   public String host;
   public int port;
   /**
    * Applied as SO_TIMEOUT on the underlying socket in milliseconds; 0 means no limit.
    */
   public long timeout = 0L;

   /**
    * With the defaults the connect loop waits at most 30 polls × 100 ms, about 3 seconds, before
    * giving up.
    */
   private long retryDelay = 100L;
   private long retryCount = 30L;

   public String getProtocol() {
      return "tcpchannel";
   }

   public boolean isNonBlocking() {
      return true;
   }

   public void logTo(PaneLogAttribute attr) {
      attr.append("PROTOCOL", this.getProtocol());
      attr.append("PARAMETERS", '[' + this.getHost() + ':' + this.getPort() + ']');
   }

   /**
    * Ignored; this channel always opens its own SocketChannel in connect.
    */
   public void setSocket(Object socket) throws IOException {
   }

   /**
    * Every failure, whether refused, timed out or unexpected, leaves the channel closed and
    * reaches the caller as an IOException.
    */
   public void connect() throws IOException {
      try {
         // Start time used only for the elapsed milliseconds in the log lines.
         long start = Calendar.getInstance().getTimeInMillis();
         // A new channel is opened when none exists or the previous one was closed. While the
         // channel is still open, later calls do nothing.
         if(this.channel == null || !this.channel.isOpen()) {
            this.channel = SocketChannel.open();
            // Non-blocking mode makes connect return at once, which is why completion is polled
            // below. SelectorThread can only register channels in this mode.
            this.channel.configureBlocking(false);
            InetSocketAddress addr = new InetSocketAddress(this.host, this.port);
            this.channel.socket().setSoTimeout((int)this.getTimeout());
            this.channel.connect(addr);
            int count = 0;

            // poll the non-blocking connect until it completes or the retries run out
            while(!this.channel.finishConnect() && count < this.getRetryCount()) {
               ++count;
               SharedLogger.log(LogService.LEVEL_TRACE, SharedLogger.getResource("CHANNEL_TRYING") + " address:" + this.getHost() + ":" + this.getPort()
                            + "; attempt:" + count);

               try {
                  Thread.sleep(this.getRetryDelay());
               } catch (InterruptedException ignored) {
                  ;
               }
            }

            long time2;
            // Still not connected after the last poll: the retries ran out without a connection
            // being established.
            if(!this.channel.isConnected()) {
               time2 = Calendar.getInstance().getTimeInMillis();
               SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("CHANNEL_NOT_ABLE_TO_CONNECT") + "; address:" + this.getHost()
                            + ":" + this.getPort() + ":" + (time2 - start) + " ms");

               // Close errors are swallowed so that the "not able to connect" exception is the one
               // thrown.
               try {
                  this.disconnect();
               } catch (Throwable ignored) {
                  ;
               }

               throw new IOException(SharedLogger.getResource("CHANNEL_NOT_ABLE_TO_CONNECT") + "; address:" + this.getHost() + ":" + this.getPort());
            }

            time2 = Calendar.getInstance().getTimeInMillis();
            SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("CHANNEL_OPENED")
                         + "; address:" + this.getHost() + ":" + this.getPort() + "; time:" + (time2 - start) + " ms");
         }
      } catch(IOException e) {
    	  this.disconnect();
          SharedLogger.log(LogService.LEVEL_ERROR, e.getMessage());
          throw e;
      } catch (Throwable e) {
    	  this.disconnect();
          // Some throwables carry no message, so "." is logged instead of null.
          SharedLogger.log(LogService.LEVEL_ERROR, e.getMessage() == null? ".":e.getMessage());
    	  throw new IOException(e.toString());
      }
   }

   /**
    * The closed channel reference is kept; because it is no longer open, the next connect replaces
    * it.
    */
   public void disconnect() throws IOException {
      if(this.channel != null) {
         this.channel.close();
         SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("CHANNEL_CLOSED"));
      }

   }

   public SocketChannel getChannel() {
      return this.channel;
   }

   /**
    * Always null: this channel exposes no streams, only the SocketChannel.
    */
   public DataInputStream getDataInput() {
      return null;
   }

   public DataOutputStream getDataOutput() {
      return null;
   }

   /**
    * False before the first connect and after disconnect, since a closed SocketChannel is not
    * connected.
    */
   public boolean isConnected() {
      return this.channel == null?false:this.channel.isConnected();
   }

   public String getHost() {
      return this.host;
   }

   public int getPort() {
      return this.port;
   }

   public void setHost(String host) {
      this.host = host;
   }

   public void setPort(int port) {
      this.port = port;
   }

   public long getTimeout() {
      return this.timeout;
   }

   public void setTimeout(long timeout) {
      this.timeout = timeout;
   }

   public long getRetryCount() {
      return this.retryCount;
   }

   public void setRetryCount(long retryCount) {
      this.retryCount = retryCount;
   }

   public long getRetryDelay() {
      return this.retryDelay;
   }

   public void setRetryDelay(long retryDelay) {
      this.retryDelay = retryDelay;
   }
}
