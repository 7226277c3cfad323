/*
 * Keeps one global set of UDP player settings and runtime objects in static fields. Any code in
 * the process can read or replace them through the getters and setters, with no instance involved.
 * Until a setter runs, the references are null, the port and times are 0, and the flags are false.
 * The getters return the live objects, so callers share the same socket and tables. A setter swaps
 * the reference, but code already holding the old table keeps using it.
 */
package net.rim.protocol.udplayer;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Hashtable;

import net.rim.service.Service;

/**
 * None of the accessors synchronize, so a value written by one thread may not be visible at once
 * to another. Hashtable's own methods are synchronized, but replacing the table reference is not.
 */
public class UdpPlayerState {
/** The client table. */
    private static Hashtable clientTable;
    
/** The session table. */
    private static Hashtable sessionTable;
    
/** The socket. */
    private static DatagramSocket socket;
    
/** The address. */
    private static InetAddress address;
    
/** The port. */
    private static int port;
    
/** The ready. */
    private static boolean ready;
    
/** The last time. */
    private static long lastTime;
    
/** The enabled. */
    private static boolean enabled;
    
/** The running. */
    private static boolean running;
    
/** The timeout. */
    private static long timeout;
    
/** The service. */
    private static Service service;
    
    /**
     * Gets the socket.
     *
     * @return the socket
     */
    public static DatagramSocket getSocket() {
	return socket;
    }
    
    /**
     * Gets the session table.
     *
     * @return the session table
     */
    public static Hashtable getSessionTable() {
	// This is the shared table itself, not a copy, so changes made through it are seen by every
	// caller.
	return sessionTable;
    }
    
    /**
     * Gets the client table.
     *
     * @return the client table
     */
    public static Hashtable getClientTable() {
	return clientTable;
    }
    
    /**
     * Gets the address.
     *
     * @return the address
     */
    public static InetAddress getAddress() {
	return address;
    }
    
    /**
     * Gets the port.
     *
     * @return the port
     */
    public static int getPort() {
	// Returns 0 until setPort has been called.
	return port;
    }
    
    /**
     * Gets the service.
     *
     * @return the service
     */
    public static Service getService() {
	return service;
    }
    
    /**
     * Gets the last time.
     *
     * @return the last time
     */
    public static long getLastTime() {
	// The value's unit is whatever the setLastTime caller used; nothing here converts or checks
	// it.
	return lastTime;
    }
    
    /**
     * Gets the timeout.
     *
     * @return the timeout
     */
    public static long getTimeout() {
	return timeout;
    }
    
    /**
     * Checks if is enabled.
     *
     * @return true, if is enabled
     */
    public static boolean isEnabled() {
	return enabled;
    }
    
    /**
     * Checks if is running.
     *
     * @return true, if is running
     */
    public static boolean isRunning() {
	return running;
    }
    
    /**
     * Checks if is ready.
     *
     * @return true, if is ready
     */
    public static boolean isReady() {
	return ready;
    }
    
    /**
     * Sets the socket.
     *
     * @param aSocket the new socket
     */
    public static void setSocket(DatagramSocket aSocket) {
	// Only replaces the reference; the previous socket is not closed here.
	socket = aSocket;
    }
    
    /**
     * Sets the session table.
     *
     * @param aSessionTable the new session table
     */
    public static void setSessionTable(Hashtable aSessionTable) {
	// Callers that fetched the old table earlier keep working on it after this swap.
	sessionTable = aSessionTable;
    }
    
    /**
     * Sets the client table.
     *
     * @param aClientTable the new client table
     */
    public static void setClientTable(Hashtable aClientTable) {
	clientTable = aClientTable;
    }
    
    /**
     * Sets the enabled.
     *
     * @param aEnabled the new enabled
     */
    public static void setEnabled(boolean aEnabled) {
	enabled = aEnabled;
    }
    
    /**
     * Sets the running.
     *
     * @param aRunning the new running
     */
    public static void setRunning(boolean aRunning) {
	running = aRunning;
    }
    
    /**
     * Sets the ready.
     *
     * @param aReady the new ready
     */
    public static void setReady(boolean aReady) {
	// Each of the three flags is stored independently; setting one does not change the other two.
	ready = aReady;
    }
    
    /**
     * Sets the address.
     *
     * @param aAddress the new address
     */
    public static void setAddress(InetAddress aAddress) {
	address = aAddress;
    }
    
    /**
     * Sets the port.
     *
     * @param aPort the new port
     */
    public static void setPort(int aPort) {
	port = aPort;
    }
    
    /**
     * Sets the service.
     *
     * @param aService the new service
     */
    public static void setService(Service aService) {
	service = aService;
    }
    
    /**
     * Sets the last time.
     *
     * @param aLastTime the new last time
     */
    public static void setLastTime(long aLastTime) {
	// The value is taken unchecked, including negative numbers.
	lastTime = aLastTime;
    }
    
    /**
     * Sets the timeout.
     *
     * @param aTimeout the new timeout
     */
    public static void setTimeout(long aTimeout) {
	// The value is taken unchecked; 0 is also the value before any call.
	timeout = aTimeout;
    }
}
