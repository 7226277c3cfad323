package net.rim.protocol.mpaklayer;

import java.util.Hashtable;

import net.rim.service.Service;

/**
 * The Class MpakLayerSharedData.
 * 
 */
public class MpakLayerSharedData {

	
	/** The service. */
	private static Service service;
	
	/** The higher layers service pipes list. */
	private static Hashtable higherLayersServicePipesList;
	
	/** The lower layers service pipes list. */
	private static Hashtable lowerLayersServicePipesList;
	
	/** The higher layers listening threads list. */
	private static Hashtable higherLayersListeningThreadsList;
	
	/** The lower layers listening threads list. */
	private static Hashtable lowerLayersListeningThreadsList;
	
	/** The logging on. */
	private static boolean loggingOn;
	
	/**
	 * Read through isLayerStopping and written through setLayerStopping. Like every field here it
	 * is static, so one value holds for every user of this class.
	 */
	private static boolean layerStopping;

	/**
	 * Gets the higher layers listening threads list.
	 * 
	 * @return the higher layers listening threads list
	 */
	public static Hashtable getHigherLayersListeningThreadsList() {
		// Returns the shared table itself, not a copy, so entries a caller adds or removes are
		// seen by every other caller.
		return higherLayersListeningThreadsList;
	}

	/**
	 * Gets the higher layers service pipes list.
	 * 
	 * @return the higher layers service pipes list
	 */
	public static Hashtable getHigherLayersServicePipesList() {
		return higherLayersServicePipesList;
	}

	/**
	 * Gets the lower layers listening threads list.
	 * 
	 * @return the lower layers listening threads list
	 */
	public static Hashtable getLowerLayersListeningThreadsList() {
		return lowerLayersListeningThreadsList;
	}

	/**
	 * Gets the lower layers service pipes list.
	 * 
	 * @return the lower layers service pipes list
	 */
	public static Hashtable getLowerLayersServicePipesList() {
		return lowerLayersServicePipesList;
	}

	/**
	 * Gets the service.
	 * 
	 * @return the service
	 */
	public static Service getService() {
		// Returns null until setService has been called.
		return service;
	}

	/**
	 * Checks if is logging on.
	 * 
	 * @return true, if is logging on
	 */
	public static boolean isLoggingOn() {
		// Returns false until setLoggingOn(true) has been called.
		return loggingOn;
	}

	/**
	 * Sets the higher layers listening threads list.
	 * 
	 * @param higherLayersListeningThreadsList
	 *            the higherLayersListeningThreadsList to set
	 */
	public static void setHigherLayersListeningThreadsList(Hashtable higherLayersListeningThreadsList) {
		// Replaces the whole reference. Code still holding the previous table keeps using that old
		// table, not the new one.
		MpakLayerSharedData.higherLayersListeningThreadsList = higherLayersListeningThreadsList;
	}

	/**
	 * Sets the higher layers service pipes list.
	 * 
	 * @param higherLayersServicePipesList
	 *            the higherLayersServicePipesList to set
	 */
	public static void setHigherLayersServicePipesList(Hashtable higherLayersServicePipesList) {
		// Replaces the whole reference. Earlier holders of the old table do not see the new one.
		MpakLayerSharedData.higherLayersServicePipesList = higherLayersServicePipesList;
	}

	/**
	 * Sets the logging on.
	 * 
	 * @param loggingOn
	 *            the loggingOn to set
	 */
	public static void setLoggingOn(boolean loggingOn) {
		MpakLayerSharedData.loggingOn = loggingOn;
	}

	/**
	 * Sets the lower layers listening threads list.
	 * 
	 * @param lowerLayersListeningThreadsList
	 *            the lowerLayersListeningThreadsList to set
	 */
	public static void setLowerLayersListeningThreadsList(Hashtable lowerLayersListeningThreadsList) {
		MpakLayerSharedData.lowerLayersListeningThreadsList = lowerLayersListeningThreadsList;
	}

	/**
	 * Sets the lower layers service pipes list.
	 * 
	 * @param lowerLayersServicePipesList
	 *            the lowerLayersServicePipesList to set
	 */
	public static void setLowerLayersServicePipesList(Hashtable lowerLayersServicePipesList) {
		MpakLayerSharedData.lowerLayersServicePipesList = lowerLayersServicePipesList;
	}

	/**
	 * Sets the service.
	 * 
	 * @param service
	 *            the service to set
	 */
	public static void setService(Service service) {
		MpakLayerSharedData.service = service;
	}

	public static boolean isLayerStopping() {
		// Returns false until setLayerStopping(true) has been called.
		return layerStopping;
	}

	public static void setLayerStopping(boolean layerStopping) {
		MpakLayerSharedData.layerStopping = layerStopping;
	}

	
}
