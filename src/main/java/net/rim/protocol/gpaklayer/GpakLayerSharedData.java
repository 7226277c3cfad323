/*
 * Holds layer-wide state in static fields: a Service, five Hashtables and three flags. The
 * Hashtables cover service pipes and listening threads for higher and lower layers, plus a
 * dispatcher identifier mapping. The flags are logging, load testing and stopping. Nothing is
 * initialised here, so each getter returns null or false until its setter has run. Getters hand
 * back the shared table itself, so any change a caller makes is seen by every other caller.
 */
package net.rim.protocol.gpaklayer;

import java.util.Hashtable;

import net.rim.service.Service;

public class GpakLayerSharedData {

	private static Service service;

	/**
	 * Hashtable synchronizes each single call, but a lookup followed by a put spans two calls and
	 * is not atomic as a pair.
	 */
	private static Hashtable higherLayersServicePipesList;

	private static Hashtable lowerLayersServicePipesList;

	private static Hashtable higherLayersListeningThreadsList;

	private static Hashtable lowerLayersListeningThreadsList;

	/**
	 * Raw Hashtable, so key and value types come only from what callers put into it.
	 */
	private static Hashtable dispatcherStringIdentifierMapping;

	private static boolean loggingOn;

	private static boolean loadTestingOn;

	private static boolean layerStopping;

	public static Hashtable getDispatcherStringIdentifierMapping() {
		return dispatcherStringIdentifierMapping;
	}

	public static Hashtable getHigherLayersListeningThreadsList() {
		return higherLayersListeningThreadsList;
	}

	public static Hashtable getHigherLayersServicePipesList() {
		return higherLayersServicePipesList;
	}

	public static Hashtable getLowerLayersListeningThreadsList() {
		return lowerLayersListeningThreadsList;
	}

	public static Hashtable getLowerLayersServicePipesList() {
		return lowerLayersServicePipesList;
	}

	public static Service getService() {
		return service;
	}

	public static boolean isLayerStopping() {
		return layerStopping;
	}

	public static boolean isLoadTestingOn() {
		return loadTestingOn;
	}

	public static boolean isLoggingOn() {
		return loggingOn;
	}

	public static void setDispatcherStringIdentifierMapping(
			Hashtable dispatcherStringIdentifierMapping) {
		// Replaces the shared reference with the table passed in; earlier holders of the old table
		// keep seeing the old one.
		GpakLayerSharedData.dispatcherStringIdentifierMapping = dispatcherStringIdentifierMapping;
	}

	public static void setHigherLayersListeningThreadsList(
			Hashtable higherLayersListeningThreadsList) {
		GpakLayerSharedData.higherLayersListeningThreadsList = higherLayersListeningThreadsList;
	}

	public static void setHigherLayersServicePipesList(
			Hashtable higherLayersServicePipesList) {
		GpakLayerSharedData.higherLayersServicePipesList = higherLayersServicePipesList;
	}

	public static void setLayerStopping(boolean layerStopping) {
		GpakLayerSharedData.layerStopping = layerStopping;
	}

	public static void setLoadTestingOn(boolean loadTestingOn) {
		GpakLayerSharedData.loadTestingOn = loadTestingOn;
	}

	public static void setLoggingOn(boolean loggingOn) {
		GpakLayerSharedData.loggingOn = loggingOn;
	}

	public static void setLowerLayersListeningThreadsList(
			Hashtable lowerLayersListeningThreadsList) {
		GpakLayerSharedData.lowerLayersListeningThreadsList = lowerLayersListeningThreadsList;
	}

	public static void setLowerLayersServicePipesList(
			Hashtable lowerLayersServicePipesList) {
		GpakLayerSharedData.lowerLayersServicePipesList = lowerLayersServicePipesList;
	}

	public static void setService(Service service) {
		GpakLayerSharedData.service = service;
	}
}
