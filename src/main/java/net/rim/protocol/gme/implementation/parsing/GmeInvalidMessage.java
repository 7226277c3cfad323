package net.rim.protocol.gme.implementation.parsing;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A GME message that does not conform to the standard.
 */
public class GmeInvalidMessage extends GmeMessage {

    /** The error code for the transaction failure. */
    protected int _errorCode = -1; /* Default to no error */

    /** The error message. */
    protected String _errorMessage = null;

    /**
     * Default constructor.
     */
    public GmeInvalidMessage() {
        super();
        // The default error code of -1 means execute sends nothing until set_errorCode gives a
        // value of 0 or more.
        _command = COMMAND_INVALID;
    }

    /*
     * (non-Javadoc)
     *
     * @param stream Used for the parsing of the details of the segment.
     *
     * @see net.rim.protocol.gme.implementation.parsing.GmeMessage#parseSpecificMessage(java.io.DataInputStream)
     */
    protected void parseSpecificMessage(DataInputStream stream) throws InvalidGmeFormatException, IOException {
    }

    /**
     * If requested, returns a transaction failure message to the server.
     */
    public void execute() {
        // An error code of 0 still counts and sends a failure message. Only negative codes
        // suppress it. _errorMessage is never sent.
        if (_errorCode >= 0) {
            GmeTransactionFailureMessage failureMsg = new GmeTransactionFailureMessage();
            // The failure goes back to the invalid message's source and names that message's
            // header transaction identifier.
            failureMsg.set_destination(get_source());
            failureMsg.set_contentIdentifier(get_contentIdentifier());
            failureMsg.set_errorTransactionIdentifier(_transactionIdentifier);
            failureMsg.set_errorCode(_errorCode);
            // Unlike data and delivery messages, nothing is caught here, so a failing sendMessage
            // propagates to the caller of execute.
            _actionInterface.sendMessage(failureMsg);
        }
    }

    /* (non-Javadoc)
     * @see net.rim.protocol.gme.implementation.parsing.GmeMessage#difference(net.rim.protocol.gme.implementation.parsing.GmeMessage)
     */
    public String difference(GmeMessage actual) {
        String diff = super.difference(actual);
        GmeInvalidMessage am = (GmeInvalidMessage) actual;
        if (am.get_errorCode() != _errorCode) {
            diff += "Expected error code is " + _errorCode + ", actual is " + am.get_errorCode() + ". ";
        }
        // This is a null-safe comparison. Two null messages count as equal, and one null with one
        // non-null counts as different.
        if (am.get_errorMessage() == null ? _errorMessage != null : !am.get_errorMessage().equals(_errorMessage)) {
            diff += "Expected error message is " + _errorMessage + ", actual is " + am.get_errorMessage() + ". ";
        }
        return diff;
    }

    /**
     * Gets the error code associated with this error.
     *
     * @return The error code.
     */
    public int get_errorCode() {
        return _errorCode;
    }

    /**
     * Gets the error message associated with this error.
     *
     * @return The error message.
     */
    public String get_errorMessage() {
        return _errorMessage;
    }

    /**
     * Sets the error code associated with this error.
     *
     * @param i
     *            The new error code.
     */
    public void set_errorCode(int i) {
        _errorCode = i;
    }

    /**
     * Sets the error message for this error.
     *
     * @param string
     *            The new error message.
     */
    public void set_errorMessage(String string) {
        _errorMessage = string;
    }
}
