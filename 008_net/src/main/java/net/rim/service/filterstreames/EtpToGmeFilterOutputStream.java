package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.etp.packet.EtpLayerPacket;
import net.rim.protocol.gme.GmeLowerLayerPacket;
import net.rim.protocol.gme.implementation.parsing.GmeDataMessage;
import net.rim.protocol.gme.implementation.parsing.GmeException;
import net.rim.protocol.gme.implementation.parsing.GmeMessage;
import net.rim.service.ServiceToServiceFilterOutputStream;

/**
 * Converts from an <code>EtpLayerPacket</code> to a <code>GmeLowerLayerPacket</code>.
 */
public class EtpToGmeFilterOutputStream extends ServiceToServiceFilterOutputStream {

    public EtpToGmeFilterOutputStream() throws Throwable {
    }

    /**
     * Parses the ETP payload as a GME message and copies its destination, source and
     * transaction identifier into a <code>GmeLowerLayerPacket</code>.
     *  
     * Only a GME data message also gets the payload as data; any other message is
     * sent without data.
     *  
     * If the payload cannot be parsed, the <code>GmeException</code> is silently ignored
     * and nothing is sent.
     */
    public void writePacket(Object aPacket) throws IOException {

    	EtpLayerPacket            inPacket       = (EtpLayerPacket)aPacket;
      try {
    	  // A payload that does not parse throws GmeException, which the catch below drops, so
    	  // nothing reaches the pipe for that packet.
    	  GmeMessage gmeMessage    = GmeMessage.create(inPacket.getPayload(), null);
    	  GmeLowerLayerPacket llPacket    = new GmeLowerLayerPacket();

    	  llPacket.set_destination        (gmeMessage.get_destination());
    	  llPacket.set_source             (gmeMessage.get_source());
    	  llPacket.set_transactionIdentifier(gmeMessage.get_transactionIdentifier());

		
    	  // Non-data messages are still written, with only destination, source and transaction
    	  // identifier set.
    	  if(gmeMessage instanceof GmeDataMessage) {
    	    // The whole ETP payload, which is the parsed GME message, is set as data.
    	    llPacket.set_data(inPacket.getPayload());
    	  }

    	  //  Send the Packet           
    	  getServiceToServicePipedOutputStream().writeObject(llPacket);	
    	} catch( GmeException e) {
    		//  Silently Catch this exception.
    	}        
    }
}
