/*
 * Message of type 0x0b with no parameters: parsing consumes nothing, execute does nothing, and
 * writing emits the inherited output followed by the single type byte.
 */
package net.rim.protocol.gme.implementation.parsing;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class GmeSystemOkMessage extends GmeMessage
{

    public GmeSystemOkMessage()
    {
        super();
        messageType = 0x0b;
    }

    protected void parseMessageDependantData(DataInputStream in) throws GmeMessageException, IOException
    {
    }

    public void execute()
    {
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("System Ok Message");
        return sb.toString();
    }

    /**
     * The byte written here repeats the messageType set in the constructor, so the two must change
     * together.
     */
    public void writeTo(OutputStream outStream) throws IOException
    {
        super.writeTo(outStream);
        outStream.write(0x0b);
    }
}
