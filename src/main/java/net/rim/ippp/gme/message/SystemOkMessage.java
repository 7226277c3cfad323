package net.rim.ippp.gme.message;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * <p>
 * This is a 'system okay' packet. This packet is sent in response to the
 * receipt of a 'system check request' packet.
 * </p>
 * 
 * <p>
 * The message extends <code>GmeMessage</code> which is a base class for
 * all of the different message types supported by the <code>GME</code>
 * server.
 * </p>
 */
public class SystemOkMessage extends GmeMessage
{
    /**
     * Public constructor.  Sets up message subclass identifier byte
     * for this type of message.
     */
    public SystemOkMessage() {
        super();
        // Command 11 is the answer to a system check (command 10). writeTo emits the same 11 after
        // the header.
        command = (byte)11;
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
     * Send the response to this message.  (Does nothing.)
     */
    @Override
    public void sendResponse() {}

    /**
     * Create a string representation of this message suitable for including
     * in a log file or output to a console.
     * 
     * @return String representation of this message.
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
           buffer.append("System Ok Message");
           return buffer.toString();
    }
    

    @Override
    public void writeTo(OutputStream os) throws IOException {
        super.writeTo(os);

        // No body follows this byte, which matches the empty readBody.
        os.write(11);
    }
}
