/*
 * Serves one accepted push application socket on the calling thread. setAnApplicationSocket must
 * be called before run. run reserves a push connection slot, parses a push packet from the
 * socket's input stream, and allocates a numeric connection id. It then binds the packet's
 * protocol connection to the socket and registers a new ServerInitiatedConnection in shared data
 * under that id as a string, before running it. Any failure closes the socket.
 */
package net.rim.protocol.iplayer.thread;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;

import net.rim.protocol.iplayer.IPLayerSharedData;
import net.rim.protocol.iplayer.connection.ServerInitiatedConnection;
import net.rim.protocol.iplayer.logging.IPLayerLogConstants;
import net.rim.protocol.iplayer.logging.IPLayerLogger;
import net.rim.protocol.iplayer.push.IPlayerPushConnectionIdGenerator;
import net.rim.protocol.iplayer.push.PushSender;
import net.rim.protocol.iplayer.push.packet.IPLayerPushPacket;
import net.rim.shared.StatisticsLogger;
import net.rim.web.server.service.push.exception.PushServiceUnavailableException;

public class PushServerWorker implements Runnable {
    private Socket anApplicationSocket;

    public Socket getAnApplicationSocket() {
        return anApplicationSocket;
    }

    public void run() {
        try {
            // A refused slot throws, and the Throwable handler closes the socket; "Started" is
            // then never logged, but "Stopped" still is.
            if (PushSender.incrementPushConnectionCount() == false) {
                throw new PushServiceUnavailableException();
            }
            IPLayerLogger.logThreadStatus(4, Thread.currentThread().getName(),
                    IPLayerLogConstants.Value_Started);
            DataInputStream socketDataInputStream = new DataInputStream(anApplicationSocket.getInputStream());

            // The packet is parsed straight from the socket stream here, before any connection
            // object exists.
            IPLayerPushPacket packet = new IPLayerPushPacket(socketDataInputStream);

            int pushConnectionId = IPlayerPushConnectionIdGenerator.get();
            String hostname = packet.getAddress();
            // This string is both the connection's name and its key in the shared connection
            // registry.
            String safeConnectionId = String.valueOf(pushConnectionId);

            packet.getProtocolConnection().bindTo(anApplicationSocket);

            ServerInitiatedConnection anServerInitiatedConnection = new ServerInitiatedConnection(safeConnectionId);

            anServerInitiatedConnection.initialize(pushConnectionId, hostname);
            anServerInitiatedConnection.setConnectionHandlerName(packet.getConnectionHandlerName());
            anServerInitiatedConnection.setProtocolConnection(packet.getProtocolConnection());

            IPLayerSharedData.addConnection(safeConnectionId, anServerInitiatedConnection);

            // The connection runs on this worker's thread, so the statistic is counted only when
            // it returns normally; on that path the socket is not closed here.
            anServerInitiatedConnection.run();
            StatisticsLogger.increment("PushConnections");
        } catch (InterruptedIOException interruptedIoException) {
            closeApplicationSocket();
        } catch (Throwable t) {
            IPLayerLogger.logStackTraceOfThrowable(1, t);
            closeApplicationSocket();
        }

        IPLayerLogger.logThreadStatus(4, Thread.currentThread().getName(),
                IPLayerLogConstants.Value_Stopped);
    }

    public void setAnApplicationSocket(Socket anApplicationSocket) {
        this.anApplicationSocket = anApplicationSocket;
    }

    /**
     * Close errors are ignored; the null check covers a worker run without a socket set.
     */
    private void closeApplicationSocket() {
        if (anApplicationSocket != null) {
            try {
                anApplicationSocket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
