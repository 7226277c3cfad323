/*
 * Serves one incoming push socket. Once the push manager grants a slot, it reads a push header
 * from the socket and attaches the socket to the header's payload. It then builds a PushConnection
 * under a freshly generated numeric id, registers it, and runs it on the current thread. setSocket
 * must be called before run, since run reads from the socket without checking it. On failure the
 * socket is closed: an interrupted read closes it quietly, while any other error is logged first.
 */
package net.rim.protocol.iplayer.thread;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.util.Collections;

import net.rim.protocol.iplayer.IPLayerRegistry;
import net.rim.protocol.iplayer.connection.PushConnection;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.base.ResourceKeys;
import net.rim.protocol.iplayer.push.ConnectionIdGenerator;
import net.rim.protocol.iplayer.push.PushConnectionManager;
import net.rim.protocol.iplayer.push.wire.PushHeader;
import net.rim.shared.StatisticsLogger;
import net.rim.web.server.service.push.exception.PushNotReadyException;
import net.rim.shared.service.log.LogService;

public class PushConnectionTask
    implements Runnable
{

    public PushConnectionTask()
    {
    }

    public Socket getSocket()
    {
        return socket;
    }

    public void run()
    {
        try
        {
            // When no slot is available, the PushNotReadyException reaches the generic handler
            // below, which logs it and closes the socket before any header is read.
            if(!PushConnectionManager.getInstance().tryAcquire())
                throw new PushNotReadyException();
            LogHelper.logThreadStatus(LogService.LEVEL_DEBUG, Thread.currentThread().getName(), ResourceKeys.started);
            DataInputStream istream = new DataInputStream(socket.getInputStream());
            PushHeader header = new PushHeader(istream);
            // One generated number serves two roles: the int passed to startWithList, and, as a
            // string, the connection's name and registry key. For example, 42 becomes "42" for
            // both.
            int connectionId = ConnectionIdGenerator.get();
            String address = header.getAddress();
            String id = String.valueOf(connectionId);
            // The payload gets the socket before setPacketInfo hands that payload to the
            // connection.
            header.getPayload().setSocket(socket);
            PushConnection connection = new PushConnection(id, PushConnectionManager.getInstance());
            // started as the push service starts its single-device pushes, with the tracking that
            // the polling pass and disconnect read
            connection.startWithList(connectionId, Collections.singletonList(address), header.getTag());
            connection.setPacketInfo(header.getPayload());
            // Registered under the string id before run starts, so the connection can be found in
            // the registry while it runs.
            IPLayerRegistry.registerConnection(id, connection);
            // Runs synchronously on this thread; the statistics counter is incremented only if run
            // returns without throwing.
            connection.run();
            StatisticsLogger.increment("PushConnections");
        }
        catch(InterruptedIOException e)
        {
            try
            {
                socket.close();
            }
            catch(IOException e1) { }
        }
        catch(Throwable t)
        {
            LogHelper.logStackTraceOfThrowable(LogService.LEVEL_ERROR, t);
            try
            {
                socket.close();
            }
            catch(IOException e) { }
        }
        // Reached after success and after any caught failure. An interrupted read closes the
        // socket and ends the task without logging.
        LogHelper.logThreadStatus(LogService.LEVEL_DEBUG, Thread.currentThread().getName(), ResourceKeys.stopped);
    }

    public void setSocket(Socket socket0)
    {
        socket = socket0;
    }

    private Socket socket;
}
