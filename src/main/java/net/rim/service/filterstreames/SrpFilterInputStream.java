/*
 * Reads SRP session states from the service to service pipe and builds SRP packets from them. A
 * state with data becomes an update packet holding the transaction id and payload; a state without
 * data is sorted by retry count into cancel, create or delete. Any failure while building is
 * reported as an IOException.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.srp.SessionState;
import net.rim.protocol.srp.command.CancelCommand;
import net.rim.protocol.srp.command.CreateCommand;
import net.rim.protocol.srp.command.DeleteCommand;
import net.rim.protocol.srp.command.UpdateCommand;
import net.rim.protocol.srp.packet.SrpPacket;
import net.rim.protocol.srp.packet.element.ByteArrayElement;
import net.rim.protocol.srp.packet.element.IntegerElement;
import net.rim.service.ServiceToServiceFilterInputStream;

/**
 * Input stream that converts SRP session states into SRP packets.
 */
public class SrpFilterInputStream
    extends ServiceToServiceFilterInputStream {

    /**
     * Copies the device id, push-back and label onto every packet before choosing the command; the
     * label becomes the packet description.
     */
    private SrpPacket buildSrpPacket(net.rim.protocol.srp.SessionState state)
        throws IOException {
        
        // Get the payload.
        byte[] payLoad = state.getData();
        Integer transactionID = state.getStatusCode();
        int retryCount = state.getRetryCount();

    
        try {
            SrpPacket pkt = new SrpPacket();
                        
            pkt.setDeviceIdentificationString(state.getDeviceIdentificationString());
            pkt.setUsePushBack(state.getUsePushBack());
            pkt.setDescription(state.getLabel());
            
            // With no payload the retry count picks the command: 0x0 cancels the transaction id,
            // 0x20 creates and 0x24 deletes for the device; any other count returns a packet with
            // no command or elements set here.
            if (payLoad == null) {
                switch (retryCount) {
                    case 0x0:
                        pkt.setCommand(CancelCommand.getInstance());
                        IntegerElement taElem = new IntegerElement();
                        taElem.setIntValue(transactionID);
                        pkt.addElement(taElem);
                        break;
                    case 0x20:
                        pkt.setCommand(CreateCommand.getInstance());
    
                        ByteArrayElement createDestinationElement =
                            new ByteArrayElement(
                                pkt.getDeviceIdentificationString().getBytes());
                        pkt.addElement(createDestinationElement);
    
                        // A create carries the device id as bytes followed by an integer element
                        // of 1.
                        IntegerElement createDuration =
                            new IntegerElement(1);
    
                        pkt.addElement(createDuration);
                        break;
                    case 0x24:
                        pkt.setCommand(DeleteCommand.getInstance());
    
                        ByteArrayElement destinationElement =
                            new ByteArrayElement(
                                pkt.getDeviceIdentificationString().getBytes());
                        pkt.addElement(destinationElement);
                        break;
                    default:
                        break;
                }
            } else {
                    // The update adds the transaction element before the payload element, in that
                    // order.
                    pkt.setCommand(UpdateCommand.getInstance());
    
                    // Add the transaction element (TA) to the packet.
                    IntegerElement updateELement = new IntegerElement();
                    updateELement.setIntValue(transactionID);
    
                    pkt.addElement(updateELement);
    
                    // Add the payLoad element to the packet.
                    ByteArrayElement byteArray = new ByteArrayElement();
                    byteArray.setData(payLoad);
                    pkt.addElement(byteArray);
            } 
            return pkt;
        } catch (Throwable t) {
            // Any throwable while building is rethrown as an IOException carrying only the
            // throwable's text, so its stack trace is not kept.
            throw new IOException(t.toString());
        }
    }

    /** 
     * Read the packet read from the service to service pipe.
     * @return The <code>Object</code> returned reading from the pipe.
     */
    @Override
    public Object readPacket() throws IOException {
        // An object that is not a SessionState fails the cast here, before the IOException
        // wrapping in buildSrpPacket applies.
        SessionState sessionState = (SessionState) getServiceToServicePipedInputStream().readObject();
        SrpPacket srp =  buildSrpPacket(sessionState);        
        return srp;
    }
}
