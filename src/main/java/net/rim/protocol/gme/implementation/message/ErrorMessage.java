package net.rim.protocol.gme.implementation.message;

import java.io.DataInputStream;
import java.util.Objects;

/**
 * Error message; when executed with an error code set, it reports a
 * transaction failure.
 */
public class ErrorMessage extends GmeMessage {
    
    /**
     * -1 means no error code. execute reports a failure only for codes of 0 or more.
     */
    protected int errorCode = -1;

    /**
     * Null means no error message has been set.
     */
    protected String errorMessage = null;

    public ErrorMessage() {
        super();
        command = ERROR_MESSAGE_TYPE;
    }

    /**
     * Handles the deserialization of the message-specific data from the given
     * <code>DataInputStream</code>.
     * 
     * @param dis
     *            the <code>DataInputStream</code> to read from
     */
    @Override
    protected void parseBody(DataInputStream dis) {
        // do nothing at the moment
    }

    /**
     * Reports a transaction failure when an error code has been set.
     */
    @Override
    public void execute() {
        // Send a TransactionFailureMessage to notify upper layer of error
        if (errorCode >= 0) {
            // The failure goes back to this message's source and keeps its content id. The error
            // text is not passed on, so the failure message carries no optional field.
            TransactionFailureMessage trxError = new TransactionFailureMessage();
            trxError.setDestination(getSource());
            trxError.setContentId(getContentId());
            // The base transaction id becomes the body transaction id of the failure message.
            trxError.setTransactionId2(transactionId);
            trxError.setErrorCode(errorCode);
            dispatcher.processOutgoing(trxError);
        }

    }

    @Override
    public String describeDifferences(GmeMessage expectedMessage) {
        String result = super.describeDifferences(expectedMessage);
        // The expected message must be an ErrorMessage. Any other type throws ClassCastException.
        ErrorMessage expected = (ErrorMessage) expectedMessage;
        if (expected.getErrorCode() != errorCode) {
            result += "Expected error code is " + errorCode + ", actual is "
                    + expected.getErrorCode() + ". ";
        }
        // Objects.equals treats two null strings as equal.
        if (!Objects.equals(expected.getErrorMessage(), errorMessage)) {
            result += "Expected error message is " + errorMessage
                    + ", actual is " + expected.getErrorMessage() + ". ";
        }
        return result;
    }

    /**
     * Gets the errorCode value.
     * 
     * @return errorCode value.
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Gets the errorMessage value.
     * 
     * @return errorMessage value.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Sets the errorCode value.
     * 
     * @param errorCode
     *            The new errorCode value
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Sets the errorMessage value.
     * 
     * @param errorMessage
     *            The new errorMessage value
     */
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

}
