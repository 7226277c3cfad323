package net.rim.protocol.fslayer;

import java.util.Hashtable;

import net.rim.service.Service;

/**
 * Static state for the whole file system layer. Fields stay null or false until a setter runs.
 */
public class FsLayerSharedData {
	private static Service service = null;

	//Listing the HigherLayerServicePipes, listing all worker thread that are listening.
	private static Hashtable higherLayersServicePipesList = null;
	private static Hashtable higherLayersListeningThreadsList = null;

	private static boolean layerStopping = false;
	private static boolean loggingOn = false;

	/**
	 * @return the higherLayersListeningThreadsList
	 */
	public static Hashtable getHigherLayersListeningThreadsList() {
		return higherLayersListeningThreadsList;
	}

	/**
	 * @return the higherLayersServicePipesList
	 */
	public static Hashtable getHigherLayersServicePipesList() {
		return higherLayersServicePipesList;
	}

	public static Service getService() {
		return service;
	}

	/**
	 * @return the layerStopping
	 */
	public static boolean isLayerStopping() {
		return layerStopping;
	}

	/**
	 * @return the loggingOn
	 */
	public static boolean isLoggingOn() {
		return loggingOn;
	}

	/**
	 * @param higherLayersListeningThreadsList the higherLayersListeningThreadsList to set
	 */
	public static void setHigherLayersListeningThreadsList(
			Hashtable higherLayersListeningThreadsList) {
		// Replaces the whole table; anyone still holding the old table keeps seeing that one.
		FsLayerSharedData.higherLayersListeningThreadsList = higherLayersListeningThreadsList;
	}

	/**
	 * @param higherLayersServicePipesList the higherLayersServicePipesList to set
	 */
	public static void setHigherLayersServicePipesList(
			Hashtable higherLayersServicePipesList) {
		// Replaces the whole table; anyone still holding the old table keeps seeing that one.
		FsLayerSharedData.higherLayersServicePipesList = higherLayersServicePipesList;
	}

	/**
	 * @param layerStopping the layerStopping to set
	 */
	public static void setLayerStopping(boolean layerStopping) {
		FsLayerSharedData.layerStopping = layerStopping;
	}

	/**
	 * @param loggingOn the loggingOn to set
	 */
	public static void setLoggingOn(boolean loggingOn) {
		FsLayerSharedData.loggingOn = loggingOn;
	}

	public static void setService(Service service) {
		FsLayerSharedData.service = service;
	}

}
