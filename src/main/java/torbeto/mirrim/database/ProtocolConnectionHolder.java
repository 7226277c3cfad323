/*
 * Contract for objects that pair a ProtocolConnection with an address string, each readable and
 * replaceable on its own.
 */
package torbeto.mirrim.database;

import net.rim.protocol.iplayer.packet.protocolconnection.ProtocolConnection;

public interface ProtocolConnectionHolder {
    String getAddress();

    ProtocolConnection getConnection();

    void setAddress(String str);

    void setConnection(ProtocolConnection protocolConnection);
}
