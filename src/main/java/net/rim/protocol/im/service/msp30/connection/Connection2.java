/*
 * Declares the operations on one connection of a stack: sending, closing, checking whether it is
 * connected and setting the write-idle notice.
 */
package net.rim.protocol.im.service.msp30.connection;

/**
 * One connection of a layer stack: messages are sent down through it, and it can be closed.
 */
public interface Connection2
{
   void send( Object message );

   void close();

   boolean isConnected();

   /**
    * Seconds without a write after which the listener's onOpen is called.
    */
   void setWriterIdleTime( int idleTime );
}
