package net.rim.protocol.iplayer.connection.handler.server.down;

import java.io.IOException;

import net.rim.application.ipproxyservice.LoadTestResults;
import net.rim.ippp.impl.service.core.lowerlayer.connection.OutgoingConnection;
import net.rim.ippp.transport2.ProtocolElement;
import net.rim.ippp.push.protocol.ProtocolHandler;

/**
 * Server side handler that writes the load test report and then shuts the process down.
 */
public class Handler implements ProtocolHandler
{
    /**
     * @see ProtocolHandler#attach(OutgoingConnection, ProtocolElement)
     */
    public void attach( OutgoingConnection outgoing, ProtocolElement e )
    {
    }

    /**
     * @see ProtocolHandler#run()
     */
    public void run() throws IOException
    {
        // The report must be written before System.exit, because exit ends the JVM and nothing
        // after it runs. The connection passed to attach is ignored, and stop has nothing to
        // release.
        LoadTestResults.generateReport();

        // exit
        System.exit( 0 );
    }

    /**
     * @see net.rim.ippp.push.protocol.ProtocolHandler#stop()
     */
    public void stop() throws IOException
    {
    }
}
