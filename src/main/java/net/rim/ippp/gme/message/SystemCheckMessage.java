package net.rim.ippp.gme.message;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * <p>
 * This is a 'system check request' packet. It is answered with a
 * 'system okay' packet.
 * </p>
 * 
 * <p>
 * The message extends <code>GmeMessage</code> which is a base class for
 * all of the different message types supported by the <code>GME</code>
 * server.
 * </p>
 */
public class SystemCheckMessage extends GmeMessage
{
    /**
     * Empty public constructor.  Sets up message subclass identifier byte
     * for this type of message.
     */
    public SystemCheckMessage() {
        super();
        // Command 10 marks a system check. writeTo emits the same 10 after the header, so the two
        // values must change together.
        command = 10;
    }
    
    /**
     * Read the body of the message from the stream (in this case, this
     * message has no body).
     * 
     * @param stream  The stream to read in from.
     * 
     * @throws IOException  If an error occurs reading in the body of the
     *          message.
     * @throws DeliveryException If the body of the message is malformed.
     */
    @Override
    public void readBody(DataInputStream stream) throws DeliveryException, IOException {}
    	
    /**
     * Send the response to this message. In this case, we send a system OK.
     * 
     * @exception Throwable ...on error.
     */
    @Override
    public void sendResponse() throws Throwable {
   		// The reply goes back to the sender of this check and carries its content id, so the peer
   		// can match the system okay to its request.
   		SystemOkMessage response = new SystemOkMessage();
   		response.setDestination(getSource());
   		response.setContentId(getContentId());
   		handler.send(response);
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
       	buffer.append("System Check Message");
       	return buffer.toString();
    }
	
    @Override
    public void writeTo(OutputStream os) throws IOException {
        // header
        super.writeTo(os);
        
        // No body follows. The message is only the header and this command byte, which matches the
        // empty readBody.
        os.write(10);
    }
}
