package torbeto.mirrim.mir;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import net.rim.utility.formatting.yxx;

/**
 * 
 * A message describing a failed transaction. This code manages the parsing
 * and composing of its fields.
 * 
 */
public class TransactionFailureMessage extends Message2 {
	/**
	 * Error code of the failure.
	 */
	protected int errorCode;

	/**
	 * Optional textual error message.
	 */
	protected byte[] errorMessage;

	/**
	 * The transaction for which the error is reported.
	 */
	protected int transactionId;

	/**
	 * 
	 * Creates a message that holds details about the transaction failure.
	 */
	public TransactionFailureMessage() {
		// writeTo writes this same type byte after the superclass header.
		messageType = 0xFD;
	}

	/**
	 * Parses the body of the message from the stream
	 */
	@Override
	protected void parseFields(DataInputStream dis) throws ProtocolException,
			IOException {
		String componentName = "GmeTransactionFailureMessage";
		String methodName = "parseMessageDependantData";
		// The fields come in a fixed order: transactionId, then errorCode, both tagged 48, then an
		// optional message tagged 64. Each field is a tag byte followed by a length.
		int whichField = dis.read();
		int valLength = yxx.z$w(dis);

		// A wrong tag, or a length below 1, fails the whole message. A read() at end of stream
		// returns -1, which fails the tag check.
		if (whichField != 48
				|| valLength < 1) {
			throw new ProtocolException(componentName, methodName,
					"Transaction Error Message has missing/invalid transactionId field",
					getProtocolVersion(), getSender(), getRecipient(),
					getSessionId(), getMessageId());
		}

		transactionId = MessageCodec.decodeInt(readBytes(dis, valLength));

		whichField = dis.read();
		valLength = yxx.z$w(dis);
		if (whichField != 48 || valLength < 1) {
			throw new ProtocolException(componentName, methodName,
					"Transaction Error Message has missing/invalid errorCode field",
					getProtocolVersion(), getSender(), getRecipient(),
					getSessionId(), getMessageId());
		}
		errorCode = MessageCodec.decodeInt(readBytes(dis, valLength));

		// The message field is read only while bytes remain. If it is present, it must carry tag
		// 64 and be at least one byte long.
		if (dis.available() > 0) {
			// Extract any error message
			whichField = dis.read();
			valLength = yxx.z$w(dis);
			if (whichField != 64
					|| valLength < 1) {
				throw new ProtocolException(
						componentName,
						methodName,
						"Transaction Error Message has missing/invalid optional error message",
						getProtocolVersion(), getSender(),
						getRecipient(), getSessionId(), getMessageId());
			}
			errorMessage = readBytes(dis, valLength);
		}
	}

	/**
	 * Does nothing for this message type.
	 */
	@Override
	public void reset() {
	}

	/**
	 * Returns a description containing the error message.
	 * 
	 * @return String
	 */
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();

		// The bytes are decoded with the platform default charset.
		buf.append("Transaction Failure Message:").append(
				errorMessage == null ? "" : new String(errorMessage));

		return buf.toString();
	}

	/**
	 * Writes the body of the message to the stream
	 */
	@Override
	public void writeTo(OutputStream dos) throws IOException {
		byte[] obfuscated;

		// The superclass header goes first, then the type byte, then the fields in the order
		// parseFields expects them.
		super.writeTo(dos);

		dos.write(0xFD);

		// Write the transaction id
		dos.write(48);
		obfuscated = MessageCodec.encodeInt(transactionId);
		yxx.w$w(dos, obfuscated.length);
		writeBytes(dos, obfuscated);

		// Write the errorCode
		dos.write(48);
		obfuscated = MessageCodec.encodeInt(errorCode);
		yxx.w$w(dos, obfuscated.length);
		writeBytes(dos, obfuscated);

		// A null message writes no field at all, so a parser sees no remaining bytes and leaves
		// errorMessage null.
		if (null != errorMessage) {
			dos.write(64);
			yxx.w$w(dos, errorMessage.length);
			writeBytes(dos, errorMessage);
		}
	}

	/**
	 * @return the errorCode
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * @return the errorMessage
	 */
	public byte[] getErrorMessage() {
		return errorMessage;
	}

	/**
	 * @return the transactionId
	 */
	public int getTransactionId() {
		return transactionId;
	}

	/**
	 * @param errorCode
	 *            the errorCode to set
	 */
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * @param errorMessage
	 *            the errorMessage to set
	 */
	public void setErrorMessage(byte[] errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * @param transactionId
	 *            the transactionId to set
	 */
	public void setTransactionId(int transactionId) {
		this.transactionId = transactionId;
	}

	/**
	 * Describes how the given message differs from this one.
	 * 
	 * @param msg
	 *            Message2
	 * @return String
	 */
	@Override
	public String describeDifferences(Message2 msg) {
		String result = super.describeDifferences(msg);
		// Throws ClassCastException if msg is not a TransactionFailureMessage. Each mismatch below
		// adds one sentence to the superclass text.
		TransactionFailureMessage tfm = (TransactionFailureMessage) msg;

		// Error code.
		if (tfm.getErrorCode() != errorCode) {
			result = result + "Expected error code is " + errorCode
					+ ", actual is " + tfm.getErrorCode() + ". ";
		}

		// Error message.
		if (!Arrays.equals(tfm.getErrorMessage(), errorMessage)) {
			result = result + "Expected error message is "
					+ (errorMessage == null ? "null" : new String(errorMessage))
					+ ", actual is "
					+ (tfm.getErrorMessage() == null ? "null" : new String(
							tfm.getErrorMessage())) + ". ";
		}

		// Transaction identifier.
		if (tfm.getTransactionId() != transactionId) {
			result = result + "Expected error transaction identifier is "
					+ transactionId + ", actual is " + tfm.getTransactionId()
					+ ". ";
		}

		return result;
	}
}
