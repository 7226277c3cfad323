package net.rim.ippp.transfer.attachment;

import java.io.PrintWriter;
import java.io.StringWriter;

import net.rim.ippp.internal.core.protocol.content.conversion.remote.attachment.command.CommandPacket;

/**
 * An exception returned by the attachment server.
 */
public class ASPException extends Exception {

    /**
     * The message of this exception.
     */
    public String message;

    /**
     * Construct a new ASPException.
     */
    public ASPException() {
        this.message = "";
    }

    /**
     * Construct a new ASPException.
     */
    public ASPException(String str) {
        this.message = str;
    }

    /**
     * Construct a new ASPException. Generate object using the command packet values for this exception.
     *
     * @param packet the command packet from which to get the exception's message.
     */
    public ASPException(CommandPacket packet) {
        // The message has two lines, such as "ASException: commandPacket type: 4" and "length: 7",
        // each ended by the platform line separator.
        StringWriter sWriter = new StringWriter();
        PrintWriter pWriter = new PrintWriter(sWriter);
        pWriter.print("ASException: ");
        pWriter.print("commandPacket type: ");
        pWriter.println(packet.getType());
        pWriter.print("length: ");
        pWriter.println(packet.getLength());
        pWriter.flush();
        this.message = sWriter.toString();
        pWriter.close();
    }

    /**
     * This will return the message of the exception.
     *
     * @return the message that details this exception.
     */
    public String toString() {
        // Returns only the message, without the class name; it is empty for the no-argument
        // constructor.
        return this.message;
    }
}
