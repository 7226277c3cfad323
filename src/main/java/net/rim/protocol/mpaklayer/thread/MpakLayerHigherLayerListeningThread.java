package net.rim.protocol.mpaklayer.thread;

import java.io.InterruptedIOException;
import java.util.Enumeration;

import net.rim.protocol.mpaklayer.MpakLayerSharedData;
import net.rim.protocol.mpaklayer.environment.MpakLayerPacketBeingSentEnvironment;
import net.rim.protocol.mpaklayer.logging.MpakLayerLogConstants;
import net.rim.protocol.mpaklayer.logging.MpakLayerLogger;
import net.rim.protocol.mpaklayer.packet.MpakLayerPacket;
import net.rim.service.ServicePipes;
import net.rim.service.ServiceToServiceFilterInputStream;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * The Mpak Layer listening thread for a higher layer's thread pull
 * request on the MPAK Layer's output pipe.
 *
 */
public class MpakLayerHigherLayerListeningThread extends Thread {
	/** The higher layer id for which this thread will listen for packets */
	private String layerId ;
	/** The layer id of the single lower layer immediately below the higher layer */
	private String lowerLayerId ;
	/** Layer to layer service pipe for corresponding layerId */
	private ServicePipes servicePipes ;
	/** Layer to layer service pipe for corresponding lowerLayerId */
	private ServicePipes lowerServicePipes ;
	/** Thread to layers environmental settings */
	private MpakLayerPacketBeingSentEnvironment environment ; 
	/** Pane log attribute reused across the threads and threads lifetimes */
	private final PaneLogAttribute paneLogAttribute = new PaneLogAttribute() ;

/**
 * The Mpak Layer listening thread for a higher layer's thread pull
 * request on the MPAK Layer's output pipe.
 *
 */
public MpakLayerHigherLayerListeningThread() {
	super();
}
/**
 * The Mpak Layer listening thread for a higher layer's thread pull
 * request on the MPAK Layer's output pipe.
 *
 * @param target java.lang.Runnable
 */
public MpakLayerHigherLayerListeningThread(Runnable target) {
	super(target);
}
/**
 * The Mpak Layer listening thread for a higher layer's thread pull
 * request on the MPAK Layer's output pipe.
 *
 * @param target java.lang.Runnable
 * @param name java.lang.String
 */
public MpakLayerHigherLayerListeningThread(Runnable target, String name) {
	super(target, name);
}
/**
 * The Mpak Layer listening thread for a higher layer's thread pull
 * request on the MPAK Layer's output pipe.
 *
 * @param name java.lang.String
 */
public MpakLayerHigherLayerListeningThread(String name) {
	super(name);
}
/**
 * The Mpak Layer listening thread for a higher layer's thread pull
 * request on the MPAK Layer's output pipe.
 *
 * @param group java.lang.ThreadGroup
 * @param target java.lang.Runnable
 */
public MpakLayerHigherLayerListeningThread(ThreadGroup group, Runnable target) {
	super(group, target);
}
/**
 * The Mpak Layer listening thread for a higher layer's thread pull
 * request on the MPAK Layer's output pipe.
 *
 * @param group java.lang.ThreadGroup
 * @param target java.lang.Runnable
 * @param name java.lang.String
 */
public MpakLayerHigherLayerListeningThread(ThreadGroup group, Runnable target, String name) {
	super(group, target, name);
}
/**
 * The Mpak Layer listening thread for a higher layer's thread pull
 * request on the MPAK Layer's output pipe.
 *
 * @param group java.lang.ThreadGroup
 * @param name java.lang.String
 */
public MpakLayerHigherLayerListeningThread(ThreadGroup group, String name) {
	super(group, name);
}
/**
 * Gets the thread to layers environmental settings
 * @return MpakLayerPacketBeingSentEnvironment The thread to layers environmental settings
 */
public MpakLayerPacketBeingSentEnvironment getEnvironment() {
	return environment;
}
/**
 * Gets the higher layer id for which this thread will listen for packets
 * @return String	The higher layer id for which this thread will listen for packets
 */
public String getLayerId() {
	return layerId;
}
/**
 * Gets the layer id of the single lower layer immediately below the higher layer
 * @return String	The layer id of the single lower layer immediately below the higher layer
 */
public String getLowerLayerId() {
	return lowerLayerId;
}
/**
 * Gets the layer to layer service pipe for corresponding layerId to lowerLayerId
 * @return ServicePipes	The layer to layer service pipe for corresponding lowerLayerId
 */
public ServicePipes getLowerServicePipes() {
	return lowerServicePipes;
}
/**
 * Gets the layer to layer service pipe for corresponding layerId to layerId
 * @return ServicePipes	The layer to layer service pipe for corresponding layerId
 */
public ServicePipes getServicePipes() {
	return servicePipes;
}
/**
 * Initialize the <code>MpakLayerHigherLayerListeningThread</code> with
 * its service pipe for the corresponding id, information about 
 * all the lower layers pipes,
 * shared data, etc.
 *
 */
public void initialize( String layerId ) {
	// Grab the service pipe for the corresponding layer id which it will interact with
	setLayerId( layerId ) ;
	// layerId has to be set first, since the lookup uses getLayerId(). The higher layers pipe list
	// must hold an entry for it, or servicePipes ends up null.
	setServicePipes(
		(ServicePipes) MpakLayerSharedData.getHigherLayersServicePipesList().get(getLayerId())) ;
	
	// Grab the lower layers pipes involved
	// (lower layer id and lower layer service pipes list)
	Enumeration enumeration = MpakLayerSharedData.getLowerLayersServicePipesList().keys() ;
	// Only the first key the enumeration yields is used, so with several lower layers the choice
	// depends on enumeration order. With none, lowerServicePipes keeps whatever it held, and
	// building the environment below still reads it.
	while ( enumeration.hasMoreElements() ) {
		String lowerLayerId = (String) enumeration.nextElement() ;
		setLowerLayerId(lowerLayerId) ;
		setLowerServicePipes((ServicePipes) MpakLayerSharedData.getLowerLayersServicePipesList().get(getLowerLayerId())) ;
		break ; // supports only one lower layer at this time
	}
	
	// cache the environment
	environment = new MpakLayerPacketBeingSentEnvironment() ;
	// Both output streams are fetched now. Replacing either pipe field later does not reach this
	// environment.
	environment.setLowerLayerPacketOutputStream(getLowerServicePipes().getServiceToServiceFilterOutputStream()) ;
	environment.setHigherLayerPacketOutputStream(getServicePipes().getServiceToServiceFilterOutputStream()) ;
}
/**
 * Continuously reads MPAK packets from the MPAK data stream, executes each packet.
 */
public void run() {
	// Log thread status
	MpakLayerLogger.logThreadStatus(getName(), MpakLayerLogConstants.Value_Started) ;
	
	// pre-fetch resources that are reused such that run-cycle processing shall yield smoother performance
	ServiceToServiceFilterInputStream servicetoServiceFilterInputStream = getServicePipes().getServicetoServiceFilterInputStream() ;

	// The input stream was fetched once above, so setServicePipes after start does not change what
	// this thread reads. The stop flag is checked only between packets, so a blocked readPacket
	// must return or be interrupted before the thread can end. An InterruptedIOException simply
	// leads back to this check.
	while (!MpakLayerSharedData.isLayerStopping()) {
		try {
			// read the next MPAK packet from the service-to-service input stream
			MpakLayerPacket packet =
				(MpakLayerPacket) servicetoServiceFilterInputStream.readPacket() ;

			// handle the packet : execute it
			// log what's being sent
			if ( MpakLayerSharedData.isLoggingOn() ) {
				// This one paneLogAttribute is reused and reset after each log call so attributes
				// do not carry over to the next packet.
				paneLogAttribute.append(MpakLayerLogConstants.Attribute_EVENT, MpakLayerLogConstants.Value_Sending) ;
				packet.appendLogAttributes(paneLogAttribute) ;
				MpakLayerLogger.log(paneLogAttribute) ;
				paneLogAttribute.reset() ;
			}
			// Uses the environment from initialize or setEnvironment, so one of them must run
			// before start.
			packet.execute(getEnvironment()) ;
		} catch ( InterruptedIOException e ) {
		} catch (Throwable t) {
			// Any other failure is logged and the loop goes on with the next packet, including a
			// read that is not an MpakLayerPacket. Only the stop flag ends the thread.
			MpakLayerLogger.logStackTraceOfThrowable(t) ;
		}
	}

	// Log thread status
	MpakLayerLogger.logThreadStatus(getName(), MpakLayerLogConstants.Value_Stopped) ;
}
/**
 * Sets the thread to layers environmental settings
 * @param packetBeingSentEnvironment MpakLayerPacketBeingSentEnvironment Thread to layers environmental settings
 */
public void setEnvironment(MpakLayerPacketBeingSentEnvironment packetBeingSentEnvironment) {
	// Takes effect from the next packet on, because run() reads the environment through
	// getEnvironment() for every packet.
	environment = packetBeingSentEnvironment;
}
/**
 * Sets the higher layer id for which this thread will listen for packets
 * @param newLayerId String The the higher layer id for which this thread will listen for packets
 */
public void setLayerId(String newLayerId) {
	layerId = newLayerId;
}
/**
 * Sets the layer id of the single lower layer immediately below the higher layer
 * @param newLowerLayerId String The layer id of the single lower layer immediately below the higher layer
 */
public void setLowerLayerId(String newLowerLayerId) {
	lowerLayerId = newLowerLayerId;
}
/**
 * Sets the layer to layer service pipe for corresponding layerId to lowerLayerId
 * @param newLowerServicePipes ServicePipes The layer to layer service pipe for corresponding lowerLayerId
 */
public void setLowerServicePipes(ServicePipes newLowerServicePipes) {
	lowerServicePipes = newLowerServicePipes;
}
/**
 * Sets the layer to layer service pipe for corresponding layerId to layerId
 * @param newServicePipes ServicePipes The layer to layer service pipe for corresponding layerId
 */
public void setServicePipes(ServicePipes newServicePipes) {
	// Has no effect on a running thread's input, since run() fetched its input stream once at
	// start.
	servicePipes = newServicePipes;
}
}
