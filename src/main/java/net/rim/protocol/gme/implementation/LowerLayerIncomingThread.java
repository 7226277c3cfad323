/*
 * Reads packets from one lower-layer filter stream on a dedicated thread, parses each accepted
 * packet into a GME message and executes it. run() accepts only packets with a header length of 5
 * or 8, logs them, and passes the trailer to deliver() as the source. On BES it reports a running
 * health status while the loop lives and clears it on exit.
 */
package net.rim.protocol.gme.implementation;

import java.io.InterruptedIOException;

import net.rim.application.ipproxyservice.MDSMode;
import net.rim.protocol.gme.LowerLayerPacket;
import net.rim.protocol.gme.implementation.logging.GmeLogger;
import net.rim.protocol.gme.implementation.message.GmeMessage;
import net.rim.protocol.gme.implementation.message.MessageDispatcher;
import net.rim.service.ServiceToServiceFilterInputStream;
import net.rim.shared.service.status.HealthMonitor;

public class LowerLayerIncomingThread extends Thread 
{
    protected MessageDispatcher listener;
    protected ServiceToServiceFilterInputStream inputStream;
    
    public void deliver(LowerLayerPacket p, byte[] source) {
        GmeMessage message = GmeMessage.parse(p.getPayload(), source, listener);
        // Every message from below gets sequence 1, whereas Ep2pIncomingThread uses the packet
        // status or 2.
        message.setSequence(1);
        message.setLowerLayerId(p.getLowerLayerId());
        message.execute();
    }
    
    @Override
    public void run() 
    {
        boolean isBes = MDSMode.isBES();
        if (isBes) {
            HealthMonitor.getInstance().connect("GME_INCOMING_MSG_FROM_LOWER_LAYER_RUNNING", 0, 1);
        }
        
        while(!isInterrupted()) {
            try {
                LowerLayerPacket p = (LowerLayerPacket) inputStream.readPacket();
                
                // Packets with any other header length are dropped without logging.
                if(p.getHeaderLength() == 5 || p.getHeaderLength() == 8) {
                    if (p.getPayload() != null)
                        GmeLogger.logReceivedFromBelow(p.getTrailer(),p.getSequence(),p.getPayload().length);
                    else
                        GmeLogger.logReceivedFromBelow(p.getTrailer(),p.getSequence(),0);
                    
                    deliver(p, p.getTrailer());
                }
            }
            catch(InterruptedIOException e) 
            {
                // Setting the interrupt flag again ends the loop, which lets the BES health status
                // be cleared below. Other throwables are logged and reading continues.
                interrupt();
            } 
            catch (Throwable e)
            {
                GmeLogger.logException("IncomingMessagesFromLowerLayer","run",e);
            }
        }
        
        if (isBes) {
            HealthMonitor.getInstance().connect("GME_INCOMING_MSG_FROM_LOWER_LAYER_RUNNING", 0, 0);
        }
    }
    
    public LowerLayerIncomingThread(ThreadGroup tg, MessageDispatcher listener, 
                                    ServiceToServiceFilterInputStream inputStream)
    {
        // Adding the source service id gives each lower-layer thread a distinct name.
        super(tg, "GME::IncomingMessagesFromLowerLayer" + inputStream.getSourceServiceId());
        this.listener = listener;
        this.inputStream = inputStream;
    }
}
