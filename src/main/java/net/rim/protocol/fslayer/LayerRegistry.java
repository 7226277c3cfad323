/*
 * Static holder shared between FsLayer and its threads. FsLayer sets the service when constructed,
 * sets the pipes, sender threads and logging flag in initialize, and sets the stopping flag in
 * start and stop, while the threads read these values. Getters return null or false until the
 * matching setter runs.
 */
package net.rim.protocol.fslayer;

import java.util.Hashtable;

import net.rim.service.Service;

public class LayerRegistry {
	
	private static Service service;
	
	private static Hashtable pipes;
		
	private static Hashtable senderThreads;
			
	private static boolean loggingEnabled;
	
	/**
	 * Polled by the sender and receiver loops as their exit condition.
	 */
	private static boolean layerStopping;
	
	public static Hashtable getSenderThreads() {
		return senderThreads;
	}
	
	public static Hashtable getPipes() {
		return pipes;
	}
	
	public static Service getService() {
		return service;
	}
	
	public static boolean isLayerStopping() {
		return layerStopping;
	}

	public static boolean isLoggingEnabled() {
		return loggingEnabled;
	}
	
	public static void setSenderThreads(Hashtable hash) {
		senderThreads = hash;
	}
	
	public static void setPipes(Hashtable hash) {
		pipes = hash;
	}
	
	public static void setLayerStopping(boolean b) {
		layerStopping = b;
	}
	
	public static void setLoggingEnabled(boolean b) {
		loggingEnabled = b;
	}

	public static void setService(Service service) {
		LayerRegistry.service = service;
	}
}
