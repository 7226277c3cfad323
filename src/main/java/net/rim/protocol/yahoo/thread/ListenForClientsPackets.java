/*
 * Thread that reads packets arriving from the device side on a service-to-service input stream and
 * calls sendDown on each one. The constructor logs the receive limit, creates the stream, and
 * wraps any creation failure in a plain Exception. run blocks in readPacket, logs the packet when
 * logging is on, then calls sendDown, and repeats until the layer stops. A single log attribute is
 * reused for every entry and reset after each one.
 */
package net.rim.protocol.yahoo.thread;

import java.io.InterruptedIOException;

import net.rim.ippp.service.gateway.im.yahoo.YahooSharedData;
import net.rim.protocol.yahoo.logging.YahooLogConstants;
import net.rim.protocol.yahoo.logging.YahooLogger;
import net.rim.protocol.yahoo.packet.YahooPacket;
import net.rim.service.ServiceToServiceFilterInputStream;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.shared.service.log.LogService;

public class ListenForClientsPackets extends Thread 
{
    private PaneLogAttribute paneLogAttribute = null;
    private ServiceToServiceFilterInputStream ins;

    public ListenForClientsPackets(ThreadGroup group, String name) 
    throws Exception
    {
            super( group, name );

            YahooLogger.log( LogService.LEVEL_INFO, 
                            "Yahoo: " + 
                            YahooLogger.getResource( "RECV_QUEUE_LIMIT" ) + 
                            YahooSharedData.ACTIVE_REQUESTS);

            try
            {
                    ins = ServiceToServiceFilterInputStream.create( 
                            YahooSharedData.getYahooProtocol(), 
                            "GME", 
                            1);
                    initialize();
            }
            catch(Throwable t) 
            {
                    // Only the cause's toString becomes the message; the cause itself is not
                    // attached.
                    throw new Exception(t.toString());
            }
    }
    
    private void initialize() throws Throwable
    {
        paneLogAttribute = new PaneLogAttribute();        
    }
    
    private void log(YahooPacket packet)
    {
        packet.appendLogAttributes(
                YahooLogConstants.Value_Receiving, 
                paneLogAttribute, 
                0);
        YahooLogger.log(LogService.LEVEL_DEBUG, paneLogAttribute);
        // Resets the attribute so the next entry starts empty.
        paneLogAttribute.reset();
    }

    private void logRefused(YahooPacket packet)
    {
        packet.appendLogAttributes(
                YahooLogConstants.Value_Refused, 
                paneLogAttribute, 
                0);
        YahooLogger.log(LogService.LEVEL_DEBUG, paneLogAttribute);
        paneLogAttribute.reset();
    }
    
    public void run()
    {
        YahooLogger.logThreadStatus(LogService.LEVEL_DEBUG, getName(), YahooLogConstants.Value_Started);
        StringBuffer logBuffer = new StringBuffer();
        // With no stream (create returned null) there is nothing to read, so the loop is skipped.
        while (ins != null && !YahooSharedData.isLayerStopping())
        {
            try
            {
                // Blocks until a packet arrives on the stream.
                YahooPacket packet = (YahooPacket)ins.readPacket();
                if (YahooSharedData.isLoggingOn())
                {
                    log(packet);
                }
                packet.sendDown();
            }
            catch(InterruptedIOException thrown )
            {
                // An interrupted read sets the interrupt flag again and the loop retries. Only
                // isLayerStopping ends the loop.
                this.interrupt();
            }
            catch(Throwable t)
            {
                // Any other failure, including one thrown by sendDown, is logged and reading
                // continues.
                YahooLogger.logStackTraceOfThrowable(LogService.LEVEL_ERROR, t);
            }
        }
        YahooLogger.logThreadStatus(LogService.LEVEL_DEBUG, getName(), YahooLogConstants.Value_Stopped);
    }
}
