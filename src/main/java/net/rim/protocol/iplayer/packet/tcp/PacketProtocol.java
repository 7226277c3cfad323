package net.rim.protocol.iplayer.packet.tcp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.rim.utility.transport.protocol.Protocol2;

public interface PacketProtocol extends Protocol2
{
    /**
     * Implementations append the rejected version number right after the colon, giving for example
     * "Protocol version is not supported:17".
     */
    public static final String UNSUPPORTED_VERSION_MESSAGE = "Protocol version is not supported:";

    public DataInputStream getDataInputStream2();

    public DataOutputStream getDataOutputStream2();

    /**
     * Returns the tag identifying this protocol.
     * 
     * @return The tag.
     */
    public int getTag();

    public String getTagName();

    /**
     * Gets the version of this protocol.
     * 
     * @return The version.
     */
    public int getVersion();

    /**
     * Reads the data from a stream.
     * 
     * @param in_DataInputStream The input stream from which to read the data.
     * 
     * @throws IOException Thrown if the data cannot be read from the stream.
     */
    public void readFromStream(DataInputStream in_DataInputStream) throws IOException;

    /**
     * Implementations put the tag on the wire with a single-byte write, ahead of the version byte,
     * so only its low 8 bits survive. readFromStream starts at the version byte.
     */
    public void setTag(int tag);

    public void setTagName(String tag);

    /**
     * Writes the data to a stream.
     * 
     * @param in_DataOutputStream The output stream to which to write the data.
     * 
     * @throws IOException Thrown if the data cannot be written to the stream.
     */
    public void writeToStream(DataOutputStream in_DataOutputStream) throws IOException;

    @Override
    int getPortNumber();

    @Override
    String getHostAddress();
}
