/*
 * Declares an I/O handler for HTTP exchanges that also takes the handler for its next exchange and
 * the transport connection it works over.
 */
package net.rim.http;

import net.rim.transport.IoHandler2;
import net.rim.transport.SocketConnection2;

/**
 * The state machine of HTTP exchanges over one transport connection.
 */
public interface Exchange extends IoHandler2
{
   /**
    * Sets the handler of the next exchange.
    */
   public void setNextHandler(ResponseHandler handler);

   /**
    * The transport is set separately from the handler, so an exchange can be given its connection
    * after it is built.
    */
   public void setTransport(SocketConnection2 transport);
}
