/*
 * Connector that wraps each new socket connection in an HttpServerConnection sized from the
 * options' buffer size.
 */
package net.rim.http;

import net.rim.transport.Connector2;
import net.rim.transport.IoHandler2;
import net.rim.transport.SocketConnection2;

class RequestFactory implements Connector2
{
   // ---------- instance variables ----------
   private ServerContext  transport;
   private ConnectionOptions options;

   // ---------- constructor ----------
   RequestFactory(ServerContext transport, ConnectionOptions options)
   {
      this.transport = transport;
      // Null options are replaced by a default ConnectionOptions, so create always has options to
      // read the buffer size from.
      if(options == null)
         this.options = new ConnectionOptions();
      else
         this.options = options;
   }

   @Override
   public IoHandler2 create(SocketConnection2 connection)
   {
      int bufferSize = options.getBufferSize();
      return new HttpServerConnection(transport, connection, bufferSize);
   }
}
