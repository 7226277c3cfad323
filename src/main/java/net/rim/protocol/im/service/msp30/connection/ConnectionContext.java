/*
 * Gives access to a connection's connector and to its Acceptor and Binder, which it returns as
 * encoder and decoder.
 */
package net.rim.protocol.im.service.msp30.connection;

public interface ConnectionContext
{
   public Connector2 getConnector();

   public Acceptor getEncoder();

   public Binder getDecoder();
}
