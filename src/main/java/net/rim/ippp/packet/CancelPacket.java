/*
 * A packet whose reading, cancelling and flushing do nothing and which only reports its opcode
 * name; PacketWindow keeps instances as placeholders for packets awaiting acknowledgement.
 */
package net.rim.ippp.packet;

import java.io.DataInputStream;
import java.io.IOException;

public class CancelPacket extends DevicePacket
{
    @Override
    public void readFrom( DataInputStream in )
        throws IOException
    {
    }
    
    public void cancel()
    {
    }
    
    public void flush()
        throws IOException
    {
        //do nothing
    }
    
    @Override
    public String getOpcodeName()
    {
        return "CANCEL_PACKET";
    }
}
