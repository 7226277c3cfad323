/*
 * Keeps process-wide MDP layer state in static fields: the service, tables of service pipes and
 * listening threads for higher and lower layers, tables of received and sent datagrams, the
 * sending queue manager and three flags. Every reference starts null and every flag false until
 * its setter runs, so setup must call the setters before any component reads them. Getters return
 * the live Hashtable objects, so components share and change the same tables. The only computed
 * value is the rolling reference id from getReferenceId.
 */
package net.rim.protocol.mdplayer;

import java.util.Hashtable;

import net.rim.protocol.mdplayer.queue.MdpLayerSendingQueueManager;
import net.rim.service.Service;

/*
 * Define the Shared data among all MDP Layer components. (All here are static) 
 */
public class MdpLayerSharedData 
{
	
	//Used to generate next reference ID value
	private static byte referenceId=1;	
	private static Service service;
	private static Hashtable  higherLayersServicePipesList;
	private static Hashtable  lowerLayersServicePipesList;
	private static Hashtable  higherLayersListeningThreadsList;
	private static Hashtable  lowerLayersListeningThreadsList;
	/**
	 * The abort control packet looks up and removes entries here by a "dotted source
	 * address:reference id" string key.
	 */
	private static Hashtable  receivedDatagramTable;
	private static Hashtable  sentDatagramTable;
	private static MdpLayerSendingQueueManager mdpLayerSendingQueueManager;
	private static boolean  loggingOn;
	private static boolean  layerStopping;
	private static boolean  loadTesting;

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
	public static MdpLayerSendingQueueManager getMdpLayerSendingQueueManager() {
		return mdpLayerSendingQueueManager;
	}
	public static Hashtable getReceivedDatagramTable() {
		return receivedDatagramTable;
	}
	/**
	 * Generate next the reference Id on each call.
	 * Cycles through 1 to 126.
	 * 
	 * @return Next reference Id
	 */
	public synchronized static byte getReferenceId()
	{
		// Incrementing before the check means the starting value 1 is not returned first: the
		// first call gives 2, calls rise to 126, then 127 wraps to 1 and the next call gives 2
		// again. The method is synchronized on the class, so two callers cannot get the same value
		// from one increment.
		referenceId+=1;
		// Resetting at 127 keeps the id within 1 to 126, so the byte never overflows and its top
		// bit stays clear for the more-data flag that control packets OR into it.
		if(referenceId==127)
			referenceId=1;
		return referenceId;
		
	}
	public static Hashtable getSentDatagramTable() {
		return sentDatagramTable;
	}
	public static Service getService() {
		return service;
	}
	public static boolean isLayerStopping() {
		return layerStopping;
	}
	public static boolean isLoadTesting() {
		return loadTesting;
	}
	public static boolean isLoggingOn() {
		return loggingOn;
	}
	public static void setHigherLayersListeningThreadsList(
			Hashtable higherLayersListeningThreadsList) {
		MdpLayerSharedData.higherLayersListeningThreadsList = higherLayersListeningThreadsList;
	}
	public static void setHigherLayersServicePipesList(
			Hashtable higherLayersServicePipesList) {
		MdpLayerSharedData.higherLayersServicePipesList = higherLayersServicePipesList;
	}
	public static void setLayerStopping(boolean layerStopping) {
		MdpLayerSharedData.layerStopping = layerStopping;
	}
	public static void setLoadTesting(boolean loadTesting) {
		MdpLayerSharedData.loadTesting = loadTesting;
	}
	public static void setLoggingOn(boolean loggingOn) {
		MdpLayerSharedData.loggingOn = loggingOn;
	}
	public static void setLowerLayersListeningThreadsList(
			Hashtable lowerLayersListeningThreadsList) {
		MdpLayerSharedData.lowerLayersListeningThreadsList = lowerLayersListeningThreadsList;
	}
	public static void setLowerLayersServicePipesList(
			Hashtable lowerLayersServicePipesList) {
		MdpLayerSharedData.lowerLayersServicePipesList = lowerLayersServicePipesList;
	}
	public static void setMdpLayerSendingQueueManager(
			MdpLayerSendingQueueManager mdpLayerSendingQueueManager) {
		MdpLayerSharedData.mdpLayerSendingQueueManager = mdpLayerSendingQueueManager;
	}
	public static void setReceivedDatagramTable(Hashtable receivedDatagramTable) {
		MdpLayerSharedData.receivedDatagramTable = receivedDatagramTable;
	}
	public static void setSentDatagramTable(Hashtable sentDatagramTable) {
		MdpLayerSharedData.sentDatagramTable = sentDatagramTable;
	}
	public static void setService(Service service) {
		MdpLayerSharedData.service = service;
	}	
}
