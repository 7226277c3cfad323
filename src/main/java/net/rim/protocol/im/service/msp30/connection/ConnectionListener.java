/*
 * Receives new sessions through send, message traffic and open or close events, on top of the
 * ResultListener callbacks.
 */
package net.rim.protocol.im.service.msp30.connection;

public interface ConnectionListener extends ResultListener 
{
   void send( Connection2 session );
   
   void messageReceived( Object payload );

   void messageSent( Object payload );
   
   void onOpen();
   
   void connectionClosed();
}
