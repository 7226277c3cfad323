package net.rim.protocol.file.content.transcoder.adapter;

import java.io.PrintWriter;
import java.io.StringWriter;

import net.rim.protocol.file.content.transcoder.command.TranscoderPacket;

public class AsException extends Exception
{
    /**
     * The message is kept separately because toString returns it directly, without the class-name
     * prefix Throwable adds.
     */
    String message;
    public AsException()
    {
        // getMessage() stays null here while toString() returns "".
        message = "";
    }

    /**
     * Creates an AsException with specified message
     *
     * @param msg Message describing the exception
     */
    public AsException(String msg)
    {
        super(msg);
        message = msg;
    }

    /**
     * super(msg) is not called, so getMessage() returns null and only toString() carries the
     * packet text.
     */
    public AsException(TranscoderPacket commandPacket)
    {
        StringWriter strWriter;
        PrintWriter  printWriter;
        strWriter = new StringWriter();
        printWriter = new PrintWriter(strWriter);
        printWriter.print("ASException: ");
        printWriter.print("commandPacket type: ");
        // This gives two lines, "ASException: commandPacket type: <code>" and "length: <length>",
        // each ending in the platform line separator.
        printWriter.println(commandPacket.getCode());
        printWriter.print("length: ");
        printWriter.println(commandPacket.getLength());
        printWriter.flush();
        message = strWriter.toString();
        printWriter.close();
    }

    /**
     * Return the message corresponding to the exception
     *
     * @return String The message that describes the problem
    */
    @Override
    public String toString()
    {
        return message;
    }
}
