package net.rim.protocol.iplayer.packet.protocolconnection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.rim.utility.transport.tcp.nio.TCPChannel;

/**
 * A IPPPTCPChannel represents a connection to a populated network
 */
public class IPPPTCPChannel extends TCPChannel implements ProtocolConnection
{

	protected DataInputStream dataInputStream = null;
	protected DataOutputStream dataOutputStream = null;
	protected boolean connected;
	protected int version = 0x10;
	private int tag;
	private String tagName;

	/**
	 * Constructor for IPPPTCPChannel. Version is set to 0x10 by default.
	 */
	public IPPPTCPChannel()
	{
		// Tag 7 is the first byte writeToStream writes. It differs from IPPPTCPConnection's tag 6.
		setTag(7);
		setTagName("TCPCHANNEL");
	}

	/**
	 * Ask if this connection can use channels
	 * @return true if connection can use channel
	 */
	public boolean isChannel()
	{
		return true;
	}

	/**
	 * Disconnect from the host by stopping it.
	 */
	public synchronized void disconnect() throws IOException
	{
		// The streams close before the channel, and each reference is cleared. A second disconnect
		// therefore only resets the connected flag.
		if (dataInputStream != null)
		{
			dataInputStream.close();
			dataInputStream = null;
		}

		if (dataOutputStream != null)
		{
			dataOutputStream.close();
			dataOutputStream = null;
		}
		if (channel != null)
		{
			channel.close();
			channel = null;
		}
		setConnected(false);
	}

	/**
	 * @return the Protocol version
	 */
	public int getVersion()
	{
		return version;
	}

	/**
	 * Read from an DataInputStream to fill this IPPP connection object.
	 *
	 * @param aDataInputStream an input stream to read from this IPPP packet
	 *                    object.
	 */
	public void readFromStream(DataInputStream aDataInputStream) throws IOException
	{
		// This IPPP connection version.
		version = aDataInputStream.readUnsignedByte();

		// Check the connection protocol version.
		switch (version)
		{
		// Only version 0x10 is understood: the host as readUTF text with a two-byte length prefix,
		// then an unsigned 16-bit port.
		case 0x10:
			hostAddress = aDataInputStream.readUTF();
			portNumber = aDataInputStream.readUnsignedShort();
			break;
		default:
			throw new IOException("Protocol version is not supported:" + version);
		}
	}

	public int getTag()
	{
		return tag;
	}

	public String getTagName()
	{
		return tagName;
	}

	public void setTag(int aTag)
	{
		tag = aTag;
	}

	public void setTagName(String aTagName)
	{
		tagName = aTagName;
	}

	/**
	 * Write this IPPP connection object to an DataOutputStream
	 *
	 * @param aDataOutputStream an output stream to fill up with this IPPP
	 *                    packet object.
	 */
	public void writeToStream(DataOutputStream aDataOutputStream) throws IOException
	{
		// readFromStream starts at the version byte, so a reader must consume this tag byte before
		// calling it.
		aDataOutputStream.write(getTag());

		// Check the connection protocol version.
		switch (version)
		{
		case 0x10:
			// Write the version, host address and port number.
			aDataOutputStream.write(version);
			aDataOutputStream.writeUTF(hostAddress);
			// writeShort keeps the low 16 bits and the reader uses readUnsignedShort, so ports 0
			// to 65535 round-trip unchanged.
			aDataOutputStream.writeShort(portNumber);
			break;

		default:
			throw new IOException("Protocol version is not supported:" + version);
		}
	}

	/**
	 *  Set the connection true or false
	 */
	protected void setConnected(boolean aBoolean)
	{
		connected = aBoolean;
	}
}
