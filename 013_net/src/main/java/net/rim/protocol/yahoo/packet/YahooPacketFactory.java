package net.rim.protocol.yahoo.packet;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * YahooPacketFactory is a factory for a yahoo packet.
 */
public interface YahooPacketFactory
{

    /**
     * Creates a packet based on the stream's contents.
     * 
     * @param in
     *            The stream to read and format the packet.
     * 
     * @return The newly formed packet.
     * 
     * @throws IOException
     *             when failed to read from stream.
     */
    public YahooPacket createFromStream(DataInputStream in) throws IOException;
    
    /**
     * Creates a packet based on the desired op code.
     * 
     * @param opcode
     *            The op code of the desired packet.
     * 
     * @return The newly formed packet.
     * 
     * @throws IOException
     *             when the packet cannot be created.
     */
    public YahooPacket createByOpcode(int opcode) throws IOException;
    
    /**
     * Create an empty packet.
     * 
     * @return The newly formed packet.
     * 
     * @throws IOException
     *             when the packet cannot be created.
     */
    public YahooPacket createEmpty() throws IOException;
}
