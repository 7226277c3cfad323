package net.rim.protocol.udplayer;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Hashtable;

import net.rim.service.Service;

/**
* Maintain information about the RIMUdp server state for the 
* Service that opened the RIMUdp connection.
* All state is held in static fields.
*/

public class UdpSessionState
{

	/**
	* The UDP socket bound for receiving UDP packets on the RIMUdp server.
	*/
	private static DatagramSocket socket;

	/**
	* The hashtable maintaing information on the active sessions for the
	* current RIMUdp server.
	*/
	private static Hashtable activeSessions;
	
	/**
	* The hashtable maintaining pending session requests.
	*/
	private static Hashtable pendingRequests;

	/**
	* The IP address bound for receiving packets.
	*/
	private static InetAddress address;

	/**
	* The port bound for receiving packets.
	*/
	private static int port;

	/**
	* Whether or not the RIMUdp server is currently running.
	*/
	private static boolean running;

	/**
	* The time the RIMUdp server was started.
	*/
	private static long startTime;

	/**
	* The last activity on the UDP server socket (i.e. last received or transmitted packet)
	*/
	private static long lastActivity;
	
	/**
	 * The Service that opened up this RIMUdp Session.
	 */
	private static Service service;
	
	/**
	 * Whether this UDP server is still connected or not.
	 */
	private static boolean connected;
	
	/**
	 * Whether or not the RIMUdp has been permanently closed.
	 */
	private static boolean closed = false;
	
	/**
	 * @return The DatagramSocket that is being used by this Service to exchange packets
	 * with a server using the RIMUdp protocol.
	 */
	public static DatagramSocket getSocket()
	{
		// All state is static, so every caller in the class loader shares one socket. This is null
		// until setSocket is called.
		return socket;
	}
	/**
	* Gets the active sessions currently being managed by the RIMUdp server.
	*
	* @return Hashtable containing information on the active sessions.
	*/
	public static Hashtable getActiveSessions()
	{
		// Returns the shared table itself; entries added or removed by a caller change the state
		// every other caller sees.
		return activeSessions;
	}

	/**
	* Gets the pending requests currently being managed by the RIMUdp server.
	*
	* @return Hashtable containing the pending requests.
	*/
	public static Hashtable getPendingRequests()
	{

		// Same shared-table rule as the active sessions; null until setPendingRequests is called.
		return pendingRequests;

	}

	/**
	* Gets the address bound for receiving packets.
	*
	* @return InetAddress containing the IP address.
	*/
	public static InetAddress getAddress() 
	{

		return address;

	}

	/**
	* Gets the port bound for receiving packets.
	*
	* @return Integer containing the port.
	*/
	public static int getPort()
	{

		// Defaults to 0 until setPort is called. No range check is made on set.
		return port;

	}
	
	/**
	 * Gets the Service that this RIMUdp session state is associated with.
	 *
	 * @return Service containing the Service.
	 */
	public static Service getService()
	{
		return service;
	}
	
	/**
	* Gets the status of the RIMUdp server.
	*
	* @return boolean if server is running.
	*/
	public static boolean isRunning() 
	{
		// Running, connected and closed are independent flags; no setter here changes another.
		return running;
	}

	/**
	* Gets the start time of the RIMUdp server.
	*
	* @return long containing the start time in milliseconds.
	*/
	public static long getStartTime()
	{
		// Zero until setStartTime is called.
		return startTime;
	}
	
	public static long getLastActivity()
	{
		// Holds whatever value setLastActivity was last given; zero before the first call.
		return lastActivity;
	}
	
	public static boolean isConnected()
	{
		return connected;
	}
	
	public static boolean isClosed()
	{
		// Starts false and only setClosed changes it.
		return closed;
	}
	
	
	
	public static void setSocket(DatagramSocket socket)
	{
		UdpSessionState.socket = socket;
	}
	
	public static void setActiveSessions(Hashtable activeSessions)
	{
		// Stores the reference as given, replacing any earlier table for all callers.
		UdpSessionState.activeSessions = activeSessions;
	}
	
	public static void setPendingRequests(Hashtable pendingRequests)
	{
		UdpSessionState.pendingRequests = pendingRequests;
	}
	
	public static void setConnected(boolean connected)
	{
	   UdpSessionState.connected = connected;
	}
	
	public static void setClosed(boolean closed)
	{
		// Stores the value as given, including false after an earlier true.
		UdpSessionState.closed = closed;
	}
	
	public static void setRunning(boolean running)
	{
		UdpSessionState.running = running;
	}
	
	public static void setAddress(InetAddress address)
	{
	   UdpSessionState.address = address;
	}
	
	public static void setPort(int port)
	{
		UdpSessionState.port = port;
	}
	
	public static void setService(Service service)
	{
		UdpSessionState.service = service;
	}
	
	public static void setStartTime(long startTime)
	{
		UdpSessionState.startTime = startTime;
	}

	public static void setLastActivity(long lastActivity)
	{
		UdpSessionState.lastActivity = lastActivity;
	}
}
