/*
 * Blocking TCP channel over java.net.Socket. connect uses a socket supplied through setSocket, or
 * else opens one to host and port. It then applies socket options and wraps the socket streams in
 * buffered data streams, which getDataInput and getDataOutput expose. disconnect closes and clears
 * streams and socket, so a later connect opens a fresh socket. Retry settings are not kept: the
 * getters return 0 and the setters ignore their value.
 */
package net.rim.ippp.channel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import net.rim.shared.SharedLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class TcpChannel implements Channel {

   public Socket socket;
   /**
    * Set by connect and cleared by disconnect; it is the only guard against a second connect.
    */
   public boolean connected;
   public DataInputStream input = null;
   public DataOutputStream output = null;
   public String host;
   public int port;
   /**
    * Read timeout in milliseconds; 0 means reads block without limit.
    */
   private long timeout = 0L;


   public String getProtocol() {
      return "tcp";
   }

   public boolean isNonBlocking() {
	   return false;
   }
   public void logTo(PaneLogAttribute attr) {
      attr.append("PROTOCOL:", this.getProtocol());
      attr.append("PARAMETERS", '[' + this.getHost() + ':' + this.getPort() + ']');
   }

   /**
    * A non-Socket argument fails the cast and is rethrown as IOException. A null argument is
    * accepted and makes connect open its own socket.
    */
   public void setSocket(Object socket) throws IOException {
      try {
         this.socket = (Socket)socket;
      } catch (Throwable e) {
         throw new IOException(e.toString());
      }
   }

   /**
    * Throws while the connected flag is set, so disconnect must run before reconnecting.
    */
   public void connect() throws IOException {
      if(this.isConnected()) {
         throw new IOException(SharedLogger.getResource("ALREADY_CONNECTED_2"));
      } else {
         try {
            if(this.socket == null) {
               this.socket = new Socket(this.host, this.port);
            }

            // Nagle's algorithm stays on, so small writes may be coalesced; output is also
            // buffered and needs an explicit flush.
            this.socket.setTcpNoDelay(false);
            this.socket.setSoTimeout((int)this.getTimeout());
            this.socket.setKeepAlive(true);
            this.input = new DataInputStream(new BufferedInputStream(this.socket.getInputStream()));
            this.output = new DataOutputStream(new BufferedOutputStream(this.socket.getOutputStream()));
            this.setConnected(true);
         } catch (IOException e) {
            e.fillInStackTrace();
            throw e;
         } catch (Throwable e) {
            throw new IOException(e.toString());
         }
      }
   }

   /**
    * Each resource is closed and then nulled, so repeated calls are harmless. The streams are
    * closed before the socket that backs them.
    */
   public synchronized void disconnect() throws IOException {
      if(this.input != null) {
         this.input.close();
         this.input = null;
      }

      if(this.output != null) {
         this.output.close();
         this.output = null;
      }

      if(this.socket != null) {
         this.socket.close();
         this.socket = null;
      }

      this.setConnected(false);
   }

   public DataInputStream getDataInput() {
      return this.input;
   }

   public DataOutputStream getDataOutput() {
      return this.output;
   }

   public boolean isConnected() {
      return this.connected;
   }

   public void setConnected(boolean conn) {
      this.connected = conn;
   }

   @Override
   public String toString() {
      PaneLogAttribute attr = new PaneLogAttribute();
      this.logTo(attr);
      return attr.toString();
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
      return 0L;
   }

   public void setRetryCount(long retryCount) {
   }

   public long getRetryDelay() {
      return 0L;
   }

   public void setRetryDelay(long retryDelay) {
   }
}
