package net.rim.protocol.iplayer.packet.protocolconnection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.rim.utility.transport.tcp.TransportConnection;

/**
 * A transport connection that can also write itself to and read itself from data streams. Its
 * numeric tag and tag name are what the factory uses to choose the implementing class.
 */
public interface ProtocolConnection extends TransportConnection
{

	/**
	 * Shared text for an unsupported protocol version. It ends in a colon, so any detail is
	 * appended after it.
	 */
	public String Message_Protocol_Version_Not_Supported = "Protocol version is not supported:";

	/**
	 * Get the data input stream associated with this protocol connection
	 * @return The data input stream for this connection
	 */
	public DataInputStream getDataInputStream();

	/**
	 * Get the data output stream associated with this protocol connection
	 * @return The data output stream for this connection
	 */
	public DataOutputStream getDataOutputStream();

	/**
	 * Get the tag associated with this protocol connection
	 * @return The tag associated with this connection
	 */
	public int getTag();

	/**
	 * Get the tag name associated with this protocol connection
	 * @return The tag name associated with this connection
	 */
	public String getTagName();

	/**
	 * Get the version number associated with the protocol connection object
	 * @return The version number associated with the protocol connection object
	 */
	public int getVersion();

	/**
	 * Read the protocol connection information from the supplied dataInputStream
	 * @param dataInputStream DataInputStream stream to read from
	 * @exception java.io.IOException
	 */
	public void readFromStream(DataInputStream dataInputStream) throws IOException;

	/**
	 * Set the tag associated with the protocol connection object
	 * @param tag The tag value
	 */
	public void setTag(int tag);

	/**
	 * Set the tag name associated with the protocol connection object
	 * @param tagName The tag name
	 */
	public void setTagName(String tagName);

	/**
	 * Set the timeout value associated with the protocol connection object
	 * @param timeOut The timeout value to set
	 */
	public void setTimeOut(long timeOut);

	/**
	 * Write the protocol connection information to the supplied dataOutputStream
	 * @param dataOutputStream The dataOutputStream
	 * @exception java.io.IOException
	 */
	public void writeToStream(DataOutputStream dataOutputStream) throws IOException;

}
