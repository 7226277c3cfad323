package net.rim.protocol.im.connection;

import java.io.IOException;

import net.rim.protocol.im.IMSharedData;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * The factory builds subclasses with newInstance, so each one needs a public no-argument
 * constructor. Host and port are set only after it runs.
 */
public abstract class ProtocolConnection {

	/**
	 * Timeout for establishing the connection
	 */
	private long timeOut = 0;

	/**
	 * Connection type constants
	 */
	public static final String TCPCHANNEL = "tcpchannel"; // TCP channel
															// connection

	public static final String TCP = "tcp"; // TCP connection

	/**
	 * Returns the type of connection for this connection. This value is
	 * generally one of above constants, e.g. TCPCHANNEL, TCP, etc.
	 * 
	 * @return The type of connection for this connection.
	 */
	abstract public String getType();

	/**
	 * The address string to which we connect. May be a numeric IP address or a
	 * host name.
	 */
	protected String hostAddress;

	/**
	 * The port number to be used on the host
	 */
	protected int portNumber;

	/**
	 * Returns true if this connection is channel based, false otherwise.
	 */
	abstract public boolean isChannel();

	protected final String Message_Protocol_Version_Not_Supported = "Protocol version is not supported:";

	/**
	 * These starting values are always replaced in the constructor by the values in IMSharedData.
	 */
	private long loopTimeout = 100L;
	private long loopAttempts = 30L;

	/**
	 * Takes the IMSharedData values at construction time. Later changes there do not reach
	 * connections that already exist; use the setters instead.
	 */
	public ProtocolConnection() {
		loopTimeout = IMSharedData.loopTimeout;
		loopAttempts = IMSharedData.loopAttempts;
	}

	public long getLoopAttempts() {
		return loopAttempts;
	}

	public void setLoopAttempts(long loopAttempts) {
		this.loopAttempts = loopAttempts;
	}

	public long getLoopTimeout() {
		return loopTimeout;
	}

	public void setLoopTimeout(long loopTimeout) {
		this.loopTimeout = loopTimeout;
	}

	/**
	 * Appends this connection's log attributes to the given attribute.
	 */
	abstract public void appendLogAttributes(PaneLogAttribute attribute);

	/**
	 * @return the timeOut
	 */
	public long getTimeOut() {
		return timeOut;
	}

	/**
	 * @param timeOut
	 *            the timeOut to set
	 */
	public void setTimeOut(long timeOut) {
		this.timeOut = timeOut;
	}

	/**
	 * @return the address string to which we connect.
	 */
	public String getHostAddress() {
		return hostAddress;
	}

	/**
	 * @return the port number to which we connect.
	 */
	public int getPortNumber() {
		return portNumber;
	}

	/**
	 * @param hostAddress
	 *            The address string to which we should connect.
	 */
	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}

	/**
	 * @param portNumber
	 *            The port number to connect to.
	 */
	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}

	/**
	 * Binds the connection to the given data source.
	 * 
	 * @param dataSource
	 *            The data source to bind the connection to.
	 */
	public abstract void bindTo(Object dataSource) throws IOException;

	public abstract void connect() throws IOException;

	public abstract void disconnect() throws IOException;

}
