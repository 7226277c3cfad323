/*
 * Pairs a session id string with a ProtocolConnection, each with its own getter and setter.
 */
package torbeto.mirrim.gateway;

import net.rim.protocol.iplayer.packet.protocolconnection.ProtocolConnection;

public interface ProtocolSession
{
  public String getSessionId();
  
  public ProtocolConnection getConnection();
  
  public void setSessionId(String id);

  public void setConnection(ProtocolConnection connection);
  
}
