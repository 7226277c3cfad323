package net.rim.protocol.iplayer.packet.protocolconnection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.channels.SocketChannel;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.utility.streaming.VectorPipedInputStream;
import net.rim.utility.streaming.VectorPipedOutputStream;
import net.rim.shared.service.log.LogService;

/**
 * A IPPPUDPConnection represents a connection to a populated network
 */
public class IPPPUDPConnection implements ProtocolConnection, Runnable
{

	/**
	 * After connect the pipes are cross-connected: run forwards what arrives on
	 * fromPagerInputStream as datagrams, and writes received datagrams into fromPagerOutputStream.
	 */
	private VectorPipedInputStream toPagerInputStream;
	private VectorPipedInputStream fromPagerInputStream;
	private VectorPipedOutputStream toPagerOutputStream;
	private VectorPipedOutputStream fromPagerOutputStream;
	private DatagramSocket aDatagramSocket;
	private String hostAddress;
	private int portNumber;
	private boolean connected;
	private InetAddress inetAddress;
	protected int version = 0x10;
	private long timeOut = 0;			// Timeout
	private int tag;
	private String tagName;
	private DataOutputStream dataOutputStream;
	private DataInputStream dataInputStream;

	
	/**
	 * Constructor for IPPPUDPConnection. Version is set to 0x10 by default.
	 */
	public IPPPUDPConnection()
	{
		// Tag 17 and the name "UDP" identify this connection type on the wire and in log
		// attributes.
		setTag(17);
		setTagName("UDP");
	}

	/**
	 * Create a new IP connection to a given socket.
	 * 
	 * @param aDatagramSocket
	 *            a socket to bind this connection to.
	 */
	public IPPPUDPConnection(DatagramSocket aDatagramSocket)
	{
		this();
		this.aDatagramSocket = aDatagramSocket;
		// A connection built around an existing socket counts as connected at once, so connect
		// will reject it.
		setConnected(true);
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
	 * Append the log attributes that belong to this connection
	 * 
	 * @param anAttribute
	 *            on which to append the connection attributes.
	 */
	public void appendLogAttributes(PaneLogAttribute anAttribute)
	{
		anAttribute.append("PROTOCOL", getTagName());
		anAttribute.append("PARAMETERS", "[" + getHostAddress() + ':' + getPortNumber() + ']');
	}

	/**
	 * Bind this connection to a given datagram socket.
	 * 
	 * @param socket
	 *            a socket to bind to.
	 */
	public void bindTo(Object socket) throws IOException
	{
		try
		{
			// A non-DatagramSocket argument comes back as an IOException. Unlike the TCP
			// connection, connect always creates its own DatagramSocket and replaces the one bound
			// here.
			aDatagramSocket = (DatagramSocket)socket;
		}
		catch (Throwable e)
		{
			throw new IOException(e.toString());
		}
	}

	/**
	 * Not Implemented
	 */
	public SocketChannel connectUsingChannel() throws IOException
	{
		throw new IOException("NOT Implemented");
	}

	/**
	 * Resolve the host, open the datagram socket and connect the pager pipes
	 */
	public void connect() throws IOException
	{

		try
		{
			// This IOException is thrown inside the try, so the catch below rewraps it. Its
			// message becomes the original's toString.
			if (isConnected())
			{
				throw new IOException(LogHelper.getResource("ALREADY_CONNECTED_2"));
			}
			// Connect to the desired host.
			inetAddress = InetAddress.getByName(hostAddress);
			aDatagramSocket = new DatagramSocket();
			// Each receive in run waits at most 50 ms.
			aDatagramSocket.setSoTimeout(50);
			toPagerInputStream = new VectorPipedInputStream("");
			toPagerOutputStream = new VectorPipedOutputStream("");

			fromPagerOutputStream = new VectorPipedOutputStream("");
			fromPagerInputStream = new VectorPipedInputStream("");

			// Pairs each end with its opposite: bytes run writes to fromPagerOutputStream are read
			// from toPagerInputStream, and bytes written to toPagerOutputStream reach
			// fromPagerInputStream.
			fromPagerOutputStream.connect(toPagerInputStream);
			fromPagerInputStream.connect(toPagerOutputStream);

			// Reads from the outgoing pipe wait at most 50 ms.
			fromPagerInputStream.setTimeOut(50L);
			dataInputStream = new DataInputStream(toPagerInputStream);
			dataOutputStream = new DataOutputStream(toPagerOutputStream);
			setConnected(true);
		}
		catch (Throwable e)
		{
			// Every failure, including an already-connected state, reaches the caller as an
			// IOException.
			throw new IOException(e.toString());
		}
	}

	/**
	 * Disconnect from the host by stopping it.
	 */
	public synchronized void disconnect() throws IOException
	{
		// Does nothing once the socket is null, for example after a previous disconnect or after
		// run has finished and cleared it.
		if (aDatagramSocket != null)
		{
			aDatagramSocket.close();
			aDatagramSocket = null;
			fromPagerOutputStream.close();
			fromPagerOutputStream = null;
			setConnected(false);
		}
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
		version = aDataInputStream.readByte();

		// Check the connection protocol version.
		switch (version)
		{
		// version came from readByte, which is signed. Bytes 0x80 and above are negative here and
		// fall to the default like any other unsupported value.
		case 0x10:
			hostAddress = aDataInputStream.readUTF();
			portNumber = aDataInputStream.readUnsignedShort();
			break;
		default:
			throw new IOException("Protocol version is not supported:" + version);
		}
	}

	/**
	 * Pumps data between the pipes and the datagram socket until this thread is interrupted. Every
	 * handler below except the receive timeout sets the interrupt, so any other exception ends the
	 * loop, and the socket and the receive pipe are then closed.
	 */
	public void run()
	{
		byte[] thisByte = null;
		// Separate packets are used for sending and receiving
		DatagramPacket packet = null;
		byte[] receiveBuffer = new byte[65535];
		DatagramPacket receivePacket = new DatagramPacket(receiveBuffer, receiveBuffer.length);
		while (!Thread.currentThread().isInterrupted())
		{
			try
			{
				// Send Packet
				int bytesAvailable = fromPagerInputStream.available();
				// All available bytes are read in one call and sent as one datagram. For example,
				// 300 pending bytes go out as a single 300-byte packet.
				if (bytesAvailable != 0)
				{
					thisByte = new byte[bytesAvailable];
					fromPagerInputStream.read(thisByte);
					// This packet is used only for sending.
					packet = new DatagramPacket(thisByte, thisByte.length, inetAddress, portNumber);
					aDatagramSocket.send(packet);

				}
			}
			catch (InterruptedIOException e)
			{
				// An interrupted read or end of the outgoing pipe stops the pump. continue skips
				// the receive step, so the while test ends the loop.
				Thread.currentThread().interrupt();
				continue;
			}
			catch (EOFException e)
			{
				Thread.currentThread().interrupt();
				continue;
			}
			catch (Throwable throwable)
			{
				LogHelper.logStackTraceOfThrowable(LogService.LEVEL_ERROR, throwable);
				if (!Thread.currentThread().isInterrupted())
				{
					Thread.currentThread().interrupt();
				}
				continue;
			}

			try
			{
				// Receive Packet
				receivePacket.setLength(receiveBuffer.length);
				aDatagramSocket.receive(receivePacket);
				int anInt = receivePacket.getLength();
				if (anInt != 0)
				{
					// Only the received length is forwarded, not the whole buffer. flush hands the
					// bytes to the reader of toPagerInputStream.
					fromPagerOutputStream.write(receivePacket.getData(), 0, anInt);
					fromPagerOutputStream.flush();
				}
			}
			catch (SocketTimeoutException e)
			{
				// No datagram arrived within the receive timeout; keep pumping.
			}
			catch (InterruptedIOException e)
			{
				if (!Thread.currentThread().isInterrupted())
				{
					Thread.currentThread().interrupt();
				}
			}
			catch (Throwable aThrowable)
			{
				LogHelper.logStackTraceOfThrowable(LogService.LEVEL_ERROR, aThrowable);
				if (!Thread.currentThread().isInterrupted())
				{
					Thread.currentThread().interrupt();
				}
			}
		}
		// A failure during cleanup is only logged. After this, disconnect finds no socket and does
		// nothing.
		setConnected(false);
		try
		{
			aDatagramSocket.close();
			fromPagerOutputStream.close();
			aDatagramSocket = null;
			fromPagerOutputStream = null;
		}
		catch (Throwable aThrowable)
		{
			LogHelper.logStackTraceOfThrowable(LogService.LEVEL_ERROR, aThrowable);
		}
	}

	/**
	 *  Set the connection true or false
	 */
	private void setConnected(boolean aBoolean)
	{
		connected = aBoolean;
	}

	/**
	 * Set the IP address of the destination host.
	 *
	 * @param aHostAddress destination host IP address.
	 */
	public void setHostAddress(String aHostAddress)
	{
		hostAddress = aHostAddress;
	}

	/**
	 * Set the UDP port number of the destination host.
	 *
	 * @param aPortNumber a UDP port number.
	 */
	public void setPortNumber(int aPortNumber)
	{
		portNumber = aPortNumber;
	}

	/**
	 * Write this IPPP connection object to an DataOutputStream
	 *
	 * @param aDataOutputStream an output stream to fill up with this IPPP
	 *                    packet object.
	 */
	public void writeToStream(DataOutputStream aDataOutputStream) throws IOException
	{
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

	/**
	 * Get the timeout 
	 *
	 * @return the time out in ms
	 */
	public long getTimeOut()
	{
		return timeOut;
	}

	/**
	 * Set the timeout
	 *
	 * @param aTimeOut time out in ms
	 */
	public void setTimeOut(long aTimeOut)
	{
		timeOut = aTimeOut;
	}

	/**
	 * Get the number of memory loop see modes and the
	 * specific connections methods
	 *
	 * @return the number of loop
	 */
	public long getLoopAttempts()
	{
		// Not Supported
		return 0;
	}

	/**
	 * Set the number of memory loop see modes and the
	 * specific connections methods
	 *
	 * @param aLoop - the loop value
	 */
	public void setLoopAttempts(long aLoop)
	{
		// Not Supported
	}


	/**
	 * Get the timeout of a memory loop
	 *
	 * @return the loop in ms
	 */
	public long getLoopTimeout()
	{

		// Not Supported
		return 0;
	}

	/**
	 * Set the timeout of a memory loop
	 */
	public void setLoopTimeout(long aLoopTimeout)
	{
		// not supported
	}

	/**
	 * Get the connection type
	 */
	public String getType()
	{
		return "UDP";
	}
}
