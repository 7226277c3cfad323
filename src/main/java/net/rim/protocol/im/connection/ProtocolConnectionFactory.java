package net.rim.protocol.im.connection;

import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

import torbeto.mirrim.database.LogKeyDecoder;

/**
 * Simple factory class for creating ProtocolConnection's.
 * 
 * 
 */
public class ProtocolConnectionFactory {

	/**
	 * Maps a connection type string to its class. It is filled on the first createConnection call
	 * and never rebuilt after that.
	 */
	private static Hashtable protocolClasses;

	/**
	 * Creates a ProtocolConnection of the given type (from the list in
	 * ProtocolConnection), with the device address and port number specified.
	 * The connection will be initialized and ready to connect to the server,
	 * but the connection is not opened until 'connect' is called.
	 * 
	 * @param type
	 *            The type of connection requested.
	 * @param hostAddress
	 *            The address of the remote host, or null if no address.
	 * @param portNumber
	 *            The port number on the remote host, or 0 if no port number
	 *            needed.
	 * @return A ProtocolConnection implementation for the desired connection
	 *         type.
	 * @throws IOException
	 *             if the type does not correspond to a implementing class
	 *             within this factory
	 */
	public static ProtocolConnection createConnection(String type, String hostAddress, int portNumber)
			throws IOException {
		ProtocolConnection retVal = null;
		// instantiate the list of possible emulations
		if (protocolClasses == null) {
			// If registration throws partway through, the partly filled table is kept, and types
			// that are missing from it fail below.
			registerProtocols();
		}

		try {
			// A null type makes Hashtable.get throw, which reaches the caller as an IOException.
			Class clazz = (Class) protocolClasses.get(type);

			if (clazz == null) {
				throw new IOException(LogKeyDecoder.decode("PROTOCOLTAG") + " <" + type + "> "
						+ LogKeyDecoder.decode("NOT_ELEMENT_CLASS") + " ");
			}

			// Every call returns a new instance; the host and port are applied after construction.
			retVal = (ProtocolConnection) clazz.newInstance();
			retVal.setHostAddress(hostAddress);
			retVal.setPortNumber(portNumber);
		} catch (EOFException es) {
			throw es;
		} catch (IOException ioe) {
			throw ioe;
		} catch (Throwable e) {
			throw new IOException(e.toString());
		}

		return retVal;
	}

	/**
	 * Register all of the implemented protocols into an internal 'catalog'.
	 */
	private static void registerProtocols() {
		try {
			protocolClasses = new Hashtable();
			// Instances are created only to get their classes, so any side effects of their
			// constructors run here.
			protocolClasses.put(ProtocolConnection.TCP, (new TcpConnection()).getClass());
			protocolClasses.put(ProtocolConnection.TCPCHANNEL, (new TcpChannelConnection()).getClass());
		} catch (Throwable t) {
			LogKeyDecoder.report(1, t);
		}
	}

}
