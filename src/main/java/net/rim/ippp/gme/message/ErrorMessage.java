package net.rim.ippp.gme.message;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * ErrorMessage extends GmeMessage to include errors produced by the presence of
 * an unknown command code.
 */
public class ErrorMessage extends GmeMessage {
    public int errorCode = NO_VALUE;
    public String errorText = null;

    public ErrorMessage() {
        super();
        command = ERROR_COMMAND;
    }

    /**
     * readBody reads nothing; the body is ignored.
     *
     * @param in DataInputStream to read from.
     */
    @Override
    public void readBody(DataInputStream in) throws DeliveryException, IOException {}


    /**
     * sendResponse hands a GmeTransactionFailureMessage regarding
     * the packet with the unknown command to the handler, if an
     * error code is set.
     */
    @Override
    public void sendResponse() {
        if (errorCode >= 0) {
            GmeTransactionFailureMessage resp = new GmeTransactionFailureMessage();
            resp.setDestination(getSource());
            resp.setContentId(getContentId());
            resp.setErrorTransactionId(transactionId);
            resp.setErrorCode(errorCode);
            handler.onMessage(resp);
        }
    }

    @Override
    public String describeDifferences(GmeMessage m) {
        String message = super.describeDifferences(m);
        
        ErrorMessage err = (ErrorMessage)m;
        if (err.getErrorCode() != errorCode) {
            message += "Expected error code is " + errorCode + ", actual is " + err.getErrorCode() + ". ";
        }
        if (errorText == null ? err.getErrorText() != null : !errorText.equals(err.getErrorText())) {
            message += "Expected error message is " + errorText + ", actual is " + err.getErrorText() + ". ";
        }
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorText() {
        return errorText;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }
}
