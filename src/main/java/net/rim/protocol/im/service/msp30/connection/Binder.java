/*
 * Declares binding of inbound endpoints by key, each returning a handle, and unbinding of them all
 * at once.
 */
package net.rim.protocol.im.service.msp30.connection;

import java.io.IOException;

/**
 * Binds inbound endpoints: each key gets an endpoint whose messages go to the handler.
 */
public interface Binder
{
   ConnectionHandle bind( Object key, ResultMapper handler ) throws IOException;

   void unbindAll() throws IOException;
}
