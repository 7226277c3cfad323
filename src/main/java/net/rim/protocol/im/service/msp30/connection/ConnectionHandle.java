/*
 * Exposes a connection's endpoint request and a way to unbind it, which may throw IOException.
 */
package net.rim.protocol.im.service.msp30.connection;

import java.io.IOException;

public interface ConnectionHandle 
{
   EndpointRequestBase getEndpoint();
   
   void unbind() throws IOException;
}
