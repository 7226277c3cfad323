package net.rim.protocol.gpaklayer;

import java.util.Hashtable;

import net.rim.service.Service;

/**
 * Static, process-wide holder for the layer's service, tables and flags. GpakLayer.initialize()
 * replaces every table on each start. Getters return null before that.
 */
public class LayerRegistry {
	/**
	 * @label service
	 */
	private static Service service;

	/**
	 * ServicePipes keyed by upstream pipe name.
	 */
	private static Hashtable higherPipes;

	/**
	 * ServicePipes keyed by downstream pipe name, not threads.
	 */
	private static Hashtable higherThreads;

	/**
	 * DownstreamThread objects keyed by upstream pipe name.
	 */
	private static Hashtable lowerPipes;

	/**
	 * UpstreamThread objects keyed by downstream pipe name.
	 */
	private static Hashtable lowerThreads;

	private static Hashtable workerThreads;

	/**
	 * Read from the "<serviceId>.logging" property.
	 */
	private static boolean loggingEnabled;

	/**
	 * Read from the "<serviceId>.loadtest" property.
	 */
	private static boolean loadTestEnabled;

	/**
	 * True from stop() until the next start().
	 */
	private static boolean layerStopping;

	/**
	 * @return Returns the workerThreads.
	 */
	public static Hashtable getWorkerThreads() {
		return workerThreads;
	}

	/**
	 * @param workerThreads
	 *            The workerThreads to set.
	 */
	public static void setWorkerThreads(Hashtable workerThreads) {
		LayerRegistry.workerThreads = workerThreads;
	}

	/**
	 * @return Returns the lowerPipes.
	 */
	public static Hashtable getLowerPipes() {
		return lowerPipes;
	}

	/**
	 * @param lowerPipes
	 *            The lowerPipes to set.
	 */
	public static void setLowerPipes(Hashtable lowerPipes) {
		LayerRegistry.lowerPipes = lowerPipes;
	}

	/**
	 * @return Returns the higherPipes.
	 */
	public static Hashtable getHigherPipes() {
		return higherPipes;
	}

	/**
	 * @param higherPipes
	 *            The higherPipes to set.
	 */
	public static void setHigherPipes(Hashtable higherPipes) {
		LayerRegistry.higherPipes = higherPipes;
	}

	/**
	 * @return Returns the lowerThreads.
	 */
	public static Hashtable getLowerThreads() {
		return lowerThreads;
	}

	/**
	 * @param lowerThreads
	 *            The lowerThreads to set.
	 */
	public static void setLowerThreads(Hashtable lowerThreads) {
		LayerRegistry.lowerThreads = lowerThreads;
	}

	/**
	 * @return Returns the higherThreads.
	 */
	public static Hashtable getHigherThreads() {
		return higherThreads;
	}

	/**
	 * @param higherThreads
	 *            The higherThreads to set.
	 */
	public static void setHigherThreads(Hashtable higherThreads) {
		LayerRegistry.higherThreads = higherThreads;
	}

	/**
	 * @return Returns the service.
	 */
	public static Service getService() {
		return service;
	}

	/**
	 * @param service
	 *            The service to set.
	 */
	public static void setService(Service service) {
		LayerRegistry.service = service;
	}

	/**
	 * @return Returns the layerStopping.
	 */
	public static boolean isLayerStopping() {
		return layerStopping;
	}

	/**
	 * @param layerStopping
	 *            The layerStopping to set.
	 */
	public static void setLayerStopping(boolean layerStopping) {
		LayerRegistry.layerStopping = layerStopping;
	}

	/**
	 * @return Returns the loadTestEnabled.
	 */
	public static boolean isLoadTestEnabled() {
		return loadTestEnabled;
	}

	/**
	 * @param loadTestEnabled
	 *            The loadTestEnabled to set.
	 */
	public static void setLoadTestEnabled(boolean loadTestEnabled) {
		LayerRegistry.loadTestEnabled = loadTestEnabled;
	}

	/**
	 * @return Returns the loggingEnabled.
	 */
	public static boolean isLoggingEnabled() {
		return loggingEnabled;
	}

	/**
	 * @param loggingEnabled
	 *            The loggingEnabled to set.
	 */
	public static void setLoggingEnabled(boolean loggingEnabled) {
		LayerRegistry.loggingEnabled = loggingEnabled;
	}

}
