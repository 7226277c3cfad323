package net.rim.protocol.iplayer.packet.protocolconnection;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.shared.service.log.LogService;

/**
 * Maps wire tags to ProtocolConnection classes. Each registered class is instantiated once at
 * class load to learn its tag. That tag indexes tagsPool, whose entry is the Integer key into the
 * class and name maps.
 */
public class ProtocolConnectionFactory
{

	private static HashMap protocolConnectionClasses;

	private static HashMap protocolConnectionNames;

	/**
	 * Indexed by tag. Registered slots hold the tag boxed as an Integer and the gaps hold null.
	 * Asking for an index past its end throws rather than returning null.
	 */
	private static ArrayList tagsPool;

	static
	{
		loadProtocolConnectionClasses();
	}

	/**
	 * Create a protocol connection object from the supplied byte array.
	 * @param protocolConnection The byte array to create the protocol connection object from
	 * @return The created protocol connection object
	 * @exception IOException
	 */
	public static ProtocolConnection create(byte[] protocolConnection) throws IOException
	{
		/*parse the packet byte stream*/
		ByteArrayInputStream tmp = new ByteArrayInputStream(protocolConnection);
		return create(new DataInputStream(tmp));
	}

	/**
	 * Create a the protocol connection object with the specified tag
	 * @param tag The tag of the protocol connection object to be created
	 * @return The created protocol connection object
	 * @exception IOException
	 */
	public static ProtocolConnection create(int tag) throws IOException
	{
		// Builds a one-byte stream holding only the tag, keeping just the low 8 bits of it.
		// Nothing follows the tag for readFromStream to read.
		byte[] protocolConnection = new byte[1];
		protocolConnection[0] = (byte) (tag);

		return create(protocolConnection);
	}

	/**
	 * Create a protocol connection object from the supplied host address and port number 
	 * @param host The host address
	 * @param port The port number
	 * @return The created protocol connection object
	 */
	public static ProtocolConnection createTCPChannel(String host, int port)
	{
		ProtocolConnection tmp = (new IPPPTCPChannel());
		tmp.setHostAddress(host);
		tmp.setPortNumber(port);
		return tmp;
	}

	/**
	 * Creates a protocol connection object from the input data stream specified
	 * @param dataInputStream The dataInputStream
	 * @return ProtocolConnection The created protocol connection object
	 * @exception IOException
	 */
	public static ProtocolConnection create(DataInputStream dataInputStream) throws IOException
	{
		// EOF and other IOExceptions pass through unchanged. Anything else, such as a failed
		// instantiation or an index outside tagsPool, is wrapped as an IOException.
		try
		{
			/*Read the tag and get a new protocol connection object of this tag*/
			int tag = dataInputStream.readByte();

			ProtocolConnection protocolConnection = null;
			// readByte is signed, so a wire byte of 0x80 or above gives a negative index. Any
			// index outside tagsPool throws and reaches the Throwable handler. A gap slot gives a
			// null key, which maps to no class and reaches the explicit check.
			Class protocolConnectionClass = (Class) protocolConnectionClasses.get(tagsPool.get(tag));

			if (protocolConnectionClass == null)
			{
				throw new IOException(LogHelper.getResource("PROTOCOLTAG") + " <" + tag + "> " + LogHelper.getResource("NOT_ELEMENT_CLASS") + " ");
			}
			else
			{
				protocolConnection = (ProtocolConnection) protocolConnectionClass.newInstance();
				protocolConnection.readFromStream(dataInputStream);
			}
			return protocolConnection;
		}
		catch (EOFException e)
		{
			throw (e);
		}
		catch (IOException e)
		{
			throw (e);
		}
		catch (Throwable e)
		{
			throw new IOException(e.toString());
		}
	}

	/**
	 * Create a default protocol connection from the specified protocol connection.
	 * @param protocolConnection The protocol connection to be used as a reference
	 * @return The default created protocol connection
	 * @exception IOException
	 */
	public static ProtocolConnection createDefault(ProtocolConnection protocolConnection) throws IOException
	{
		//channel and TCP tags fall back to a plain TCP connection, UDP stays UDP
		ProtocolConnection defaultProtocol = null;
		if (protocolConnection.getTag() == 7 || protocolConnection.getTag() == 6)
			defaultProtocol = new IPPPTCPConnection();
		else if (protocolConnection.getTag() == 17)
			defaultProtocol = new IPPPUDPConnection();
		else
		{
			throw new IOException(LogHelper.getResource("PROTOCOLTAG") + " <" + protocolConnection.getTag() + "> " + LogHelper.getResource("NOT_ELEMENT_CLASS") + " ");
		}
		// Only the host address and port are copied from the reference connection.
		if (defaultProtocol != null)
		{
			defaultProtocol.setHostAddress(protocolConnection.getHostAddress());
			defaultProtocol.setPortNumber(protocolConnection.getPortNumber());
		}
		return defaultProtocol;
	}

	/**
	 * Create a particular protocol connection object from the specified protocol connection
	 * and specified a tag
	 * @param protocolConnection The protocol connection to be used as a reference
	 * @param tag The specified tag to create the protocol connection object
	 * @exception IOException
	 */
	public static ProtocolConnection create(ProtocolConnection protocolConnection, int tag) throws IOException
	{

		// A null reference is reported with the same unknown-tag message as an unsupported tag.
		if (protocolConnection == null)
		{
			throw new IOException(LogHelper.getResource("PROTOCOLTAG") + " <" + tag + "> " + LogHelper.getResource("NOT_ELEMENT_CLASS") + " ");
		}

		ProtocolConnection actualProtocol = null;
		// Tag 7 yields a channel, 6 a TCP connection and 17 UDP. Each keeps only the reference's
		// host and port.
		switch (tag)
		{
			case (7):
				actualProtocol = new IPPPTCPChannel();
				break;
			case (6):
				actualProtocol = new IPPPTCPConnection();
				break;
			case (17):
				actualProtocol = new IPPPUDPConnection();
				break;
			default:
				throw new IOException(LogHelper.getResource("PROTOCOLTAG") + " <" + tag + "> " + LogHelper.getResource("NOT_ELEMENT_CLASS") + " ");
		}
		if (actualProtocol != null)
		{
			actualProtocol.setHostAddress(protocolConnection.getHostAddress());
			actualProtocol.setPortNumber(protocolConnection.getPortNumber());
		}
		return actualProtocol;
	}

	/** Loads a protocol connection. Loaded protocol connections will be used to create new protocol connections
	 * depending on the tag of the created protocol connection object.
	 * @param protocolConnectionClass The protocol connection class to load later to create an object
	 */
	private static void loadProtocolConnectionClass(Class protocolConnectionClass)
	{
		try
		{
			ProtocolConnection protocolConnection = (ProtocolConnection) protocolConnectionClass.newInstance();
			// The pool needs at least tag + 1 slots before set() can be used at index tag. For
			// example, tag 17 on an empty pool appends 18 nulls, then slot 17 receives Integer 17.
			int insertInx = protocolConnection.getTag() + 1;
			int previousSize = tagsPool.size();
			if (previousSize < insertInx)
			{
				int addedNullsSize = insertInx - previousSize;
				tagsPool.ensureCapacity(insertInx);
				for (int i = 0; i < addedNullsSize; i++)
				{
					tagsPool.add(null);
				}
			}
			insertInx = insertInx - 1;
			Integer inx = new Integer(insertInx);
			tagsPool.set(insertInx, inx);
			protocolConnectionClasses.put(inx, protocolConnectionClass);
			protocolConnectionNames.put(inx, protocolConnection.getTagName());
		}
		catch (Throwable e)
		{
			// A class that cannot be instantiated is logged and left unregistered, so its tag
			// later fails lookup in create.
			LogHelper.logStackTraceOfThrowable(LogService.LEVEL_ERROR, e);
		}
	}

	/**
	 * Loads the set of protocol connection supported by this factory
	 */
	private static void loadProtocolConnectionClasses()
	{
		try
		{
			// The maps and pool must exist before any class is loaded. A later class with the same
			// tag replaces the earlier one.
			protocolConnectionClasses = new HashMap();
			protocolConnectionNames = new HashMap();
			tagsPool = new ArrayList();
			loadProtocolConnectionClass((new IPPPTCPConnection()).getClass());
			loadProtocolConnectionClass((new IPPPUDPConnection()).getClass());
			loadProtocolConnectionClass((new IPPPTCPChannel()).getClass());
		}
		catch (Throwable e)
		{
			LogHelper.logStackTraceOfThrowable(LogService.LEVEL_ERROR, e);
		}
	}
}
