/*
 * Keeps the UDP layer's state in static fields, so every caller in the same class loader reads and
 * writes one shared copy with no instance to pass around. Each value is set and read through its
 * own setter and getter with no checks, and nothing here orders or synchronizes those calls. Until
 * a setter runs, the object fields are null, port, startTime and interval are 0, and the three
 * flags are false.
 */
package net.rim.protocol.udplayer;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Hashtable;

import net.rim.service.Service;

/**
 * UDP transport module state variables.
 * 
 */
public class ProtocolState {

	/**
	 * Socket used for UDP communications.
	 */
	private static DatagramSocket socket;

	/**
	 * Routes table.
	 */
	private static Hashtable routes;

	/**
	 * Sessions table.
	 */
	private static Hashtable sessions;

	/**
	 * The address.
	 */
	private static InetAddress address;

	/**
	 * The port.
	 */
	private static int port;

	/**
	 * The associated service.
	 */
	private static Service service;

	/**
	 * Start time.
	 */
	private static long startTime;

	/**
	 * Connectivity status.
	 */
	private static boolean connected;

	/**
	 * Ready status.
	 */
	private static boolean ready;

	/**
	 * Running status.
	 */
	private static boolean running;

	/**
	 * The interval.
	 */
	private static long interval;

	/**
	 * Gets the socket object for this protocol instance.
	 * 
	 * @return The socket.
	 */
	public static DatagramSocket getSocket() {
		// Null until setSocket() has been called.
		return socket;
	}

	/**
	 * Gets a reference to the routes hashtable.
	 * 
	 * @return The routes hashtable.
	 */
	public static Hashtable getRoutes() {
		// Returns the shared table itself, so entries added or removed through it are seen by all
		// callers; Hashtable's own methods are synchronized, but the field read here is not.
		return routes;
	}

	/**
	 * Gets a reference to the sessions hashtable.
	 * 
	 * @return The sessions hashtable.
	 */
	public static Hashtable getSessions() {
		// Same sharing as getRoutes(): callers change the one sessions table in place.
		return sessions;
	}

	/**
	 * Gets the address.
	 * 
	 * @return The address
	 */
	public static InetAddress getAddress() {
		return address;
	}

	/**
	 * Gets the port.
	 * 
	 * @return The port.
	 */
	public static int getPort() {
		// 0 until setPort() has been called.
		return port;
	}

	/**
	 * Gets the associated service object.
	 * 
	 * @return The service.
	 */
	public static Service getService() {
		return service;
	}

	/**
	 * Gets start time.
	 * 
	 * @return The start time.
	 */
	public static long getStartTime() {
		return startTime;
	}

	/**
	 * Gets the interval.
	 * 
	 * @return The interval.
	 */
	public static long getInterval() {
		return interval;
	}

	/**
	 * Gets connected status.
	 * 
	 * @return The connected status.
	 */
	public static boolean isConnected() {
		// False until setConnected(true) is called; connected, ready and running are stored
		// separately and none is derived from another.
		return connected;
	}

	/**
	 * Gets ready status.
	 * 
	 * @return The ready status.
	 */
	public static boolean isReady() {
		return ready;
	}

	/**
	 * Gets the running status.
	 * 
	 * @return The running status.
	 */
	public static boolean isRunning() {
		return running;
	}

	/**
	 * Sets the socket.
	 * 
	 * @param socket the socket
	 */
	public static void setSocket(DatagramSocket socket) {
		// Replaces the shared socket for all callers; a socket held here before is simply dropped
		// from this field, not closed.
		ProtocolState.socket = socket;
	}

	/**
	 * Sets the routes hashtable.
	 * 
	 * @param routes the routes hashtable
	 */
	public static void setRoutes(Hashtable routes) {
		// Replaces the table reference; callers that fetched the old table earlier keep using it.
		ProtocolState.routes = routes;
	}

	/**
	 * Sets the sessions hashtable.
	 * 
	 * @param sessions the sessions hashtable
	 */
	public static void setSessions(Hashtable sessions) {
		ProtocolState.sessions = sessions;
	}

	/**
	 * Sets connectivity status.
	 * 
	 * @param connected the connected status
	 */
	public static void setConnected(boolean connected) {
		ProtocolState.connected = connected;
	}

	/**
	 * Sets the ready status.
	 * 
	 * @param ready the ready status
	 */
	public static void setReady(boolean ready) {
		ProtocolState.ready = ready;
	}

	/**
	 * Sets the running flag.
	 * 
	 * @param running the running status
	 */
	public static void setRunning(boolean running) {
		ProtocolState.running = running;
	}

	/**
	 * Sets the address.
	 * 
	 * @param address the address
	 */
	public static void setAddress(InetAddress address) {
		ProtocolState.address = address;
	}

	/**
	 * Sets the port.
	 * 
	 * @param port the port
	 */
	public static void setPort(int port) {
		ProtocolState.port = port;
	}

	/**
	 * Sets the associated service object.
	 * 
	 * @param service the service
	 */
	public static void setService(Service service) {
		// Shared by every user of this class, so setting it again replaces it for all of them.
		ProtocolState.service = service;
	}

	/**
	 * Sets start time.
	 * 
	 * @param startTime the start time
	 */
	public static void setStartTime(long startTime) {
		ProtocolState.startTime = startTime;
	}

	/**
	 * Sets the interval.
	 * 
	 * @param interval the interval
	 */
	public static void setInterval(long interval) {
		// Stored as given; no range check, so zero or negative values are kept.
		ProtocolState.interval = interval;
	}
}
