/*
 * Reads packets from an EP2P pipe on a dedicated thread and turns each higher-layer packet into a
 * GME message for the dispatcher. run() loops until interrupted, reading one object at a time,
 * logging higher-layer packets and passing them to dispatch(). dispatch() picks the message type
 * from the payload and flags, copies packet fields onto the message and hands it to
 * processOutgoing(). getPipe() exposes the input end so an EP2P service can attach to it.
 */
package net.rim.protocol.gme.implementation;

import java.io.InterruptedIOException;

import net.rim.protocol.gme.GmePacketType;
import net.rim.protocol.gme.GmePacket;
import net.rim.protocol.gme.HigherLayerPacket;
import net.rim.protocol.gme.implementation.logging.GmeLogger;
import net.rim.protocol.gme.implementation.message.DataMessage;
import net.rim.protocol.gme.implementation.message.DeliveryMessage;
import net.rim.protocol.gme.implementation.message.GmeMessage;
import net.rim.protocol.gme.implementation.message.MessageDispatcher;
import net.rim.protocol.gme.implementation.message.TransactionFailureMessage;
import net.rim.protocol.gme.implementation.message.TransactionMessage;
import net.rim.service.ServiceToServicePipedInputStream;

public class Ep2pIncomingThread extends Thread {
	 protected MessageDispatcher listener;
	 protected ServiceToServicePipedInputStream ep2pPipe;
	 
	 public Ep2pIncomingThread() {
	 }
	 
	 public Ep2pIncomingThread(ThreadGroup tg, MessageDispatcher listener) {
		 super(tg, "GME::IncomingMessagesFromEp2p");
		 
	     this.listener = listener;
	     // The pipe is created here; its writing side is whatever attaches through getPipe().
	     this.ep2pPipe = new ServiceToServicePipedInputStream();
	     this.ep2pPipe.setName("PipeEnd [L:GME "+"H:EP2P]" + "in");
	 }
	 
	 public ServiceToServicePipedInputStream getPipe() {
		 return ep2pPipe;
	 }

	 /**
	     * Dispatches an AIP Object.
	     * 
	     * @param aip the packet to dispatch
	     */
	    public void dispatch(HigherLayerPacket aip) {
	        GmeMessage message = null;
	        // With no payload and the compressed flag set, fragment index 0 gives a delivery
	        // message and 48 or more gives a transaction-failure message. With no payload and no
	        // compressed flag, the result is a transaction message. A payload always gives a data
	        // message that carries it, with the urgent flag becoming the push-back flag.
	        if (aip.getPayload() == null) {
	            //This is either a DELIVERY or a TRANSACTION or TRANSACTION FAILED packet 
	            if (aip.isCompressed()) {
	                if (aip.getFragmentIndex() == 0) {
	                    message = new DeliveryMessage();
	                } else if (aip.getFragmentIndex() >= 48) {
	                    message = new TransactionFailureMessage();
	                }
	            } else {
	                message = new TransactionMessage();
	            }
	        } else {
	            //This is a DATA packet
	            message = new DataMessage();
	            ((DataMessage) message).setPayload(aip.getPayload());
	            ((DataMessage) message).setPushBackFlag((aip.isUrgent()));
	        }

	        //Set the common fields.
	        message.setDispatcher(listener);
	        // Packet fields map onto message fields under different names. Compressed becomes
	        // delivery-requested, ack-required becomes has-confirmed-destinations, and
	        // flow-control-enabled becomes ack-required.
	        message.setDestination(aip.getHeader());
	        message.setDeliveryRequested(aip.isCompressed());
	        message.setTransactionId(aip.getSequence());
	        message.setContentId( aip.getExtension());
	        message.setHasConfirmedDestinations(aip.isAckRequired());
	        message.setAckRequired(aip.isFlowControlEnabled());
	        message.setUsePushBack(aip.getUsePushBack());
	        message.setLowerLayerId(aip.getLowerLayerId());

	        // A status of 0 is replaced by 2
	        if (aip.getStatus() == 0) {
	            // So a status of 0 and a status of 2 both give sequence 2; any other status passes
	            // through unchanged.
	            message.setSequence(2);
	        } else {
	            message.setSequence(aip.getStatus());
	        }
	        
	        
	        // The casts below rely on a message that reports command 252 being a DeliveryMessage,
	        // and one that reports 253 being a TransactionFailureMessage. Both replies clear the
	        // delivery-requested flag set above.
	        if (message.getCommand() == 252) {
	            //need to set the confirmedTransactionId
	            message.setDeliveryRequested(false);
	            message.setConfirmedDestinations(aip.getRoutingTags());
	            ((DeliveryMessage) message).setConfirmedTransactionId(aip.getSequence());
	            // The lower-layer id's bytes become confirmed data only when an id is present.
	            if (aip.getLowerLayerId() != null) {
	            	// Set the confirmedData in the DeliveryMessage if available
	            	((DeliveryMessage) message).setConfirmedData(aip.getLowerLayerId().getBytes());
	            }
	        } else if (message.getCommand() == 253) {
	            message.setDeliveryRequested(false);
	            ((TransactionFailureMessage) message).setTransactionId2(aip.getSequence());
	            ((TransactionFailureMessage) message).setErrorCode(aip.getFragmentIndex());
	            ((TransactionFailureMessage) message).setErrorMessage(aip.getFragmentData());
	        }

	        // The checksum becomes the relay id, the retry count becomes the attempts, and the
	        // encrypted flag becomes the replied flag.
	        message.setRelayId(aip.getChecksum());
	        message.setAttempts(aip.getRetryCount());
	        message.setReplied(aip.isEncrypted());
	        
	        listener.processOutgoing(message);
	    }
	 
	 
	 @Override
	 public void run() {
		 
		 // Packets of any other type are dropped without logging. An InterruptedIOException from
		 // the read sets the interrupt flag again so the loop ends. Any other throwable, including
		 // a failed cast, is logged and the loop reads on.
		 while (!isInterrupted()) {
		 
			 try {
				 Object obj = ep2pPipe.readObject();

				 GmePacket pkt = (GmePacket) obj;

				 if (pkt.getPacketType() == GmePacketType.GME_HIGHER_LAYER_PACKET) {

					 HigherLayerPacket aip = (HigherLayerPacket) pkt;
					 // The logged length is 0 when the packet has no payload.
					 GmeLogger.logMessageFromAbove(aip.getTrailer(), aip.getHeader(), aip.getSequence(), aip.getExtension(), aip.isCompressed(), aip.getPayload() == null ? 0 : aip.getPayload().length);
					
					 dispatch(aip);
				 }
			 }
			 catch (Throwable e) {
				 if (e instanceof InterruptedIOException) {
					 interrupt();
					 continue;
				 }
				 GmeLogger.logException("IncomingMessagesFromEp2p","run",e);
			 }
		 }
	 }
}
