package net.rim.ippp.gme.message;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import net.rim.ippp.gme.GmeDatagram;
import net.rim.ippp.codec2.CodecRegistry;
import net.rim.ippp.notification.log.NotificationLog;
import net.rim.shared.SharedLogger;
import net.rim.utility.formatting.MoreEncoding;

/**
 * A GME data transport message.
 * <p>The message extends <code>GmeMessage</code> which is a base class for
 * all of the different message types supported by the <code>GME</code> server.
 */
public class GmeDataMessage extends GmeMessage
{
    /** Application specific data carried by this message. */
    public byte[] data;                    
    

    /**
     * Empty public constructor.  Sets up message subclass identifier byte
     * for this type of message.
     */
    public GmeDataMessage() {
        super();
        // Command 3 must match the byte writeTo emits after the header.
        command = 3;
    }

    /**
     * Creates a data message from the fields of a datagram.
     *
     * @param datagram  The datagram to copy the fields from.
     */
    public GmeDataMessage(GmeDatagram datagram) {
        // The message's source is taken from the datagram's key bytes, not from a separate source
        // field.
        command = 3;
        setContentId(datagram.getContentId());
        setSource(datagram.getKeyBytes());
        setData(datagram.getData());
        setDestination(datagram.getDestination());
        setVersion(datagram.getVersion());
        setEncrypted(datagram.isEncrypted());
        setTransactionId(datagram.getTransactionId());
        setRoute(datagram.getRoute());
    }
    
    /**
     * Read the body of the message from the stream.
     * 
     * @param stream  The stream to read in from.
     * 
     * @throws IOException  If an error occurs reading in the data sections of
     * 	 the message.
     * @throws DeliveryException  If the body of the message is malformed.
     */
    @Override
    public void readBody(DataInputStream stream)
            throws DeliveryException, IOException
    {
    	String classname = "GmeDataMessage";
    	String function = "parseMessageDependantData";

		// skip the data identifier and read the data length
		stream.read();
		int dataLen = MoreEncoding.readMoreEncodedNumber(stream);
		// Data shorter than 4 bytes, or longer than available() reports, is rejected. available()
		// counts only bytes readable without blocking, so the whole body must already be buffered.
		if(dataLen < 4 || dataLen > stream.available())  {
			throw new DeliveryException(classname, function, SharedLogger.getResource("DATA_MSG_SHORT") + " " + dataLen, getSource(), getDestination(),isEncrypted(), getTransactionId(), getContentId());
		} 
    	
    	data = readFixed(stream, dataLen);
        // The codec is chosen from the source and the raw bytes, and its output replaces the raw
        // data. A null result is rejected like a short message, reporting the raw length.
        data = CodecRegistry.selectCodec(getSource(), data).decode(getSource(), data);
        if(data == null) {
        	throw new DeliveryException(classname, function, SharedLogger.getResource("DATA_MSG_SHORT") + " " + dataLen, getSource(), getDestination(),isEncrypted(), getTransactionId(), getContentId());
		}  
    }
    
    /**
     * Send the response to this message: the data is passed to the handler
     * as a datagram and, for encrypted messages, a delivery confirmation is
     * sent back.
     */
    @Override
    public void sendResponse() {
    	// Any failure, from building the datagram or from the handler, is logged and swallowed.
    	try {
    		
    		GmeDatagram gme = new GmeDatagram(getVersion(), 
    		        getSource(), getDestination(), getRoute(), isEncrypted(),
    		        getTransactionId(), getContentId(), getData());
    		gme.setLabel(getLabel());
            // The handler receives the datagram before any delivery confirmation is considered.
            handler.deliver(gme.getKeyBytes(), gme);
            
            if(isEncrypted()) {
            	// For encrypted messages the confirmation addresses the source. It names this
            	// message's id as transactionId2 and this message's destination as the confirmed
            	// destinations.
            	GmeDeliveryMessage dm = new GmeDeliveryMessage();
                dm.setTransactionId2(getMessageId());
                dm.setVersion(getVersion());
                dm.setDestination(getSource());
                dm.setContentId(getContentId());
                dm.setTransactionId(getTransactionId());
                dm.setConfirmedDestinations(getDestination());
                handler.onMessage(dm);
            }
        }
        catch(Throwable e)
        {
            NotificationLog.logException("GmeDataMessage", "execute", e);
        }
    }

    /**
     * Returns the data section of the <code>GME</code> server message.
     * 
     * @return    The data section of this message.
     */
    public byte[] getData()
    {
        return data;
    }
    
    /**
     * Set the data section of the <code>GME</code> server message.
     * <p>
     * @param  data  The new data section of the <code>GME</code> server message.
     */
    public void setData(byte[] data)
    {
        this.data = data;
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
       	buffer.append("Data Message");
       	return buffer.toString();
    }
    
    @Override
    public void writeTo(OutputStream os) throws IOException {
        super.writeTo(os);

        os.write(3);
        // data must be non-null. It is written as held, with no codec applied, while readBody
        // passes incoming bytes through a codec.
        os.write(0x40);
        MoreEncoding.writeMoreEncodedNumber(os, data.length);
        writeBytes(os, data);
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
        GmeDataMessage actualMessage = (GmeDataMessage)expected;
        
        // Arrays.equals treats two null arrays as equal.
        if(!Arrays.equals(actualMessage.getData(), data))
        {
            differences = differences +
             "Expected data is " + new String(data) + ", actual is " + new String(actualMessage.getData()) + ". ";
        }
        return differences;
    }
}
