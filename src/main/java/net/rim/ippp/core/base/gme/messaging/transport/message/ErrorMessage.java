package net.rim.ippp.core.base.gme.messaging.transport.message;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Objects;

/**
 * Message created for a command that has no registered message class.
 */
public class ErrorMessage extends Message2 {
	/**
	 * The error code.
	 */
	public int errorCode = -1;

	/**
	 * The error message.
	 */
	public String errorMessage = null;

	/**
	 * Creates a new ErrorMessage object.
	 */
	public ErrorMessage() {
		// With UNKNOWN_COMMAND set, getCommandName reports INVALID and describeDifferences
		// compares against 0xff.
		command = UNKNOWN_COMMAND;
	}

	/**
	 * This message does not have a body.
	 * 
	 * @param dataInputStream
	 *            containing the body.
	 * @throws AuthenticationException2
	 * @throws IOException
	 *             on I/O error
	 */
	@Override
	public void readBody(DataInputStream dataInputStream) throws AuthenticationException2, IOException {
	}

	/**
	 * Passes a transaction failure message to the responder when an error code
	 * is set.
	 */
	@Override
	public void process() {
		// errorCode starts at -1, so an ErrorMessage built directly sends nothing. parse sets
		// DEFAULT_ERROR_CODE, so parsed ones reply.
		if (errorCode >= 0) {
			TransactionFailureMessage tfMsg = new TransactionFailureMessage();

			// construct the TFMsg based on what's available for this ErrorMsg
			tfMsg.setDestination(getSource());
			// Content id and transaction id are copied so the sender can match the failure to its
			// message.
			tfMsg.setContentId(getContentId());
			tfMsg.setTransactionId3(this.transactionId);
			tfMsg.setErrorCode(errorCode);
			responder.onMessage(tfMsg);
		}
	}

	/**
	 * Returns the differences between the specified message and the current
	 * message.
	 * 
	 * @param message
	 *            the message
	 * @return difference
	 */
	@Override
	public String describeDifferences(Message2 message) {
		String str = super.describeDifferences(message);
		// The argument must be an ErrorMessage; otherwise the cast throws.
		ErrorMessage errormessage = (ErrorMessage) message;
		if (errormessage.getErrorCode() != errorCode) {
			str = str + "Expected error code is " + errorCode + ", " + "actual is " + errormessage.getErrorCode() + ". ";
		}
		if (!Objects.equals(errormessage.getErrorMessage(), errorMessage)) {
			str = str + "Expected error message is " + errorMessage + ", " + "actual is " + errormessage.getErrorMessage() + ". ";

		}
		return str;
	}

	/**
	 * Gets error code.
	 * @return error code
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * Gets error message.
	 * @return error message
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Sets error code.
	 * @param i error code
	 */
	public void setErrorCode(int i) {
		errorCode = i;
	}

	/**
	 * @param s error message
	 */
	public void setErrorMessage(String s) {
		errorMessage = s;
	}
}
