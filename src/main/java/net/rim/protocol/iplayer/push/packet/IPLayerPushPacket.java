package net.rim.protocol.iplayer.push.packet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.rim.protocol.iplayer.packet.protocolconnection.ProtocolConnection;
import net.rim.protocol.iplayer.packet.protocolconnection.ProtocolConnectionFactory;

/**
 * Wire form: a version byte, address and handler name as modified UTF-8 strings, then the protocol
 * connection's own encoding. readFromStream and writeToStream must keep this field order.
 */
public class IPLayerPushPacket
{
    private byte version;
    private String address;
    private String connectionHandlerName;
    private ProtocolConnection protocolConnection;

    
    /**
     * Leaves every field null; set address, handler name and protocol connection before
     * writeToStream, since writeUTF throws on a null string.
     */
    public IPLayerPushPacket()
    {
    }
    
    public IPLayerPushPacket(byte[] packetBytes) throws IOException
    {
        readFromStream(new DataInputStream(new ByteArrayInputStream(packetBytes)));
    }

    
    public IPLayerPushPacket(DataInputStream dis) throws IOException
    {
        readFromStream(dis);
    }


    /**
     * @return the address
     */
    public String getAddress()
    {
        return address;
    }


    /**
     * @return the connectionHandlerName
     */
    public String getConnectionHandlerName()
    {
        return connectionHandlerName;
    }


    /**
     * @return the protocolConnection
     */
    public ProtocolConnection getProtocolConnection()
    {
        return protocolConnection;
    }


    /**
     * @return the version
     */
    public byte getVersion()
    {
        return version;
    }


    /**
     * Reads bytes from the specified <code>DataInputStream</code> and
     * initializes this object with those read bytes.
      * 
     * @param dis  the <code>DataInputStream</code> to read bytes from
     * 
     * @throws IOException if a problem occurred reading from the stream
     */
    public void readFromStream(DataInputStream dis) throws IOException
    {
        // A truncated stream throws EOFException partway, leaving fields read so far already
        // overwritten.
        version = dis.readByte();
        address = dis.readUTF();        
        connectionHandlerName = dis.readUTF();
        // Must come last, since the connection is decoded from whatever follows the two strings.
        protocolConnection = ProtocolConnectionFactory.create(dis);
    }


    /**
     * @param address the address to set
     */
    public void setAddress(String address)
    {
        this.address = address;
    }


    /**
     * @param connectionHandlerName the connectionHandlerName to set
     */
    public void setConnectionHandlerName(String connectionHandlerName)
    {
        this.connectionHandlerName = connectionHandlerName;
    }


    /**
     * @param protocolConnection the protocolConnection to set
     */
    public void setProtocolConnection(ProtocolConnection protocolConnection)
    {
        this.protocolConnection = protocolConnection;
    }


    /**
     * @param version the version to set
     */
    public void setVersion(byte version)
    {
        this.version = version;
    }


    /**
     * Writes the bytes for this packet to the specified
     * <code>DataOutputStream</code>.
     *
     * @param dos  the <code>DataOutputStream</code> to write to
     * 
     * @throws IOException if a problem occurred writing to the stream
     */
    public void writeToStream(DataOutputStream dos) throws IOException
    {
        dos.writeByte(version);
        // writeUTF throws UTFDataFormatException if a string encodes to more than 65535 bytes, the
        // limit of its two-byte length prefix.
        dos.writeUTF(address);
        dos.writeUTF(connectionHandlerName);        
        protocolConnection.writeToStream(dos);
    }
}
