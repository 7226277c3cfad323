package net.rim.protocol.iplayer.packet.protocolconnection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.utility.transport.tcp.TCPConnection;

/**
 * A IPPPTCPConnection represents a connection to a populated network
 */
public class IPPPTCPConnection extends TCPConnection implements ProtocolConnection
{

	protected DataInputStream dataInputStream = null;
	protected DataOutputStream dataOutputStream = null;
	protected boolean connected;
	protected int version = 0x10;
	private int tag;
	private String tagName;

	/**
	 * Constructor for IPPPTCPConnection. Version is set to 0x10 by default.
	 */
	public IPPPTCPConnection()
	{
		// Tag 6 and the name "TCP" identify this connection type on the wire and in log
		// attributes.
		setTag(6);
		setTagName("TCP");
	}

	/**
	 * Append the log attributes that belong to this connection
	 *
	 * @param anAttribute
	 *            on which to append the connection attributes.
	 */
	public void appendLogAttributes(PaneLogAttribute anAttribute)
	{
		anAttribute.append("PROTOCOL", getTagName());
		// Renders as "[host:port]", for example "[example.org:8080]".
		anAttribute.append("PARAMETERS", "[" + getHostAddress() + ':' + getPortNumber() + ']');
	}

	/**
	 * Ask if this connection can use channels
	 * @return true if connection can use channel
	 */
	public boolean isChannel()
	{
		return false;
	}

	/**
	 * Bind this connection to a given socket.
	 *
	 * @param socket
	 *            a socket to bind to.
	 */
	public void bindTo(Object socket) throws IOException
	{
		try
		{
			// An object that is not a Socket fails the cast and comes back as an IOException with
			// the cast error's text. Null passes the cast, and connect then opens its own socket.
			aSocket = (Socket)socket;
		}
		catch (Throwable e)
		{
			throw new IOException(e.toString());
		}
	}

	/**
	 * Connect to the host, unless a socket is already bound, and open the streams.
	 */
	public void connect() throws IOException
	{

		// Rejects a second connect until disconnect has reset the flag.
		if (isConnected())
		{
			throw new IOException(LogHelper.getResource("ALREADY_CONNECTED_2"));
		}

		try
		{
			// Connect to the desired host.
			if (aSocket == null)
			{
				// A socket supplied through bindTo is used as is; only an unbound connection dials
				// hostAddress:portNumber.
				aSocket = new Socket(hostAddress, portNumber);
			}
			// False keeps Nagle's algorithm on, so small writes may be coalesced. The buffered
			// output stream must be flushed to send anything.
			aSocket.setTcpNoDelay(false);
			// The long timeout is cast to int, so values above Integer.MAX_VALUE wrap. A result of
			// 0 means reads never time out. A negative result makes setSoTimeout throw, and the
			// catch below wraps that in an IOException.
			aSocket.setSoTimeout((int) getTimeOut());
			dataInputStream = new DataInputStream(new BufferedInputStream(aSocket.getInputStream()));
			dataOutputStream = new DataOutputStream(new BufferedOutputStream(aSocket.getOutputStream()));

			setConnected(true);
		}
		catch (IOException exception)
		{
			// Rethrows IOExceptions as they are, with the stack trace reset to this point. Every
			// other throwable is wrapped in an IOException that keeps only its text.
			exception.fillInStackTrace();
			throw exception;
		}
		catch (Throwable e)
		{
			throw new IOException(e.toString());
		}
	}

	/**
	 * Disconnect from the host by stopping it.
	 */
	public synchronized void disconnect() throws IOException
	{
		// Input stream, then output stream, then socket, each reference nulled. A repeated
		// disconnect only clears the flag.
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

		if (aSocket != null)
		{
			aSocket.close();
			aSocket = null;
		}
		setConnected(false);
	}

	/**
	 * @return The connection InputStream
	 */
	public DataInputStream getDataInputStream()
	{
		return dataInputStream;
	}

	/**
	 * @return The connection OutputStream
	 */
	public DataOutputStream getDataOutputStream()
	{
		return dataOutputStream;
	}

	/**
	 * @return The HostAddress
	 */
	public String getHostAddress()
	{
		return hostAddress;
	}

	/**
	 * @return the Port Number
	 */
	public int getPortNumber()
	{
		return portNumber;
	}

	/**
	 * @return the Protocol version
	 */
	public int getVersion()
	{
		return version;
	}

	/**
	 *  Ask if the connection is already done
	 */
	public boolean isConnected()
	{
		return connected;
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
		case 0x10:
			hostAddress = aDataInputStream.readUTF();
			portNumber = aDataInputStream.readUnsignedShort();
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

	/**
	 * Set the IP address of the destination host.
	 *
	 * @param hostAddress destination host IP address.
	 */
	public void setHostAddress(String hostAddress)
	{
		this.hostAddress = hostAddress;
	}

	/**
	 * Set the TCP port number of the destination host.
	 *
	 * @param portNumber a TCP port number.
	 */
	public void setPortNumber(int portNumber)
	{
		this.portNumber = portNumber;
	}

	/**
	 * Give a String representation of this IP connection.
	 *
	 * @return a human readable String representation.
	 */
	public String toString()
	{
		PaneLogAttribute buffer = new PaneLogAttribute();
		appendLogAttributes(buffer);
		return buffer.toString();
	}

	/**
	 * Write this IPPP connection object to an DataOutputStream
	 *
	 * @param aDataOutputStream an output stream to fill up with this IPPP
	 *                    packet object.
	 */
	public void writeToStream(DataOutputStream aDataOutputStream) throws IOException
	{
		// The tag byte comes first, ahead of the version that readFromStream expects to read
		// first.
		aDataOutputStream.write(getTag());
		// Check the connection protocol version.
		switch (version)
		{
		case 0x10:
			// Write the version, host address and port number.
			aDataOutputStream.write(version);
			aDataOutputStream.writeUTF(hostAddress);
			aDataOutputStream.writeShort(portNumber);
			break;

		default:
			throw new IOException("Protocol version is not supported:" + version);
		}
	}

	/**
	 *  Get the Tag for this kind of Connection
	 */
	public int getTag()
	{
		return tag;
	}

	/**
	 *  Get the Tag Name for this kind of Connection
	 */
	public String getTagName()
	{
		return tagName;
	}

	/**
	 *  Set the Tag for this kind of Connection
	 */
	public void setTag(int aTag)
	{
		tag = aTag;
	}

	/**
	 *  Set the Tag Name for this kind of Connection
	 */
	public void setTagName(String aTagName)
	{
		tagName = aTagName;
	}
}
