package net.rim.protocol.gme.implementation;

import java.io.InterruptedIOException;

import net.rim.protocol.gme.GmeLowerLayerPacket;
import net.rim.protocol.gme.implementation.parsing.ActionInterface;
import net.rim.protocol.gme.implementation.parsing.GmeMessage;
import net.rim.protocol.gme.implementation.servicelog.ServiceLog;
import net.rim.service.ServiceToServiceFilterInputStream;

/**
 * The IncomingMessagesFromLowerLayer will be listening to the incoming 
 * GmeLowerLayerPacket message coming from the lower level service,
 * create a new GmeMessage base on the GmeLowerLayerPacket
 * and sends it the ActionInterface.
 */
public class IncomingMessagesFromLowerLayer extends Thread {
    protected ActionInterface _actionInterface;
    protected ServiceToServiceFilterInputStream _filterIn;


    /**
     * Message processor method.
     * 
     * @param packet    The incoming packet.
     * @param oobData   The source of the packet.
     */
    public void processMessage(GmeLowerLayerPacket packet, byte[] oobData) throws Throwable {
        // oobData is the packet source. The message executes itself here instead of going through
        // sendMessage.
        GmeMessage message = GmeMessage.create(packet.get_data(), oobData);
        message.setLowerLayerId(packet.getLowerLayerId());
        message.set_actionInterface(this._actionInterface);
        message.execute();
    }

    /* 
     * This thread runs until it is interrupted.
     */
    public void run() {
        while (!isInterrupted()) {
            try {
    
                //read an incoming packet.
                GmeLowerLayerPacket incomingPacket = 
                    (GmeLowerLayerPacket)this._filterIn.readPacket();
                // Packets of any other type are read and dropped without logging.
                if((incomingPacket.get_type() == 5) || 
                        (incomingPacket.get_type() == 8)) {
                    if(incomingPacket.get_data()!=null) {
                        ServiceLog.logPacketReceivedDown(
                            incomingPacket.get_source(), 
                            incomingPacket.get_transactionIdentifier(), 
                            incomingPacket.get_data().length);
                    }
                    else {
                        ServiceLog.logPacketReceivedDown(
                            incomingPacket.get_source(), 
                            incomingPacket.get_transactionIdentifier(), 0);
                    }
                    
                    // Process the packet
                    processMessage(incomingPacket, incomingPacket.get_source());
                }
         
            } catch (InterruptedIOException iioe) {
                // Setting the interrupt flag again makes the loop condition end the thread.
                interrupt();
            } catch (InterruptedException ioe) {
        	    interrupt();
            } catch (Throwable t) {
                // This also catches a failed cast or a null packet, so the loop keeps reading.
                ServiceLog.logThrowable("IncomingMessagesFromLowerLayer", 
                        "run", t);
            }
        }
    }

    /**
     * Thread constructor. 
     * 
     * @param actionInterface   The interface used to carry out actions 
     * @param filterIn          The InputStream used to read the GmeLowerLayerPackets
     */
    public IncomingMessagesFromLowerLayer(ThreadGroup threadGroup, ActionInterface actionInterface, 
                                        ServiceToServiceFilterInputStream filterIn) {
        // The thread name ends with the source service id, giving one reader per lower service.
        super( threadGroup, "GME::IncomingMessagesFromLowerLayer"+filterIn.getSourceServiceId());
        this._actionInterface = actionInterface;
        this._filterIn = filterIn;
    }
}
