/*
 * Wraps a DataInputStream so that SRP packets can be read from it, each built by handing this
 * stream to the SRPpacket constructor.
 */
package net.rim.protocol.srp.stream;

import java.io.DataInputStream;
import java.io.IOException;

import net.rim.protocol.srp.packet.SRPpacket;

public class SRPpacketInputStream extends DataInputStream
{

    /**
     * The constructor
     * 
     * @param in
     */
    public SRPpacketInputStream(DataInputStream in)
    {
        super(in);
    }

    /**
     * Empty override, so closing this wrapper leaves the wrapped stream open.
     */
    public void close() throws IOException
    {
    }

    /**
     * Reads a data packet from a stream
     */
    public synchronized SRPpacket readSRPPacket() throws IOException
    {
        SRPpacket packet = new SRPpacket(this);
        
        return packet;
    }

}
