/*
 * Parses one ETP-layer packet from a stream and exposes its type, tag and payload. The wire layout
 * is one type byte, a little-endian tag, little-endian flags, then every byte the stream reports
 * as available as the payload.
 */
package net.rim.protocol.etp.packet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * EtpLayer packet
 */
public class EtpLayerPacket
{
    byte   packetType;
    int    tag;
    int    flags;
    byte[] payload;

    public EtpLayerPacket()
	{
        this.payload = new byte[0];
    }

    /**
     * constructor
     * @param inStream
     */
    public EtpLayerPacket(InputStream inStream)
    {
        // An IOException stops parsing silently. Fields not yet read keep their defaults, and
        // payload stays null if the failure comes before it is allocated.
        try
        {
            DataInputStream inputStream = new DataInputStream(inStream);
            this.packetType = inputStream.readByte();
            this.tag        = readIntelInt(inputStream);
            this.flags      = readIntelInt(inputStream);
            // available() counts only the bytes readable without blocking, so bytes still in
            // transit are not part of the payload.
            payload = new byte[inputStream.available()];
            inputStream.readFully(payload);
        }
        catch (IOException ioexception)
        {
        }

    }

    /**
     * reads a little-endian int
     * @param inputStream
     * @return int
     * @throws IOException
     */
    public int readIntelInt(DataInputStream inputStream) throws IOException
    {
        byte[] b      = new byte[4];
        int    i      = 0;
        int    value  = 0;

        inputStream.readFully(b);
        // Assembles the bytes lowest-first: stream bytes 01 02 03 04 give 0x04030201. Masking with
        // 0xFF stops negative bytes from sign-extending into the higher bits.
        i=3; value = ((b[i] & 0xFF)<<24);
        i=2; value |= ((b[i] & 0xFF)<<16);
        i=1; value |= ((b[i] & 0xFF)<<8);
        i=0; value |= (b[i] & 0xFF);

        return value;
    }

	/**
	 * packet type
	 * @return int
	 */
	public int getType()
	{
        // packetType is a signed byte widened to int, so type bytes above 0x7F come back negative.
        return packetType;
    }

    /**
     * packet tag
     * @return int
     */
    public int getTag()
    {
        return tag;
    }

    /**
     * get payload
     * @return byte[]
     */
    public byte[] getPayload()
    {
        return payload;
    }
}
