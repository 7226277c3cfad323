package net.rim.ippp.gme.message;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import net.rim.ippp.gme.codec.MessageLengthCodec;
import net.rim.shared.SharedLogger;
import net.rim.utility.formatting.MoreEncoding;

/**
 * A GME transaction failure message carrying an error code and an optional
 * error message.
 */
public class GmeTransactionFailureMessage extends GmeMessage
{
    /** The error code. */
    public int errorCode;

    /** The error message. */
    public byte[] errorMessage;

    /** The transaction identifier of the data transaction that is
      * indicated in error. */
    public int errorTransactionId;

    /**
     * Empty constructor
     */
    public GmeTransactionFailureMessage() {
        super();
        // Command 253 must match the byte writeTo emits after the header.
        command = 253;
    }
    
    /**
     * Read the body of the message from the stream.
     * 
     * @param stream  The stream to read in from.
     * 
     * @throws IOException  If an error occurs reading in the data sections of
     *      the message.
     * @throws DeliveryException If the body of the message is malformed.
     */
    @Override
    public void readBody(DataInputStream stream) throws DeliveryException, IOException
    {
        String classname = "GmeTransactionFailureMessage";
        String function = "parseMessageDependantData";

		// The body has three tagged parts in fixed order: transaction id (0x30), error code
		// (0x30), then an optional message (0x40). Each tag is followed by a length and that many
		// bytes.
		int dataType = stream.read();
		int dataLen = MoreEncoding.readMoreEncodedNumber(stream);
		// The tag and length are checked together after both are read. A length of 0, or one
		// larger than available() reports, is rejected, and -1 at end of stream fails the tag
		// check.
		if(dataType != 0x30 || dataLen< 1 || dataLen > stream.available()) { 
			throw new DeliveryException(classname, function, SharedLogger.getResource("MISSING_TRANSACTIONID"), getSource(), getDestination(), isEncrypted(), getTransactionId(), getContentId());
		} 
		byte[] bytes = readFixed(stream, dataLen); 
		// decodeInt reads the bytes as a big-endian value, so bytes 01 00 give 256.
		errorTransactionId = MessageLengthCodec.decodeInt(bytes);

		// error code
		dataType = stream.read();
		dataLen = MoreEncoding.readMoreEncodedNumber(stream);
		if(dataType != 0x30 || dataLen < 1 || dataLen > stream.available()) { 
			throw new DeliveryException(classname, function, SharedLogger.getResource("MISSING_ERRORCODE"), getSource(), getDestination(), isEncrypted(), getTransactionId(), getContentId());
		} 
		bytes = readFixed(stream, dataLen); 
		errorCode = MessageLengthCodec.decodeInt(bytes);
		
		// The error message is read only if bytes remain, so errorMessage stays null when the body
		// ends after the error code.
		if(stream.available() > 0 ) { 
			dataType = stream.read();
			dataLen = MoreEncoding.readMoreEncodedNumber(stream);
			// A zero-length message is rejected here, although writeTo would write one from an
			// empty array.
			if(dataType != 0x40 || dataLen < 1 || dataLen > stream.available()) { 
				throw new DeliveryException(classname, function, SharedLogger.getResource("MISSING_OPTIONAL_ERROR_MSG"), getSource(), getDestination(), isEncrypted(), getTransactionId(), getContentId());
			}
			errorMessage = readFixed(stream, dataLen); 
		}

    }
    
    /**
     * Send the response to this message.  (Does nothing.)
     */
    @Override
    public void sendResponse()
    {
    }

    /**
     * Create a string representation of this message suitable for including
     * in a log file or output to a console.
     * 
     * @return    String representation of this message.
     */
    @Override
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        
        buffer.append("Transaction Failure Message:");
        // errorMessage is null when the optional part was absent.
        if (errorMessage != null) {
            buffer.append(new String(errorMessage));
        }
        
        return buffer.toString();
    }

    @Override
    public void writeTo(OutputStream os) throws IOException {
       super.writeTo(os);

        os.write(253);

        // error transaction id
        os.write(0x30);
        // encodeInt uses the shortest length from encodedLength, 1 to 4 bytes. Values of
        // 0x10000000 or more throw a RuntimeException, so errorTransactionId and errorCode must
        // stay below that.
        byte[] bytes = MessageLengthCodec.encodeInt(errorTransactionId);
        MoreEncoding.writeMoreEncodedNumber(os, bytes.length);
        writeBytes(os, bytes);

        // error code
        os.write(0x30);
        bytes = MessageLengthCodec.encodeInt(errorCode);
        MoreEncoding.writeMoreEncodedNumber(os, bytes.length);
        writeBytes(os, bytes);
        
        // The optional part is left out when null, which matches readBody reading it only if bytes
        // remain.
        if (errorMessage != null) {
            // error message
            os.write(0x40);
            MoreEncoding.writeMoreEncodedNumber(os, errorMessage.length);
            writeBytes(os, errorMessage);
        }
    }
    
    /**
     * Returns the errorCode value.
     *
     * @return    The errorCode.
     */
    public int getErrorCode()
    {
        return errorCode;
    }

    /**
     * Returns the errorMessage value.
     *
     * @return    The errorMessage.
     */
    public byte[] getErrorMessage()
    {
        return errorMessage;
    }

    /**
     * Returns the errorTransactionId value.
     *
     * @return    The errorTransactionId.
     */
    public int getErrorTransactionId()
    {
        return errorTransactionId;
    }

    /**
     * Sets the errorCode value.
     *
     * @param    errorCode    The errorCode to set.
     */
    public void setErrorCode( int errorCode )
    {
        this.errorCode = errorCode;
    }

    /**
     * Sets the errorMessage values.
     *
     * @param    errorMessage    The errorMessage to set.
     */
    public void setErrorMessage( byte[] errorMessage )
    {
        this.errorMessage = errorMessage;
    }

    /**
     * Sets the errorTransactionId value.
     *
     * @param    errorTransactionId    The errorTransactionId to set.
     */
    public void setErrorTransactionId( int errorTransactionId )
    {
        this.errorTransactionId = errorTransactionId;
    }


    /**
     * Returns a String describing the differences between the actual and expect
     * message.
     * 
     * @param   expected  The expected value message that this will be compared to.
     * @return  A String describing the differences.
     */
    @Override
    public String describeDifferences(GmeMessage expected)
    {
        String differences = super.describeDifferences(expected);
        GmeTransactionFailureMessage actualMessage = (GmeTransactionFailureMessage)expected;
        
        if(actualMessage.getErrorCode() != errorCode)
        {
            differences = differences +
             "Expected error code is " + errorCode + ", actual is " + actualMessage.getErrorCode() + ". ";
        }
        if(!Arrays.equals(actualMessage.getErrorMessage(), errorMessage))
        {
            differences = differences +
             "Expected error message is " + (errorMessage == null ? null : new String(errorMessage)) + ", actual is " + (actualMessage.getErrorMessage() == null ? null : new String(actualMessage.getErrorMessage())) + ". ";
        }
        if(actualMessage.getErrorTransactionId() != errorTransactionId)
        {
            differences = differences +
             "Expected error transaction identifier is " + errorTransactionId + ", actual is " + actualMessage.getErrorTransactionId() + ". ";
        }
        return differences;
    }
}
