/*
 * Turns each GME message into an SRP session state and writes it to the service to service pipe,
 * from which the SRP input stream builds packets. Transaction messages carry no data, so their
 * retry count picks the command there.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.gme.implementation.message.GmeMessage;
import net.rim.protocol.gme.implementation.message.TransactionMessage;
import net.rim.protocol.srp.SessionState;
import net.rim.service.ServiceToServiceFilterOutputStream;
import net.rim.utility.StampGenerator;

/**
 * Output stream that converts GME messages into SRP session states.
 */
public class GmeToSrpFilterOutputStream
    extends ServiceToServiceFilterOutputStream {
    
    /**
     * Writes a packet to the service to service pipe for a consumer thread
     * to read.
     * @param packet The <code>Object</code> packet to write.
     */
    @Override
    public void writePacket(Object packet) throws IOException {
        
        SessionState state  = new SessionState();
        GmeMessage gmeMessage = (GmeMessage) packet;
        // The transaction id is kept as the status code; the rebuilt states below replace it with
        // a fresh stamp.
        state.setStatusCode(new Integer(gmeMessage.getTransactionId()));        
        String deviceId = new String(gmeMessage.getDestination());
        state.setDeviceIdentificationString(deviceId);
        state.setUsePushBack(gmeMessage.getUsePushBack());
        state.setLabel(gmeMessage.getLowerLayerId());  
        
        // Only non-transaction messages carry data, and a null data field sends the SRP input
        // stream into its retry-count switch.
        if (!(gmeMessage instanceof TransactionMessage)) {
            state.setData(gmeMessage.asByteArray());
        } else {
            int retryCount = gmeMessage.getAttempts();
            switch(retryCount) {
				// For 0x20 or 0x24 the state is built anew, so push-back is dropped and the retry
				// count is set to the attempts value; any other count leaves the first state
				// unchanged.
				case 0x20:
					state = new SessionState();
					state.setDeviceIdentificationString(deviceId);
					state.setLabel(gmeMessage.getLowerLayerId());
					state.setStatusCode(StampGenerator.getStamp());
					state.setRetryCount(gmeMessage.getAttempts());
					break;
                case 0x24:
					state = new SessionState();
                    state.setDeviceIdentificationString(deviceId);
                    state.setLabel(gmeMessage.getLowerLayerId());
					state.setStatusCode(StampGenerator.getStamp());
                    state.setRetryCount(gmeMessage.getAttempts());
					break;
                default:
                    break;
            }
        }
        getServiceToServicePipedOutputStream().writeObject(state);
    }
}
