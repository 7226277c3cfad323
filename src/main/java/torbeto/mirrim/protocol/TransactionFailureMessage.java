/*
 * Encodes and decodes a control message that reports a failed transaction. It carries a
 * transaction identifier, an error code and an optional error message. readPayload reads three
 * tagged fields in a fixed order: an identifier byte, a variable-length integer length, then that
 * many bytes. It throws PageEntry when a tag or length does not fit. writePayload writes the same
 * fields in the same order, after the superclass payload and the 0xfd type byte. The setters fill
 * the fields that writePayload sends, and describeDifferences compares them with another message.
 */
package torbeto.mirrim.protocol;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import net.rim.utility.formatting.VarIntCodec;

/**
 * Representation of a control message use to indicate transaction processing
 * errors.
 */
public class TransactionFailureMessage extends Message2 {

    protected int errorCode;

    /**
     * Null means the optional field is absent: writePayload then leaves it out and toString prints
     * only the heading.
     */
    protected byte[] errorMessage;

    protected int transactionId;

    /**
     * Default constructor.
     */
    public TransactionFailureMessage() {
        super();
        // The same 0xfd byte that writePayload emits right after the superclass payload.
        messageType = 0xfd;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void readPayload(final DataInputStream dis)
        throws PageEntry, IOException
    {
        // Process length and extract Identifier.
        final int ident = dis.read();
        int len = VarIntCodec.readVarInt(dis);

        // Both the tag and the length are checked, so any tag other than 0x30 fails, and so does a
        // field with a length of 0.
        if ((ident != 0x30) || (len < 1)) {
            throw new PageEntry(
                "GmeTransactionFailureMessage",
                "parseMessageDependantData",
                "Transaction Error Message has missing/invalid transactionId field",
                getProtocolVersion(),
                getMessageId(),
                getSenderId(),
                getRecipientId(),
                getTimestamp());
        } else {
            // Exactly len bytes are consumed here, which leaves the stream positioned at the
            // errorCode tag.
            transactionId = PushNumberCodec.toInt(readBytes(dis, len));
        }

        // Process length and extract the error code.
        int b = dis.read();
        len = VarIntCodec.readVarInt(dis);

        // This uses the same 0x30 tag and minimum length of 1 as the transactionId field.
        if ((b != 0x30) || (len < 1)) {
            throw new PageEntry(
                "GmeTransactionFailureMessage",
                "parseMessageDependantData",
                "Transaction Error Message has missing/invalid errorCode field",
                getProtocolVersion(),
                getMessageId(),
                getSenderId(),
                getRecipientId(),
                getTimestamp());
        } else {
            errorCode = PushNumberCodec.toInt(readBytes(dis, len));
        }
        
        // Process the optional error message field.
        if (dis.available() > 0) {
            // The field is present only if bytes remain after errorCode. Any leftover byte must
            // begin a 0x40 field with a length of at least 1, or a PageEntry is thrown.
            b = dis.read();
            len = VarIntCodec.readVarInt(dis);

            if ((b == 0x40) && (len >= 1)) {
                errorMessage = readBytes(dis, len);
            } else {
                throw new PageEntry(
                    "GmeTransactionFailureMessage",
                    "parseMessageDependantData",
                    "Transaction Error Message has missing/invalid optional error message",
                    getProtocolVersion(),
                    getMessageId(),
                    getSenderId(),
                    getRecipientId(),
                    getTimestamp());
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset() {}

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        final StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("Transaction Failure Message:");
        if (errorMessage != null) {
            // The bytes are turned into text with the platform default charset.
            stringBuffer.append(new String(errorMessage));
        }
        return stringBuffer.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writePayload(final OutputStream os)
        throws IOException
    {
        // The order written here (superclass payload, type byte, transactionId, errorCode, then
        // the optional message) is the order readPayload expects. Reordering these steps would
        // make the receiving side reject the message.
        super.writePayload(os);
        os.write(0xfd);

        // Process the transactionId field.
        os.write(0x30);
        // The identifier is written as tag 0x30, then its byte count as a variable-length integer,
        // then the bytes themselves.
        byte[] id = PushNumberCodec.toBytes(transactionId);
        VarIntCodec.writeVarInt(os, id.length);
        writeBytes(os, id);

        // Process the errorCode field.
        os.write(0x30);
        byte[] b = PushNumberCodec.toBytes(errorCode);
        VarIntCodec.writeVarInt(os, b.length);
        writeBytes(os, b);

        // The error message field is written only when a message has been set.
        if (errorMessage != null) {
            os.write(0x40);
            VarIntCodec.writeVarInt(os, errorMessage.length);
            writeBytes(os, errorMessage);
        }
    }

    /**
     * Get the error code.
     * @return the errorCode.
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Get the error message.
     * @return the errorMessage.
     */
    public byte[] getErrorMessage() {
        return errorMessage;
    }

    /**
     * Get the transaction identifier.
     * @return the transactionId.
     */
    public int getTransactionId() {
        return transactionId;
    }

    /**
     * Set the error code.
     * @param errorCode The errorCode to set.
     */
    public void setErrorCode(final int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Set the error message.
     * @param errorMessage The errorMessage to set.
     */
    public void setErrorMessage(final byte[] errorMessage) {
        // The array reference is stored as given, so later changes by the caller show up in what
        // writePayload sends.
        this.errorMessage = errorMessage;
    }

    /**
     * Set the transaction identifier.
     * @param transactionId The transactionId to set.
     */
    public void setTransactionId(final int transactionId) {
        this.transactionId = transactionId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String describeDifferences(final Message2 other) {
        // Each difference found below is appended to the superclass's description as a sentence
        // ending in ". ".
        String s = super.describeDifferences(other);

        // The other message must be a TransactionFailureMessage, or this cast throws
        // ClassCastException.
        TransactionFailureMessage copy = (TransactionFailureMessage) other;

        if (copy.getErrorCode() != errorCode) {
            s =
                s
                    + "Expected error code is "
                    + errorCode
                    + ", actual is "
                    + copy.getErrorCode()
                    + ". ";
        }

        // Arrays.equals compares contents and treats two nulls as equal, so a null and an empty
        // array count as a difference.
        if (Arrays.equals(copy.getErrorMessage(), errorMessage) == false) {
            s =
                s
                    + "Expected error message is "
                    + (errorMessage == null ? "null" : new String(errorMessage))
                    + ", actual is "
                    + (copy.getErrorMessage() == null ? "null" : new String(copy.getErrorMessage()))
                    + ". ";
        }

        if (copy.getTransactionId() != transactionId) {
            s =
                s
                    + "Expected error transaction identifier is "
                    + transactionId
                    + ", actual is "
                    + copy.getTransactionId()
                    + ". ";
        }

        return s;
    }
}
