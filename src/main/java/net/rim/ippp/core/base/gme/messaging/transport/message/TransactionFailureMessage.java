package net.rim.ippp.core.base.gme.messaging.transport.message;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import net.rim.ippp.proxy.core.messaging.packet.transport.encoding.Varint;
import net.rim.shared.SharedLogger;
import net.rim.utility.formatting.MoreEncoding;

/**
 * This message will warn the sender that a message on a specific transaction
 * identifier has failed.
 */
public class TransactionFailureMessage extends Message2 {

	/**
	 * The transaction Id of the failed message
	 */
	public int transactionId3;

	/**
	 * The error code number
	 */
	public int errorCode;

	/**
	 * An optional error message
	 */
	public byte[] errorMessage;

	/**
	 * Creates a new instance of this message.
	 */
	public TransactionFailureMessage() {
		command = 253;
	}

	/**
	 * Reads the body of the message. Should not be called by the application.
	 * 
	 * @param in
	 *            the stream to read from
	 * @throws IOException
	 *             if an IO erorr occurs
	 */
	@Override
	public void readBody(final DataInputStream in) throws AuthenticationException2, IOException {
		// The body is token 48 with a length and the transaction id, token 48 with a length and
		// the error code, then optionally token 64 with a length and text. Every length must be at
		// least 1.
		final String className = "GmeTransactionFailureMessage";
		final String methodName = "parseMessageDependantData";

		int token = in.read();
		int length = MoreEncoding.readMoreEncodedNumber(in);

		// The length is read even when the token is wrong. Requiring length >= 1 also keeps a
		// negative length away from readContent.
		if ( (token != 48) || (length < 1)) {
			throw new AuthenticationException2(className, methodName, SharedLogger.getResource("MISSING_TRANSACTIONID"),
					this.getSource(), 
					this.getDestination(), 
					this.isFlagged(), 
					this.getTransactionId(), 
					this.getContentId());
		}
		// The id bytes are decoded big-endian. writeTo always emits exactly 4 of them.
		transactionId3 = Varint.readBigEndian(readContent(in, length));

		token = in.read();
		length = MoreEncoding.readMoreEncodedNumber(in);

		if (token == 48 && length >= 1) {
			errorCode = Varint.readBigEndian(readContent(in, length));
		} else {
			throw new AuthenticationException2(className, methodName, SharedLogger.getResource("MISSING_ERRORCODE"),
					this.getSource(), 
					this.getDestination(), 
					this.isFlagged(), 
					this.getTransactionId(), 
					this.getContentId());
		}

		// Check if Error msg is there
		if (in.available() > 0) {

			// The optional message is detected with available(), so the whole body must already be
			// buffered. A present but zero-length message is rejected.
			token = in.read();
			length = MoreEncoding.readMoreEncodedNumber(in);

			if (token == 64 && length >= 1) {
				errorMessage = readContent(in, length);
			} else {
				throw new AuthenticationException2(className, methodName, SharedLogger.getResource("MISSING_OPTIONAL_ERROR_MSG"),
					this.getSource(), 
					this.getDestination(), 
					this.isFlagged(), 
					this.getTransactionId(), 
					this.getContentId());
			}
		}
	}

	/**
	 * Reads exactly length bytes in chunks of at most 8192, or throws EOFException if the stream
	 * ends early.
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

	@Override
	public void process() {
	}

	/**
	 * Simple text output.
	 */
	@Override
	public String toString() {
		StringBuffer str = new StringBuffer();
		str.append("Transaction Failure Message:");
		// the error message is optional
		if (errorMessage != null) {
			str.append(new String(errorMessage));
		}
		return str.toString();
	}

	/**
	 * Writes the body of the message. Should not be called by the application.
	 * 
	 * @param os
	 *            the stream to write to
	 * @throws IOException
	 *             if an IO error occurs
	 */
	@Override
	public void writeTo(OutputStream os) throws IOException {
		// super.writeTo gets the wrapper, which passes bytes through to os unchanged.
		DataOutputStream out = new DataOutputStream(os);
		super.writeTo(out);

		out.write(253);
		//This is the transaction id of the message we are failing
		out.write(48);
		// Both ints are written as fixed 4-byte big-endian values under a declared length of 4.
		// For example, error code 112 becomes 00 00 00 70.
		Varint.writeVarint(out, 4);
		out.writeInt(transactionId3);
		
		//This is the error type
		out.write(48);
		Varint.writeVarint(out, 4);
		out.writeInt(errorCode);
		
		// A zero-length message would still be written here, but readBody rejects it because it
		// requires length >= 1.
		if (errorMessage != null) {
			//This is an error message in text form
			out.write(64);
			MoreEncoding.writeMoreEncodedNumber(out, errorMessage.length);
			writeBytes(out, errorMessage);
		}
	}

	/**
	 * Get the error code for this message
	 * 
	 * @return the error code
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * Get the error message for this message
	 * 
	 * @return the error message
	 */
	public byte[] getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Get the ID of the transaction associated with this message
	 * 
	 * @return the transaction ID
	 */
	public int getTransactionId3() {
		return transactionId3;
	}

	/**
	 * Set the error code for this message
	 * 
	 * @param errorCode
	 *            the error code
	 */
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;

	}

	/**
	 * Set the error message for this message
	 * 
	 * @param msg
	 *            the error message
	 */
	public void setErrorMessage(byte[] msg) {
		this.errorMessage = msg;
	}

	/**
	 * Set the transaction ID for this message
	 * 
	 * @param id
	 *            the transaction ID
	 */
	public void setTransactionId3(int id) {
		this.transactionId3 = id;
	}

	@Override
	public String describeDifferences(Message2 expected) {
		String differences = super.describeDifferences(expected);
		// expected must be a TransactionFailureMessage, or this cast throws ClassCastException.
		TransactionFailureMessage expectedTransactionFailureMessage = (TransactionFailureMessage) expected;
		if (expectedTransactionFailureMessage.getErrorCode() != errorCode) {
			differences += "Expected error code is " + errorCode + ", actual is " + expectedTransactionFailureMessage.getErrorCode() + ". ";
		}
		if (!Arrays.equals(expectedTransactionFailureMessage.getErrorMessage(), errorMessage)) {
			differences += "Expected error message is " + (errorMessage == null ? "null" : new String(errorMessage)) + ", actual is " +
					(expectedTransactionFailureMessage.getErrorMessage() == null ? "null" : new String(expectedTransactionFailureMessage.getErrorMessage())) + ". ";
		}
		if (expectedTransactionFailureMessage.getTransactionId3() != transactionId3) {
			differences += "Expected error transaction identifier is " + transactionId3 + ", actual is " +
					expectedTransactionFailureMessage.getTransactionId3() + ". ";
		}
		return differences;
	}
}
