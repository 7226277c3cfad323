package net.rim.protocol.gme.implementation;

import java.io.InterruptedIOException;

import net.rim.protocol.gme.GmeHigherLayerPacket;
import net.rim.protocol.gme.implementation.parsing.ActionInterface;
import net.rim.protocol.gme.implementation.parsing.GmeDataMessage;
import net.rim.protocol.gme.implementation.parsing.GmeEmptyMessage;
import net.rim.protocol.gme.implementation.parsing.GmeMessage;
import net.rim.protocol.gme.implementation.servicelog.ServiceLog;
import net.rim.service.ServiceToServiceFilterInputStream;

/**
 * The IncomingMessagesFromHigherLayer will be listening to the incoming 
 * GmeHigherLayerPacket message coming from the higher level service,
 * create a new GmeMessage base on the GmeHigherLayerPacket
 * and sends it the ActionInterface.
 */
public class IncomingMessagesFromHigherLayer extends Thread {
    protected ActionInterface _actionInterface;
    protected ServiceToServiceFilterInputStream _filterIn;

    /**
     * Leaves both fields null. They must be set before run() or processMessage() is used.
     */
    public IncomingMessagesFromHigherLayer() {
    }

    /**
     * Thread constructor.
     * 
     * @param actionInterface   The interface used to carry out actions 
     * @param filterIn          The InputStream used to read the GmeHigherLayerPackets
     */
    public IncomingMessagesFromHigherLayer(ThreadGroup threadGroup, ActionInterface actionInterface, 
                                        ServiceToServiceFilterInputStream filterIn) {
        // The thread name ends with the source service id, so one reader exists per connected
        // higher service.
        super( threadGroup, "GME::IncomingMessagesFromHigherLayer"+filterIn.getSourceServiceId());
        this._actionInterface = actionInterface;
        this._filterIn = filterIn;
    }
    
    /**
     * Handle notifying processor of a new incoming packet.
     *
     * @param packet    The incoming packet.
     */
    public void processMessage(GmeHigherLayerPacket packet) throws Throwable {

        GmeMessage message = null;
        // Only a null payload yields an empty message. An empty array still becomes a data
        // message.
        if(packet.get_data()==null) {
            message = new GmeEmptyMessage();
        }
        else {
            message = new GmeDataMessage();
            ((GmeDataMessage)message).set_data(packet.get_data());
        }
        
        message.set_actionInterface(this._actionInterface);
        // Source, guid and version number are not carried onto the message.
        message.set_destination(packet.get_destination());
        message.set_confirm(packet.is_confirm());
        message.set_transactionIdentifier(packet.get_transactionIdentifier());
        message.set_contentIdentifier(packet.get_contentIdentifier());
        message.set_useGMEFlowControl(packet.get_useGMEFlowControl());
        
        // pushback messages are set here
        message.setUsePushBack(packet.getUsePushBack());
        
        message.setLowerLayerId(packet.getLowerLayerId());
        
        _actionInterface.sendMessage(message);
    }


    /* 
     * This thread runs until it is interrupted.
     */
    public void run() {
        while (!isInterrupted()) {
            try {
                //read an incoming packet.
                Object obj = this._filterIn.readPacket();
                // Any other object is cast to GmeMessage. A ClassCastException lands in the
                // Throwable handler and the loop keeps reading.
                if(obj instanceof GmeHigherLayerPacket) {
                    GmeHigherLayerPacket incomingPacket = (GmeHigherLayerPacket) obj;
                    ServiceLog.logPacketReceivedUp(incomingPacket.get_source(), 
                            incomingPacket.get_destination(),
                            incomingPacket.get_transactionIdentifier(),
                            incomingPacket.get_contentIdentifier(), 
                            incomingPacket.is_confirm(),
                            (incomingPacket.get_data() == null) ? 0 : 
                                incomingPacket.get_data().length);

                    // Process the packet
                    processMessage(incomingPacket);
                }
                else {
                    // anything else is already a GmeMessage and is passed on directly
                    this._actionInterface.sendMessage((GmeMessage)obj);
                }

            } catch (InterruptedIOException iioe) {
                // Setting the interrupt flag again makes the loop condition end the thread.
                interrupt();
            } catch (InterruptedException ioe) {
        	    interrupt();
            } catch (Throwable t) {
                // Every other failure is logged, and the next packet is read.
                ServiceLog.logThrowable("IncomingMessagesFromHigherLayer", "run", t);
            }
        }
    }
}
