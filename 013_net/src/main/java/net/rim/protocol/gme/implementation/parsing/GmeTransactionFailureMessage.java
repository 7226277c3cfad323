/*
 * Parses and writes a failure message of type 0xFD whose body is a sequence of parameters, each a
 * type byte, a variable-length integer length and that many value bytes. parseMessageDependantData
 * reads the failed transaction's identifier and the error code, both of type 0x30, then an
 * optional message of type 0x40. writeTo emits the same parameters in the same order after the
 * inherited output and the type byte, so the two methods must change together. difference builds
 * readable mismatch text against another message of this class.
 */
package net.rim.protocol.gme.implementation.parsing;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import net.rim.shared.SharedLogger;
import net.rim.utility.formatting.VarIntCodec;

import torbeto.mirrim.database.IntegerByteCodec;

/**Transaction failure message: the failed transaction's identifier, an error code and an optional error message
 */
public class GmeTransactionFailureMessage extends GmeMessage
    {
    protected int errorCode;
    /**
     * Raw bytes of the optional message; null means the parameter was absent, and writeTo then
     * skips it.
     */
    protected byte[] errorMessage;
    /**
     * Identifier of the transaction that failed, kept apart from this message's own transaction
     * identifier returned by get_transactionIdentifier.
     */
    protected int errorTransactionIdentifier;


    public GmeTransactionFailureMessage()
    {
        super();
        messageType = 0xFD;
    }

    protected void parseMessageDependantData(DataInputStream in) throws GmeMessageException, IOException
    {
        final String METHOD_NAME = "parseMessageDependantData";
        final String CLASS_NAME = "GmeTransactionFailureMessage";
        // in.read returns -1 at end of stream, which fails the type check below, so a truncated
        // body throws instead of yielding a default value.
        int parameterType = in.read();
        int parameterLength = VarIntCodec.readVarInt(in);

        // A wrong type byte or a zero length rejects the message; the exception carries this
        // message's header fields taken from the inherited getters.
        if (parameterType == 0x30 && parameterLength >= 1) {
            // Exactly parameterLength bytes are consumed before conversion, so the next parameter
            // starts right after them; a length of 2, for example, reads two value bytes.
            errorTransactionIdentifier = IntegerByteCodec.bytesToInt(readBytes(in, parameterLength));
        } else {
            throw new GmeMessageException(CLASS_NAME, METHOD_NAME, SharedLogger.getResource("MISSING_TRANSACTIONID"), get_source(), get_destination(),
                    is_confirm(), get_transactionIdentifier(), get_contentIdentifier());
        }

        parameterType = in.read();
        parameterLength = VarIntCodec.readVarInt(in);

        if (parameterType == 0x30 && parameterLength >= 1) {
            errorCode = IntegerByteCodec.bytesToInt(readBytes(in, parameterLength));
        } else {
            throw new GmeMessageException(CLASS_NAME, METHOD_NAME, SharedLogger.getResource("MISSING_ERRORCODE"), get_source(), get_destination(),
                    is_confirm(), get_transactionIdentifier(), get_contentIdentifier());
        }

        // The message parameter is optional: it is read only while the stream reports bytes
        // available, so a body that ends after the error code is accepted.
        if (in.available() > 0) {
            parameterType = in.read();
            parameterLength = VarIntCodec.readVarInt(in);
            if (parameterType == 0x40 && parameterLength >= 1) {
                errorMessage = readBytes(in, parameterLength);
            } else {
                throw new GmeMessageException(CLASS_NAME,
                        METHOD_NAME,
                        SharedLogger.getResource("MISSING_OPTIONAL_ERROR_MSG"), get_source(), get_destination(),
                        is_confirm(), get_transactionIdentifier(), get_contentIdentifier());
            }
        }
    }

    public void execute()
    {
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("Transaction Failure Message:");
        if (errorMessage != null) {
            // The bytes become text through the platform default charset.
            sb.append(new String(errorMessage));
        }
        return sb.toString();
    }

    public void writeTo(OutputStream outStream) throws IOException
    {
        super.writeTo(outStream);
        outStream.write(0xFD);
        //write Transaction Identifier Parameter
        outStream.write(0x30);
        // The length prefix is the size of the array IntegerByteCodec produces, so parsing reads
        // back exactly these bytes.
        byte[] transIdBytes = IntegerByteCodec.intToBytes(errorTransactionIdentifier);
        VarIntCodec.writeVarInt(outStream, transIdBytes.length);
        writeBytes(outStream, transIdBytes);
        //write Error Code Parameter
        outStream.write(0x30);
        byte[] errorCodeBytes = IntegerByteCodec.intToBytes(errorCode);
        VarIntCodec.writeVarInt(outStream, errorCodeBytes.length);
        writeBytes(outStream, errorCodeBytes);
        //Add an optional message
        if (errorMessage != null) {
            outStream.write(0x40);
            VarIntCodec.writeVarInt(outStream, errorMessage.length);
            writeBytes(outStream, errorMessage);
        }
    }

    public int get_errorCode()
    {
        return errorCode;
    }

    /**
     * Returns the stored array itself, so changes made by the caller affect this message.
     */
    public byte[] get_errorMessage()
    {
        return errorMessage;
    }

    public int get_errorTransactionIdentifier()
    {
        return errorTransactionIdentifier;
    }

    public void set_errorCode(int newErrorCode)
    {
        errorCode = newErrorCode;
    }

    public void set_errorMessage(byte[] newErrorMessage)
    {
        errorMessage = newErrorMessage;
    }

    public void set_errorTransactionIdentifier(int newErrorTransactionIdentifier)
    {
        errorTransactionIdentifier = newErrorTransactionIdentifier;
    }

    /**
     * compare2 must be a GmeTransactionFailureMessage or the cast throws ClassCastException; each
     * mismatch appends one sentence to the inherited text, e.g. expected code 5 and actual 7 adds
     * "Expected error code is 5, actual is 7. ".
     */
    public String difference(GmeMessage compare2)
    {
        String returnString = super.difference(compare2);
        {
            GmeTransactionFailureMessage tfCompare = (GmeTransactionFailureMessage) compare2;

            if (tfCompare.get_errorCode() != errorCode) {
                returnString += "Expected error code is " + errorCode
                    + ", actual is " + tfCompare.get_errorCode() + ". ";
            }
            // Arrays.equals compares contents and treats two null messages as equal, so only a
            // real difference is reported.
            if (!Arrays.equals(tfCompare.get_errorMessage(), errorMessage)) {
                returnString += "Expected error message is " + (errorMessage == null ? null : new String(errorMessage))
                    + ", actual is " + (tfCompare.get_errorMessage() == null ? null : new String(tfCompare.get_errorMessage())) + ". ";
            }
            if (tfCompare.get_errorTransactionIdentifier() != errorTransactionIdentifier) {
                returnString += "Expected error transaction identifier is " + errorTransactionIdentifier
                    + ", actual is " + tfCompare.get_errorTransactionIdentifier() + ". ";
            }
        }
        return returnString;
    }

}
