package net.rim.ippp.core.base.gme.messaging.transport.message;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import net.rim.ippp.messaging.packet.GmePacket;
import net.rim.ippp.proxy.core.messaging.packet.codec.CodecRegistry;
import net.rim.ippp.proxy.core.messaging.packet.codec.PayloadCodec;
import net.rim.ippp.server.messaging.gme.protocol.transport.logging.Logger2;
import net.rim.shared.SharedLogger;
import net.rim.utility.formatting.MoreEncoding;

/**
 * Indicates the Data Message in GME.
 * 
 * 
 * Format of this message is: 
 * <data-command> 
 * <length> 
 * <content> 
 * 
 * <length> is the length of the data in the message expressed in bytes
 */
public class DataMessage extends Message2 {

	/** Whether or not an acknowledgement is required for this message. */
	private boolean ackRequired = false;

	/** Taken from the codec that decoded the incoming data. */
	private boolean encrypted = false;
	
	/**
	 * The data for this message
	 */
	public byte[] data;

	/**
	 * Creates a new instance of the Data Message.
	 */
	public DataMessage() {
		command = 3;
	}

	/**
	 * Maps packet fields onto this message: encryption flag to the flagged bit, key to content id,
	 * address to destination, signature to via, payload to source, sequence to transaction id and
	 * type to version.
	 */
	public DataMessage(GmePacket packet) {
		command = 3;
		this.setFlagged(packet.isEncrypted());
		this.setContentId(packet.getKey());
		
		// the data starts with 4 empty bytes followed by the IV
		byte[] iv = packet.getIv();
		// The array starts as four zero bytes followed by the IV. For example, a 16-byte IV gives
		// a 20-byte array with the IV at offsets 4 to 19.
		byte[] data = new byte[4 + iv.length];
		System.arraycopy(iv, 0, data, 4, iv.length);
		
		this.setData(data);
		
		this.setDestination(packet.getAddress());
		this.setVia(packet.getSignature());

		this.setSource(packet.getPayload());
		this.setTransactionId(packet.getSequence());
		this.setVersion(packet.getType());
		
	}
		
	/**
	 * Sets whether or not an acknowledgement is required for this message.
	 * 
	 * @param value
	 *            set true to indicate an ack is required
	 */
	public void setAckRequired(boolean value) {
		ackRequired = value;
	}

	/**
	 * Indicates whether or not an acknowledgement is required for this message.
	 * 
	 * @return true if an ack is required, false otherwise
	 */
	public boolean getAckRequired() {
		return ackRequired;
	}

	/**
	 * Reads the content of the message. Should not been called by the
	 * application.
	 * 
	 * @param in
	 *            stream to read from
	 * @throws IOException
	 *             if an IO error occurs
	 */
	@Override
	public void readBody(DataInputStream in) throws AuthenticationException2, IOException {
		// The body is one skipped byte, a length in the more-encoding, then that many content
		// bytes. A declared length below 4, including a negative one, is rejected before any
		// content is read.
		final String className = "GmeDataMessage";
		final String methodName = "parseMessageDependantData";
		
		// leading byte is skipped
		in.read();
		
		// Put into data
		int length = MoreEncoding.readMoreEncodedNumber(in);

		////////////////////////////////
		// PROCESSING OF INCOMING DATA
		////////////////////////////////
		if (length < 4) {
			throw new AuthenticationException2(className, methodName, SharedLogger.getResource("DATA_MSG_SHORT") + " " + length, 
					this.getSource(), 
					this.getDestination(), 
					this.isFlagged(), 
					this.getTransactionId(), 
					this.getContentId());
		}

		// All content is read before a codec is chosen, because the codec is picked from the
		// leading bytes of the data.
		data = readContent(in, length);
		
		PayloadCodec codec;
		// With no matching codec the content cannot be decoded. A failure message is passed to the
		// responder, data is cleared and reading stops with an exception.
		codec = CodecRegistry.codecFromHeader(getSource(), data);
		if (codec != null) {
			try {
				// The encrypted flag comes from the codec and is later passed into the GmePacket
				// built in process().
				data = codec.decode(getSource(), data);
				encrypted = codec.needsKey();
			} catch (SecurityException e) {
				Logger2.log(1, "GME Decryption Error: " + new String(getSource()) + " " + e.getMessage());
				// The failure message is built and passed to the responder before the exception is
				// thrown.
				responder.b(createFailureMessage());
				throw new AuthenticationException2(
						className, 
						methodName, 
						SharedLogger.getResource("DATA_MSG_CANNOTDECRYPT") + " " + new String(getSource()),
						this.getSource(), 
						this.getDestination(), 
						this.isFlagged(), 
						this.getTransactionId(), 
						this.getContentId());
			}
		} else {
			responder.b(createFailureMessage());
			data = null;
			throw new AuthenticationException2(
					className, 
					methodName, 
					SharedLogger.getResource("DATA_MSG_CANNOTDECRYPT") + " " + new String(getSource()),
					this.getSource(), 
					this.getDestination(), 
					this.isFlagged(), 
					this.getTransactionId(), 
					this.getContentId());
		}
		
		// A codec that decodes to null is reported with the same too-short resource as the length
		// check.
		if (data == null) {
			throw new AuthenticationException2(className, methodName, SharedLogger.getResource("DATA_MSG_SHORT") + " " + length,
					this.getSource(), 
					this.getDestination(), 
					this.isFlagged(), 
					this.getTransactionId(), 
					this.getContentId());
		}
		
	}
	
	/**
	 * Reads exactly length bytes, or throws EOFException if the stream ends first. The buffer is
	 * at most 8192 bytes, so a large declared length is not allocated up front. length must not be
	 * negative; callers check it first.
	 */
	private static byte[] readContent(DataInputStream in, int length) throws IOException {
		byte[] chunk = new byte[Math.min(length, 8192)];
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunk.length);
		int remaining = length;
		while (remaining > 0) {
			int count = in.read(chunk, 0, Math.min(remaining, chunk.length));
			if (count < 0) {
				throw new EOFException();
			}
			buffer.write(chunk, 0, count);
			remaining -= count;
		}
		return buffer.toByteArray();
	}

	/**
	 * Source and destination are swapped so the reply points back at the sender. The transaction
	 * id is copied into both transaction id fields.
	 */
	public TransactionFailureMessage createFailureMessage() {
		
		TransactionFailureMessage failMsg = new TransactionFailureMessage(); 
		failMsg.setResponder(responder);
		failMsg.setDestination(this.getSource());
		failMsg.setSource(this.getDestination());
		failMsg.setFlagged(false);
		failMsg.setAckRequested(false);
		failMsg.setContentId(this.getContentId());
		failMsg.setUrgent(false);
		failMsg.setTransactionId(this.getTransactionId());
		failMsg.setTransactionId3(this.getTransactionId());
		failMsg.setLabel(this.getLabel());
		failMsg.setErrorCode(112);
		
		return failMsg;		
	}
	
	@Override
	public void process() {
		try {

			// Packet fields are taken from this message, plus the encrypted flag set in readBody.
			GmePacket packet = new GmePacket(getVersion(), getSource(), getDestination(), getVia(), isFlagged(), getTransactionId(), getContentId(), getData(), encrypted);
			packet.setName(this.getLabel());
			responder.a(packet.getKey(), packet);
			// Deliver confirmation if message was flagged 
			if (isFlagged()) {
				// The delivery message goes back to the source and lists this message's
				// destination as confirmed.
				DeliveryMessage deliveryMsg = new DeliveryMessage();
				deliveryMsg.setTransactionId2(this.getTransactionId());
				deliveryMsg.setVersion(this.getVersion());
				deliveryMsg.setDestination(this.getSource());
				deliveryMsg.setContentId(this.getContentId());
				deliveryMsg.setTransactionId(this.getTransactionId());
				deliveryMsg.setConfirmedDestinations(this.getDestination());
				responder.b(deliveryMsg);
			}
		} catch (Throwable e) {
            // Any failure is only logged, so process() never throws.
            Logger2.log("GmeDataMessage", "execute", e);
		}
	}

	/**
	 * Returns the content of this message.
	 * 
	 * @return the data in this message
	 */
	public byte[] getData() {
		return data;
	}

	/**
	 * Sets the data for this message.
	 * 
	 * @param data
	 *            the data to set for this message
	 */
	public void setData(final byte[] data) {
		this.data = data;
	}

	/**
	 * Simple text output
	 */
	@Override
	public String toString() {
		StringBuffer str = new StringBuffer();
		str.append("Data Message");
		return str.toString();
	}

	/**
	 * Writes the content of the data message. Should not be called by the
	 * application.
	 * 
	 * @param out
	 *            the stream to write to
	 * @throws IOException
	 *             if an IO error occurs
	 */
	@Override
	public void writeTo(OutputStream out) throws IOException {
		super.writeTo(out);	
		
		// Writes command 3, then a 0x40 byte that readBody skips, then the more-encoded length and
		// the data. data must not be null here.
		out.write(3);
		out.write(0x40);
		MoreEncoding.writeMoreEncodedNumber(out, data.length);
		writeBytes(out, data);			
	}

	@Override
	public String describeDifferences(Message2 expected) {
		String differences = super.describeDifferences(expected);
		// expected must be a DataMessage, or this cast throws ClassCastException.
		DataMessage expectedData = (DataMessage) expected;
		if (!Arrays.equals(expectedData.getData(), data)) {
			differences += "Expected data is " + new String(data) + ", actual is " + new String(expectedData.getData()) + ". ";
		}
		return differences;
	}

}
