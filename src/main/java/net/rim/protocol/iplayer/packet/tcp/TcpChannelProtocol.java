/*
 * Reads and writes a TcpChannel's inherited host and port as a tag-7 packet protocol record,
 * accepting only version 16 in either direction.
 */
package net.rim.protocol.iplayer.packet.tcp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.rim.utility.transport.tcp.TcpChannel;

/** 
 * A TcpChannel that reads and writes its host and port as a packet protocol
 * with the TCPCHANNEL tag.
 */
public class TcpChannelProtocol extends TcpChannel implements PacketProtocol
{
    private int tag;

    private String tagName;

    protected int version = 0x10;

    public TcpChannelProtocol()
    {
        // Uses the same tag and name as TcpChannelAdapter, so both write the same record layout.
        setTag(7);
        setTagName("TCPCHANNEL");
    }

    @Override
    public boolean isSecure()
    {
        return true;
    }

    @Override
    public int getVersion()
    {
        return version;
    }

    @Override
    public void readFromStream(DataInputStream in)
    throws IOException
    {
        // The first byte read is the version. Any value other than 16 makes the read fail with an
        // IOException, after that byte has already been consumed.
        version = in.readUnsignedByte();

        switch( version )
        {
            case 16:
                hostAddress = in.readUTF();
                portNumber = in.readUnsignedShort();
                break;
            default:
                throw new IOException(PacketProtocol.UNSUPPORTED_VERSION_MESSAGE+version);
        }
    }

    @Override
    public int getTag()
    {
        return tag;
    }

    @Override
    public String getTagName()
    {
        return tagName;
    }

    @Override
    public void setTag(int in_int)
    {
        tag = in_int;
    }

    @Override
    public void setTagName(String in_String)
    {
        tagName = in_String;
    }

    @Override
    public void writeToStream(DataOutputStream in_DataOutputStream)
    throws IOException
    {
        in_DataOutputStream.write(getTag());

        switch( version )
        {
            case 16:
                // The record is a tag byte, a version byte, a length-prefixed modified UTF-8 host,
                // then the port's low 16 bits; port 8080 is written as 0x1F90.
                in_DataOutputStream.write(version);
                in_DataOutputStream.writeUTF(hostAddress);
                in_DataOutputStream.writeShort(portNumber);
                break;
            default:
                throw new IOException(PacketProtocol.UNSUPPORTED_VERSION_MESSAGE+version);
        }
    }
}
