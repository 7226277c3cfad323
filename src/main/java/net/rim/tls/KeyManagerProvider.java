/*
 * Lets SslConfig supply SslEngineWrapper with a key manager chosen per host and port, or none.
 */
package net.rim.tls;

import javax.net.ssl.KeyManager;

public interface KeyManagerProvider
{
   /**
    * Creates a key manager for a connection to the given host and port.
    * @param host host name of the connection
    * @param port port of the connection
    * @return new key manager, or null for none
    */
   KeyManager createKeyManager(String host, int port);
}
