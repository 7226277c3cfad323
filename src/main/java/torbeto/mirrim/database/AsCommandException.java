/*
 * Checked exception that keeps its text in its own message field rather than passing it to
 * Exception, so toString returns it. It can be built blank, from a string, or from a command
 * packet.
 */
package torbeto.mirrim.database;

import java.io.PrintWriter;
import java.io.StringWriter;

import net.rim.protocol.file.content.transcoder.ucs.command.ASPcommandPacket;

public class AsCommandException extends Exception
{
    String message;
    
    public AsCommandException() {
        this.message = "";
    }
    
    public AsCommandException(final String message) {
        this.message = message;
    }
    
    /**
     * Builds two lines from the packet's code and size. For example, code 5 and size 40 give
     * "ASException: commandPacket type: 5" and then "length: 40".
     */
    public AsCommandException(final ASPcommandPacket aspcommandPacket) {
        final StringWriter out = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(out);
        printWriter.print("ASException: ");
        printWriter.print("commandPacket type: ");
        printWriter.println(aspcommandPacket.getCode());
        printWriter.print("length: ");
        printWriter.println(aspcommandPacket.getPacketSize());
        // The flush has to come before toString so all printed text has reached the StringWriter.
        printWriter.flush();
        this.message = out.toString();
        printWriter.close();
    }
    
    @Override
    public String toString() {
        return this.message;
    }
}
