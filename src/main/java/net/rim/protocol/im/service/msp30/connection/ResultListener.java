/*
 * Callbacks for a result tied to one payload, a failure with no payload, and caught exceptions.
 */
package net.rim.protocol.im.service.msp30.connection;

public interface ResultListener 
{
   void onResult( Object payload, Throwable error );
   
   void onFailure( Throwable error );

   void exceptionCaught( Throwable cause );
}
