package net.rim.ippp.core.base.gme.messaging.transport.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import net.rim.ippp.server.messaging.gme.protocol.transport.logging.Logger2;
import net.rim.shared.SharedLogger;
import net.rim.utility.formatting.MoreEncoding;

/**
 * Delivery Message acknowledges the receipt of a flagged GME Message.
 */
public class DeliveryMessage extends Message2 {

	/**
	 * ID of the corresponding transaction
	 */
	private int transactionId2;

	/**
	 * List of confirmed destinations.
	 */
	private byte[] confirmedDestinations;

	/**
	 * Creates a new instance.
	 */
	public DeliveryMessage() {
		command = 252;
	}

	/**
	 * Reads the body of the message. Should not be called by the application.
	 * 
	 * @param in
	 *            the stream to read from
	 * @throws IOException
	 *             if an IO error occurs
	 */
	@Override
	public void readBody(final DataInputStream in) throws AuthenticationException2, IOException {
		// The body is token 48 with an encoded transaction id, then, optionally, token 64 with
		// length-prefixed confirmed destinations. Any other first token is rejected.
		final String className = "GmeDeliveryMessage";
		final String methodName = "parseMessageDependantData";

		int token = in.read();
		
		if (token != 48) {
			throw new AuthenticationException2(className, methodName, SharedLogger.getResource("MISSING_TRANSACTION_IDENTIFIER"), 
					this.getSource(), 
					this.getDestination(), 
					this.isFlagged(), 
					this.getTransactionId(), 
					this.getContentId());
		}
		
		this.transactionId2 = readEncodedInt(in); 
		
		// Confirmed destinations are there (optional)
		if (in.available() > 0) {

			// Whether the optional part is present is judged by available(). The stream must
			// already hold the whole body, or the optional part may be skipped.
			token = in.read();
		
			if (token == 64) {
				this.confirmedDestinations = readPrefixedBytes(in);
				
			} else {
				throw new AuthenticationException2(className, methodName, SharedLogger.getResource("INVALID_CONFIRMED_DESTINATIONS"),
					this.getSource(), 
					this.getDestination(), 
					this.isFlagged(), 
					this.getTransactionId(), 
					this.getContentId());
			}
		}
	}

	/**
	 * Causes this message to be executed. Should not be called by the application.
	 */
	@Override
	public void process() {
		try {
			// Passes the inherited transactionId, not the transactionId2 read from the body.
			// Failures are only logged.
			responder.a((byte) 0, transactionId);
		} catch (Throwable e) {
            Logger2.log("GmeDeliveryMessage", "execute", e);
		}
	}

	/**
	 * Simple text output.
	 */
	@Override
	public String toString() {
		StringBuffer str = new StringBuffer();
		str.append("Delivery Message");
		return str.toString();
	}

	/**
	 * Writes the body of the message. Should not be called by the application.
	 * 
	 * @param out
	 *            the stream to write to
	 * @throws IOException
	 *             if an IO error occurs
	 */
	@Override
	public void writeTo(OutputStream out) throws IOException {
		// DataOutputStream writes straight through to out without buffering, so mixing it with
		// direct writes keeps the byte order.
		DataOutputStream dos = new DataOutputStream(out);
		
		super.writeTo(out);

		out.write(252);
		
		out.write(48);
		// transaction ID 2
		MoreEncoding.writeMoreEncodedNumber(out, 4);
		dos.writeInt(transactionId2);
		
		// Confirmed destinations are always written, so they must be set even though readBody
		// treats them as optional.
		out.write(64);
		MoreEncoding.writeMoreEncodedNumber(out, confirmedDestinations.length);
		writeBytes(out, confirmedDestinations);
		
	}

	@Override
	public String describeDifferences(Message2 expected) {
		String differences = super.describeDifferences(expected);
		// expected must be a DeliveryMessage, or this cast throws ClassCastException.
		DeliveryMessage expectedDeliveryMessage = (DeliveryMessage) expected;
		if (expectedDeliveryMessage.getTransactionId2() != transactionId2) {
			differences += "Expected confirmation transaction identifier is " + 
					transactionId2 + 
					", actual is " + 
					expectedDeliveryMessage.getTransactionId2() + 
					". ";
		}
		if (!Arrays.equals(expectedDeliveryMessage.getConfirmedDestinations(), confirmedDestinations)) {
			differences += "Expected data is " + 
					new String(confirmedDestinations) + 
					", actual is " + 
					new String(expectedDeliveryMessage.getConfirmedDestinations()) + 
					". ";
		}
		return differences;
	}
	
	/**
	 * Get the transaction ID for this message
	 * @return transaction ID
	 */
	public int getTransactionId2(){
		return transactionId2;
	}
	
	/**
	 * Get the confirmed destinations list
	 * @return array of confirmed destinations
	 */
	public byte[] getConfirmedDestinations(){
		return confirmedDestinations;
	}
	
	/**
	 * Set the confirmedDestinations list
	 * @param dest the confirmedDestinations list
	 */
	public void setConfirmedDestinations(byte[] dest) {
		confirmedDestinations = dest;
	}
	
	/**
	 * Set the ID of the acknowledged transaction.
	 * @param id the transaction ID
	 */
	public void setTransactionId2(int id){
		transactionId2 = id;
	}
}
