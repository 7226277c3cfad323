/*
 * Runs once on its own thread after a successful SRP handshake: it takes the session's packet
 * dispatcher, sends an INFO packet, then flushes any packets queued while the link was down.
 * Failures are only logged at debug level with the connection's name and never reach the thread
 * that started it.
 */
package net.rim.protocol.srp.connection;

import net.rim.protocol.srp.PacketManager;
import net.rim.protocol.srp.SRPSession;
import net.rim.protocol.srp.logging.SrpLogger;
import net.rim.shared.service.log.LogService;

class PacketSenderThread extends Thread {

    final SRPSession layer;
    final SrpConnection connection;

    PacketSenderThread(SrpConnection connection, SRPSession layer) {
        super();
        this.connection = connection;
        this.layer = layer;
    }

    @Override
    public void run() {
        // The caller starts this thread only when getDispatcher() is non-null.
        PacketManager dispatcher = layer.getDispatcher();
        try {
            dispatcher.sendInfoPacket();
        }
        catch (Exception e) {
            SrpLogger.log(LogService.LEVEL_DEBUG, connection.connectionName + " failed to send INFO packet");
        }
        // A separate try, so a failed INFO packet still lets the queued packets go out.
        try {
            dispatcher.sendQueuedPackets();
        }
            catch(Exception e) {
                SrpLogger.log(LogService.LEVEL_DEBUG, connection.connectionName + " failed to send queued packets");
            }
    }

}
