/*
 * Starts connections that report to a listener, and shuts the connector down through close.
 */
package net.rim.protocol.im.service.msp30.connection;

import net.rim.utility.keyed.Lookup;

public interface Connector2 
{
   void connect( ConnectionListener listener, Lookup parameters );

   void close();
}
