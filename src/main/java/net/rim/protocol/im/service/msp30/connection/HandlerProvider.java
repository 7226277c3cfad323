/*
 * Supplies a ConnectionListener and a place to report caught exceptions.
 */
package net.rim.protocol.im.service.msp30.connection;

public interface HandlerProvider 
{
   ConnectionListener getListener();
   
   void exceptionCaught( Throwable cause );
}
