/*
 * Relays length-prefixed messages from a packet stream to the output of a service connection.
 * accept must run before start, because start uses both stored objects. start connects the packet
 * stream and blocks in a loop that reads a four-byte length, then copies that many bytes across in
 * chunks. The loop ends when stop clears the shared running flag, the stream ends, or another
 * error is reported to the connection.
 */
package net.rim.protocol.iplayer.connection.handler.server.loadtest1;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.connection.AbstractConnection;
import net.rim.protocol.iplayer.connection.handler.AbstractConnectionHandler;
import net.rim.protocol.iplayer.connection2.Connection2;
import net.rim.protocol.iplayer.connection2.StreamConnection;
import net.rim.protocol.iplayer.connection2.errors.IPLayerException;
import net.rim.protocol.iplayer.packet.tcp.PacketProtocol;
import net.rim.utility.formatting.ExceptionFormatter;
import net.rim.shared.service.log.LogService;

/**
 * Relays data read from a PacketProtocol to a StreamConnection.
 */
public class StreamRelayHandler extends AbstractConnectionHandler {
    /**
     * Set by accept; read and connected by start.
     */
    private PacketProtocol packetStream;

    /**
     * Set by accept; the cast in accept requires a StreamConnection.
     */
    private StreamConnection serviceConnection;

    private static final int BUFFER_SIZE = 8192;

    /**
     * Allocated on the first message and reused for every later chunk.
     */
    private byte[] buffer;

    /**
     * Cleared by stop, by end of stream, or by a failure; the loops in start test it.
     */
    private boolean running = true;

    /**
     * Accepts the packet stream and the connection to relay to.
     * 
     * @param connection2 the connection the data is written to.
     */
    @Override
    public void accept(final Connection2 connection2, final PacketProtocol packetProtocolIn, final AbstractConnection abstractConnection) {
        packetStream = packetProtocolIn;
        serviceConnection = (StreamConnection) connection2;
    }

    @Override
    public void start() throws IOException {
        packetStream.connect();

        final DataOutputStream serviceOut = serviceConnection.getDataOutput();
        final DataInputStream packetStreamIn = packetStream.getDataInputStream2();
        int remaining = 0;

        while (running) {
            int bytesRead = 0;
            try {
                // A nonzero remaining means an interrupted read left part of a message unsent.
                // Example: a 10000-byte message, 8192 bytes copied, then an interrupt, leaves
                // 1808, so the next pass finishes that body without reading a new length.
                int messageSize = remaining > 0 ? remaining : packetStreamIn.readInt();
                if (buffer == null) {
                    buffer = new byte[BUFFER_SIZE];
                }
                // A negative length is treated as 0, so no body is read and the loop goes on to
                // the next length.
                remaining = Math.max(messageSize, 0);
                while (remaining > 0 && running) {
                    // The cap keeps the read inside the current message. Example: 10000 remaining
                    // reads at most 8192 bytes, then at most 1808.
                    bytesRead = packetStreamIn.read(buffer, 0, Math.min(remaining, buffer.length));
                    switch (bytesRead) {
                    // End of input stops both loops.
                    case -1:
                        running = false;
                        break;
                    case 0:
                        break;
                    default:
                        serviceOut.write(buffer, 0, bytesRead);
                        serviceOut.flush();
                        remaining -= bytesRead;
                        break;
                    }
                }

            } catch (final InterruptedIOException e) {
                // just continue running and keep waiting to be interrupted
            } catch (final EOFException e) {
                // end of the packet stream
                running = false;
            } catch (final Throwable e) {
                // Any other failure is logged, then sent to the connection as an IPLayerException
                // with code 127 and the stack trace.
                running = false;
                LogHelper.logStackTraceOfThrowable(LogService.LEVEL_ERROR, e);
                serviceConnection.handleError(new IPLayerException((byte) 127,
                                                                   ExceptionFormatter.formatStackTrace(e)));
            }
        }
    }

    @Override
    public synchronized void stop() {
        // Only sets the flag; start sees it between chunks or messages, so a read that is blocked
        // runs until it returns or throws.
        running = false;
    }
}
