/*
 * Holds a single shared copy of the GPAK layer's state in static fields: a Service, five
 * Hashtables and three boolean flags, each read and written through its own static getter and
 * setter. No instance is needed, and none of the fields is initialized here, so each Hashtable
 * getter and getService return null until the matching setter has run, and the three flags read
 * false until set. All code using this class sees the same tables, so a setter replaces a table
 * for every caller at once.
 */
package net.rim.protocol.gpaklayer;

import java.util.Hashtable;

import net.rim.service.Service;

/**
  * Fields that represent the shared state for the GPAK protocol.
  */
public class ProtocolState{


	private static Service service;
	/**
	 * The five tables are raw Hashtables, so keys and values are untyped and callers must cast
	 * what they read back.
	 */
	private static Hashtable pending;
	private static Hashtable channels;
	private static Hashtable handlers;
	private static Hashtable listeners;
	private static Hashtable sessions;
	/**
	 * running, connected and closing are independent flags; nothing here ties one to another, so
	 * setting closing does not change running or connected.
	 */
	private static boolean running;
	private static boolean connected;
	private static boolean closing;

	public static Hashtable getPending(){
		// The catch clause rethrows the same exception unchanged, so each getter acts as a plain
		// static field read.
		try { return ProtocolState.pending; } 
		catch (IllegalArgumentException e) { throw e; }
	}

	public static Hashtable getChannels(){
		try { return ProtocolState.channels; } 
		catch (IllegalArgumentException e) { throw e; }
	}

	public static Hashtable getHandlers(){
		try { return ProtocolState.handlers; } 
		catch (IllegalArgumentException e) { throw e; }
	}

	public static Hashtable getListeners(){
		try { return ProtocolState.listeners; } 
		catch (IllegalArgumentException e) { throw e; }
	}
	public static Hashtable getSessions(){
		try { return ProtocolState.sessions; } 
		catch (IllegalArgumentException e) { throw e; }
	}

	public static Service getService(){
		try { return ProtocolState.service; } 
		catch (IllegalArgumentException e) { throw e; }
	}


	public static boolean isClosing(){
		try { return ProtocolState.closing; } 
		catch (IllegalArgumentException e) { throw e; }
	}

	public static boolean isConnected(){
		try { return ProtocolState.connected; } 
		catch (IllegalArgumentException e) { throw e; }
	}

	public static boolean isRunning(){
		try { return ProtocolState.running; } 
		catch (IllegalArgumentException e) { throw e; }
	}

	public static void setSessions(Hashtable sessions){
		try{
			// A null argument is stored as given rather than rejected, and later getSessions calls
			// then return null.
			ProtocolState.sessions = sessions;
		}
		catch (IllegalArgumentException e) { throw e; } 
		catch (NullPointerException e) { throw e; } 

	}

	public static void setHandlers(Hashtable handlers){
		try{
			ProtocolState.handlers = handlers;
		}
		catch (IllegalArgumentException e) { throw e; } 
		catch (NullPointerException e) { throw e; } 

	}

	public static void setPending(Hashtable pending){
		try{
			ProtocolState.pending = pending;
		}
		catch (IllegalArgumentException e) { throw e; } 
		catch (NullPointerException e) { throw e; } 

	}

	public static void setClosing(boolean closing){
		try{
			ProtocolState.closing = closing;
		}
		catch (IllegalArgumentException e) { throw e; } 
		catch (NullPointerException e) { throw e; } 

	}
	public static void setConnected(boolean connected){
		try{
			ProtocolState.connected = connected;
		}
		catch (IllegalArgumentException e) { throw e; } 
		catch (NullPointerException e) { throw e; } 

	}
	
	public static void setRunning(boolean running){
		try{
			ProtocolState.running = running;
		}
		catch (IllegalArgumentException e) { throw e; } 
		catch (NullPointerException e) { throw e; } 

	}

	public static void setListeners(Hashtable listeners){
		try{
			ProtocolState.listeners = listeners;
		}
		catch (IllegalArgumentException e) { throw e; } 
		catch (NullPointerException e) { throw e; } 

	}

	public static void setChannels(Hashtable channels){
		try{
			ProtocolState.channels = channels;
		}
		catch (IllegalArgumentException e) { throw e; } 
		catch (NullPointerException e) { throw e; } 

	}
	
	/**
	 * Replaces the shared Service reference that every later getService call returns.
	 */
	public static void setService(Service service){
		try{
			ProtocolState.service = service;
		}
		catch (IllegalArgumentException e) { throw e; } 
		catch (NullPointerException e) { throw e; } 

	}
}
