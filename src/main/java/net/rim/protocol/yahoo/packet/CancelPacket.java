/*
 * A packet type with no body of its own: reading from a stream, clearing and writing all do
 * nothing, and its name is a fixed string.
 */
package net.rim.protocol.yahoo.packet;

import java.io.DataInputStream;
import java.io.IOException;

public class CancelPacket extends YahooPacket
{  
    /**
     * @see net.rim.protocol.yahoo.packet.YahooPacket#readFromStream(java.io.DataInputStream)
     */
    public void readFromStream(DataInputStream in) throws IOException
    {
        
    }

    /**
     * @see net.rim.protocol.yahoo.packet.YahooPacket#clear()
     */
    public void clear()
    {
        
    }
    
    /**
     * @see net.rim.protocol.yahoo.packet.YahooPacket#writeToStream()
     */
    public void writeToStream() throws IOException
    {
        
    }
    
    /**
     * @see net.rim.protocol.yahoo.packet.YahooPacket#getName()
     */
    public String getName()
    {
        // The same label is returned by every instance.
        return "CANCEL_PACKET";
    }
}
