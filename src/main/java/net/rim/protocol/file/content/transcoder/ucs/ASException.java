/*
 * Exception for application-server communication whose message text is fixed at construction and
 * returned by toString. The packet constructor renders the packet's code and size as readable
 * text.
 */
package net.rim.protocol.file.content.transcoder.ucs;

import java.io.PrintWriter;
import java.io.StringWriter;

import net.rim.protocol.file.content.transcoder.ucs.command.ASPcommandPacket;

/**
 * Exception class for Application Server communication
 */
public class ASException extends Exception
{
    /**
     * No super constructor receives this text, so getMessage still returns null; only toString
     * yields _msg.
     */
    String _msg;

    /**
     * constructor
     */
    public ASException()
    {
        _msg = "";
    }

    /**
     * constructor
     * @param s
     */
    public ASException(String s)
    {
        _msg = s;
    }

    /**
     * constructor
     * @param commandPacket
     */
    public ASException(ASPcommandPacket commandPacket)
    {
        // For a packet with code 4 and size 7, the message is "ASException: commandPacket type: 4"
        // and then "length: 7", each value followed by the platform line separator.
        StringWriter stringWriter = new StringWriter();

        PrintWriter printWriter = new PrintWriter(stringWriter);

        printWriter.print("ASException: ");
        printWriter.print("commandPacket type: ");
        printWriter.println(commandPacket.getCode());
        printWriter.print("length: ");
        printWriter.println(commandPacket.getPacketSize());

        printWriter.flush();
        _msg = stringWriter.toString();

        printWriter.close();
    }

    /**
     * get a string representation of the exception
     * @return String
     */
    public String toString()
    {
        return _msg;
    }
}
