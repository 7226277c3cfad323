/*
 * Declares binding and unbinding of listening endpoints, one at a time or all at once; bind may
 * fail with IOException.
 */
package net.rim.protocol.im.service.msp30.connection;

import java.io.IOException;

/**
 * Accepts connections on bound endpoints; the provider supplies the listener of each.
 */
public interface Acceptor
{
   void bind( EndpointRequestBase endpoint, HandlerProvider provider ) throws IOException;

   void unbind( EndpointRequestBase endpoint );

   void unbindAll();
}
