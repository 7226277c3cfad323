/*
 * Single outbound path that writes packets to a service-to-service output stream obtained from the
 * shared protocol object. Construction opens that stream and passes on anything creation throws.
 * send is synchronized, so concurrent callers write whole packets one at a time and share the one
 * log attribute without interleaving. In load-testing mode, send returns without writing or
 * logging.
 */
package net.rim.protocol.yahoo.thread;

import java.io.IOException;

import net.rim.protocol.yahoo.YahooProtocol;
import net.rim.ippp.service.gateway.im.yahoo.YahooSharedData;
import net.rim.protocol.yahoo.logging.YahooLogConstants;
import net.rim.protocol.yahoo.logging.YahooLogger;
import net.rim.protocol.yahoo.packet.YahooPacket;
import net.rim.service.ServiceToServiceFilterOutputStream;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.shared.service.log.LogService;

/*
 * Low bottleneck where we send packets  
 */
public class DatagramPacketSender
{
    private ServiceToServiceFilterOutputStream outs;
    private ThreadGroup parentThreadGroup;
    private YahooProtocol yahooProtocol;
    private PaneLogAttribute paneLogAttribute = null;

    public DatagramPacketSender() throws Throwable
    {
        super();
        initialize();
    }

    private void initialize() throws Throwable
    {
        yahooProtocol = YahooSharedData.getYahooProtocol();
        outs = ServiceToServiceFilterOutputStream.create(yahooProtocol, "GME",
                1);
        paneLogAttribute = new PaneLogAttribute();
    }

    private void log(YahooPacket packet)
    {
        packet.appendLogAttributes(
                YahooLogConstants.Value_Sending, 
                paneLogAttribute, 
                0);
        YahooLogger.log(LogService.LEVEL_DEBUG, paneLogAttribute);
        // Clears the shared attribute for the next packet. Only send reaches this code, and it
        // holds the lock throughout.
        paneLogAttribute.reset();
    }

    //Synchronized
    public synchronized void send(YahooPacket packet) throws IOException
    {
        if (YahooSharedData.isLoadTesting())
        {
            return;
        }
        outs.writePacket(packet);
        // Logging follows the write, so a packet whose write throws IOException is never logged.
        log(packet);
    }
}
