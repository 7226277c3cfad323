package net.rim.ippp.gme.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import net.rim.ippp.notification.log.NotificationLog;
import net.rim.shared.SharedLogger;
import net.rim.utility.formatting.MoreEncoding;

/**
 * A GME delivery message used for data delivery confirmation.
 */
public class GmeDeliveryMessage extends GmeMessage
{
    
    /** Transaction identifier number of the data being confirmed. */
    private int transactionId2;
    
    /** Data being confirmed. Such data is length prefixed. */
    private byte[] confirmedDestinations;
    
    
    /**
     * Empty public constructor.  Sets up message subclass identifier byte
     * for this type of message.
     */
    public GmeDeliveryMessage() {
        super();
        // Command 252 must match the byte writeTo emits after the header.
        command = 252;
    }
    
    /**
     * Read the body of the message from the stream.
     * 
     * @param stream  The stream to read in from.
     * 
     * @throws IOException  If an error occurs reading in the body of the
     *          message.
     * @throws DeliveryException If the body of the message is malformed.
     */
    @Override
    public void readBody(DataInputStream stream) throws DeliveryException, IOException 
    {
    	String classname = "GmeDeliveryMessage";
    	String function = "parseMessageDependantData";

		// read in "transaction identifier" header.
		int headerParam = stream.read();
		// Tag 0x30 must open the body. Any other byte, including -1 at end of stream, is rejected
		// before the transaction identifier is read.
		if(headerParam != 0x30) { 
			throw new DeliveryException(classname, function, SharedLogger.getResource("MISSING_TRANSACTION_IDENTIFIER"), getSource(), getDestination(),isEncrypted(), getTransactionId(), getContentId());
		} 
		// read in the transaction identifier
		transactionId2 = readEncodedInt(stream);

		// read in Confirm Destinations if present
		if(stream.available() > 0){
			// This part is optional. It is read only when available() reports bytes left, so a
			// body that ends after the transaction identifier leaves confirmedDestinations null.
			headerParam = stream.read(); 
			if(headerParam != 0x40) { 
				throw new DeliveryException(classname, function, SharedLogger.getResource("INVALID_CONFIRMED_DESTINATIONS"), getSource(), getDestination(),isEncrypted(), getTransactionId(), getContentId());
			} 
			confirmedDestinations = readLengthPrefixed(stream);
		}
    }
    	
    /**
     * Send the response to this message by passing a status to the handler.
     */
    @Override
    public void sendResponse() {
    	// Any failure from the handler is logged and not rethrown.
    	try {                       
            handler.notifyStatus((byte) 0, session);
        } catch(Throwable e) {
            NotificationLog.logException("GmeDeliveryMessage", "execute", e);
        }
    }

    /**
     * Create a string representation of this message suitable for including
     * in a log file or output to a console.
     * 
     * @return String representation of this message.
     */
    @Override
    public String toString() {
    	StringBuffer buffer = new StringBuffer();
       	buffer.append("Delivery Message");
       	return buffer.toString();
    }
    
    @Override
    public void writeTo(OutputStream os) throws IOException {
        // DataOutputStream adds no buffering, so its writeInt and the raw os.write calls reach the
        // stream in the order made.
        DataOutputStream dataStream = new DataOutputStream(os);     // so we can very simply write a int

        super.writeTo(os);

        os.write(252);
        os.write(0x30);
        // The length is always 4 because writeInt emits exactly four big-endian bytes. For
        // example, transactionId2 = 1 is written as 00 00 00 01.
        int encodedLength = 4; // 4 bytes for an int
        MoreEncoding.writeMoreEncodedNumber(os, encodedLength);
        dataStream.writeInt(transactionId2);
        os.write(0x40);
        // confirmedDestinations must be non-null here. The 0x40 part is always written, even
        // though readBody treats it as optional.
        MoreEncoding.writeMoreEncodedNumber(os, confirmedDestinations.length);
        writeBytes(os, confirmedDestinations);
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
        // actualMessage refers to the expected argument, so each line reports this object's field
        // as the expected value and the argument's field as the actual one.
        GmeDeliveryMessage actualMessage = (GmeDeliveryMessage)expected;
        
        if(actualMessage.getTransactionId2() != transactionId2)
        {
            differences = differences +
            "Expected confirmation transaction identifier is " + transactionId2 + ", actual is " + actualMessage.getTransactionId2() + ". ";
        }
        // Arrays.equals treats two null arrays as equal, so two messages without destinations add
        // no difference.
        if(!Arrays.equals(actualMessage.getConfirmedDestinations(), confirmedDestinations))
        {
            differences = differences +
            "Expected data is " + (confirmedDestinations == null ? "null" : new String(confirmedDestinations)) + ", actual is "
            + (actualMessage.getConfirmedDestinations() == null ? "null" : new String(actualMessage.getConfirmedDestinations())) + ". ";
        }
        return differences;
    }

	/**
	* Returns the transactionId2 Encoded Integer.
	*
	* @return    The transactionId2 value.
	*/
	public int getTransactionId2() {
		return transactionId2;
	}

	/**
	* Returns the confirmedDestinations value.
	*
	* @return    The confirmedDestinations.
	*/
	public byte[] getConfirmedDestinations() {
		return confirmedDestinations;
	}

	/**
	* Sets the confirmedDestinations value.
	*
	* @param confirmedDestinations The confirmedDestinations value to set.
	*/
	public void setConfirmedDestinations(byte[] confirmedDestinations) {
		this.confirmedDestinations = confirmedDestinations;
	}

	/**
	* Sets the transactionId2 Encoded Integer.
	*
	* @param transactionId2 The transactionId2 value to set.
	*/
	public void setTransactionId2(int transactionId2) {
		this.transactionId2 = transactionId2;
	}

}
