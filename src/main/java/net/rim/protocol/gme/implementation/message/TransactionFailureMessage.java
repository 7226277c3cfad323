package net.rim.protocol.gme.implementation.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import net.rim.protocol.gme.implementation.codec.IntCodec;
import net.rim.shared.SharedLogger;
import net.rim.utility.formatting.MoreEncoding;

/**
 * Protocol message reporting the failure of a transaction.
 */

public class TransactionFailureMessage extends GmeMessage {
    /**
     * Written by writeTo as a fixed 4-byte int, but parseBody decodes whatever length the field
     * announces, as long as it is at least 1.
     */
    protected int errorCode;

    /**
     * Null means the optional error message field is absent. writeTo then writes no optional
     * field, and parseBody leaves it null when no bytes remain after the error code.
     */
    protected byte[] errorMessage; // opt

    /**
     * The transaction id carried in the body. It is kept apart from the base message's
     * getTransactionId().
     */
    protected int transactionId2;

    /**
     * Creates a TransactionFailureMessage object.
     */
    public TransactionFailureMessage() {
        super();
        // The command byte for this type is TRANSACTION_FAILURE_TYPE (253).
        command = TRANSACTION_FAILURE_TYPE;
    }

    /**
     * Reads the transaction id, the error code and the optional error message.
     * 
     * @param input
     *            the stream to read from
     * @throws IOException
     *             if reading fails
     * @throws MessageDataException
     *             if a required or announced field is missing
     */
    @Override
    protected void parseBody(DataInputStream input) throws IOException,
            MessageDataException {
        String methodName = "parseMessageDependantData",
                className = "GmeTransactionFailureMessage";
        int tag, data_length;

        // transaction id
        tag = input.read();
        data_length = MoreEncoding.readMoreEncodedNumber(input);

        // The transaction id and the error code both use ID_TAG (48), so only their order tells
        // them apart. The transaction id must be read first. A length of 0 counts as missing.
        if (tag == ID_TAG && data_length >= 1)
            transactionId2 = IntCodec.decodeInt(readBytes(input, data_length));
        else
            throw new MessageDataException(className, methodName,
                    SharedLogger.getResource("MISSING_TRANSACTIONID"), getSource(),
                    getDestination(), isDeliveryRequested(), getTransactionId(),
                    getContentId());

        // Error code
        tag = input.read();
        data_length = MoreEncoding.readMoreEncodedNumber(input);

        if (tag == ID_TAG && data_length >= 1) {
            errorCode = IntCodec.decodeInt(readBytes(input, data_length));
        } else {
            throw new MessageDataException(className, methodName,
                    SharedLogger.getResource("MISSING_ERRORCODE"), getSource(),
                    getDestination(), isDeliveryRequested(), getTransactionId(),
                    getContentId());
        }

        /*
         * Optional error message
         */

        if (input.available() > 0) {
            tag = input.read();
            data_length = MoreEncoding.readMoreEncodedNumber(input);

            if (tag == OPTIONAL_DATA_TAG && data_length >= 1) {
                errorMessage = readBytes(input, data_length);
            } else {
                throw new MessageDataException(className, methodName,
                        SharedLogger.getResource("MISSING_OPTIONAL_ERROR_MSG"),
                        getSource(), getDestination(), isDeliveryRequested(),
                        getTransactionId(), getContentId());
            }
        }
    }

    @Override
    public void execute() { /* do nothing */ }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(128);

        // Only the error message is shown, decoded with the platform default charset. A null
        // message prints as "null".
        sb.append("Transaction Failure Message:").append(errorMessage != null ? new String(errorMessage) : "null");

        return sb.toString();
    }

    @Override
    public void writeTo(OutputStream output) throws IOException {
        DataOutputStream stream = new DataOutputStream(output);
        // The base header goes first, then the command byte, then the fields in the order
        // parseBody reads them.
        super.writeTo(stream);
        stream.write(TRANSACTION_FAILURE_TYPE);

        // transaction id
        stream.write(ID_TAG);
        // The announced length is always INT_SIZE_4, which matches the 4 bytes written by
        // writeInt.
        IntCodec.writeCompressedInt(stream, INT_SIZE_4);
        stream.writeInt(transactionId2);

        // error code
        stream.write(ID_TAG);
        IntCodec.writeCompressedInt(stream, INT_SIZE_4);
        stream.writeInt(errorCode);

        // optional data
        if (errorMessage != null) {
            stream.write(OPTIONAL_DATA_TAG);
            // Set a non-empty array or null here, because parseBody rejects an optional field
            // announced with length 0.
            MoreEncoding.writeMoreEncodedNumber(stream, errorMessage.length);
            writeValue(stream, errorMessage);
        }
    }

    /**
     * Gets the error code.
     * 
     * @return The errorCode value
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Gets the error message.
     * 
     * @return The errorMessage value
     */
    public byte[] getErrorMessage() {
        return errorMessage;
    }

    /**
     * Gets the transactionId2 value.
     * 
     * @return transactionId2 value.
     */
    public int getTransactionId2() {
        return transactionId2;
    }

    /**
     * Sets the error code.
     * 
     * @param errorCode
     *            The new errorCode value
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Sets the error message.
     * 
     * @param errorMessage
     *            The new errorMessage value
     */
    public void setErrorMessage(byte[] errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Sets the transactionId2 value.
     * 
     * @param transactionId
     *            The new transactionId2 value
     */
    public void setTransactionId2(int transactionId) {
        transactionId2 = transactionId;
    }

    @Override
    public String describeDifferences(GmeMessage expectedMessage) {
        String result = super.describeDifferences(expectedMessage);
        // The expected message must be a TransactionFailureMessage. Any other type throws
        // ClassCastException.
        TransactionFailureMessage expected = (TransactionFailureMessage) expectedMessage;
        if (expected.getErrorCode() != errorCode) {
            result += "Expected error code is " + errorCode
                    + ", actual is " + expected.getErrorCode() + ". ";
        }
        // Arrays.equals treats two null arrays as equal.
        if (!Arrays.equals(expected.getErrorMessage(), errorMessage)) {
            result += "Expected error message is " + (errorMessage == null ? "null" : new String(errorMessage))
                    + ", actual is " + (expected.getErrorMessage() == null ? "null" : new String(expected.getErrorMessage())) + ". ";
        }
        if (expected.getTransactionId2() != transactionId2) {
            result += "Expected error transaction identifier is "
                    + transactionId2 + ", actual is "
                    + expected.getTransactionId2() + ". ";
        }
        return result;
    }

}
