package net.rim.protocol.mpaklayer.thread;

import java.io.InterruptedIOException;
import java.util.Enumeration;

import net.rim.protocol.mpaklayer.MpakLayerSharedData;
import net.rim.protocol.mpaklayer.environment.MpakLayerPacketBeingReceivedEnvironment;
import net.rim.protocol.mpaklayer.logging.MpakLayerLogConstants;
import net.rim.protocol.mpaklayer.logging.MpakLayerLogger;
import net.rim.protocol.mpaklayer.packet.MpakLayerPacket;
import net.rim.service.ServicePipes;
import net.rim.service.ServiceToServiceFilterInputStream;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * The Mpak Layer listening thread for a lower layer's thread push
 * on the MPAK Layer.
 *
 */
public class MpakLayerLowerLayerListeningThread extends Thread {
	/** The lower layer id for which this thread will listen for packets */
	private String layerId ;
	/** The layer id of the single higher layer immediately above the lower layer */
	private String higherLayerId ;
	/** Layer to layer service pipe for corresponding layerId */
	private ServicePipes servicePipes ;
	/** Layer to layer service pipe for corresponding higherLayerId */
	private ServicePipes higherServicePipes ;
	/** Thread to layers environmental settings */
	private MpakLayerPacketBeingReceivedEnvironment environment ;
	/** Pane log attribute reused across the threads and threads lifetimes */
	private final PaneLogAttribute paneLogAttribute = new PaneLogAttribute() ;
	
	
/**
 * The Mpak Layer listening thread for a lower layer's thread
 * request on the MPAK Layer's input pipe.
 *
 */
public MpakLayerLowerLayerListeningThread() {
	super();
}
/**
 * The Mpak Layer listening thread for a lower layer's thread
 * request on the MPAK Layer's input pipe.
 *
 * @param target java.lang.Runnable
 */
public MpakLayerLowerLayerListeningThread(Runnable target) {
	super(target);
}
/**
 * The Mpak Layer listening thread for a lower layer's thread
 * request on the MPAK Layer's input pipe.
 *
 * @param target java.lang.Runnable
 * @param name java.lang.String
 */
public MpakLayerLowerLayerListeningThread(Runnable target, String name) {
	super(target, name);
}
/**
 * The Mpak Layer listening thread for a lower layer's thread
 * request on the MPAK Layer's input pipe.
 *
 * @param name java.lang.String
 */
public MpakLayerLowerLayerListeningThread(String name) {
	super(name);
}
/**
 * The Mpak Layer listening thread for a lower layer's thread
 * request on the MPAK Layer's input pipe.
 *
 * @param group java.lang.ThreadGroup
 * @param target java.lang.Runnable
 */
public MpakLayerLowerLayerListeningThread(ThreadGroup group, Runnable target) {
	super(group, target);
}
/**
 * The Mpak Layer listening thread for a lower layer's thread
 * request on the MPAK Layer's input pipe.
 *
 * @param group java.lang.ThreadGroup
 * @param target java.lang.Runnable
 * @param name java.lang.String
 */
public MpakLayerLowerLayerListeningThread(ThreadGroup group, Runnable target, String name) {
	super(group, target, name);
}
/**
 * The Mpak Layer listening thread for a lower layer's thread
 * request on the MPAK Layer's input pipe.
 *
 * @param group java.lang.ThreadGroup
 * @param name java.lang.String
 */
public MpakLayerLowerLayerListeningThread(ThreadGroup group, String name) {
	super(group, name);
}
/**
 * Gets the layer id of the single higher layer immediately above the lower layer
 * @return String The layer id of the single higher layer immediately above the lower layer
 */
public String getHigherLayerId() {
	return higherLayerId;
}
/**
 * Gets the layer to layer service pipe for corresponding layerId to higherLayerId
 * @return ServicePipes The layer to layer service pipe for corresponding higherLayerId
 */
public ServicePipes getHigherServicePipes() {
	return higherServicePipes;
}
/**
 * Gets the lower layer id for which this thread will listen for packets
 * @return String The lower layer id for which this thread will listen for packets
 */
public String getLayerId() {
	return layerId;
}
/**
 * Gets the layer to layer service pipe for corresponding layerId
 * @return ServicePipes The layer to layer service pipe for corresponding layerId
 */
public ServicePipes getServicePipes() {
	return servicePipes;
}
/**
 * Initialize the <code>MpakLayerLowerLayerListeningThread</code> with
 * its service pipe for the corresponding id, information about 
 * all the higher layers pipes,
 * shared data, etc.
 *
 */
public void initialize( String layerId ) {
	// Grab the service pipe for the corresponding layer id which it will interact with
	setLayerId( layerId ) ;
	// layerId has to be set first, since the lookup uses getLayerId(). The lower layers pipe list
	// must hold an entry for it, or servicePipes ends up null.
	setServicePipes(
		(ServicePipes) MpakLayerSharedData.getLowerLayersServicePipesList().get(getLayerId())) ;
	
	// Grab the higher layers pipes involved
	// (higher layer id and higher layer service pipes list)
	Enumeration enumeration = MpakLayerSharedData.getHigherLayersServicePipesList().keys() ;
	// Only the first higher layer the enumeration yields is used. The environment is built only
	// inside this loop, so with no higher layer registered the environment keeps whatever it held
	// and run() executes packets with it.
	while ( enumeration.hasMoreElements() ) {
		String higherLayerId = (String) enumeration.nextElement() ;
		setHigherLayerId(higherLayerId) ;
		setHigherServicePipes((ServicePipes) MpakLayerSharedData.getHigherLayersServicePipesList().get(getHigherLayerId())) ;
	
		// cache the environment
		environment = new MpakLayerPacketBeingReceivedEnvironment() ;
		// Both output streams are fetched now. Replacing either pipe field later does not reach
		// this environment.
		environment.setHigherLayerPacketOutputStream(getHigherServicePipes().getServiceToServiceFilterOutputStream()) ;
		environment.setLowerLayerPacketOutputStream(getServicePipes().getServiceToServiceFilterOutputStream()) ;

		break ; // supports only one higher layer at this time
	}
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
	// must return or be interrupted before the thread ends.
	while (!MpakLayerSharedData.isLayerStopping()) {
		try {
			// read the next MPAK packet from the service-to-service input stream
			MpakLayerPacket packet =
				(MpakLayerPacket) servicetoServiceFilterInputStream.readPacket() ;

			// handle the packet : execute it
			// log what's being received
			if ( MpakLayerSharedData.isLoggingOn() ) {
				// This uses the single paneLogAttribute. reset() after each log call clears it for
				// the next packet.
				paneLogAttribute.append(MpakLayerLogConstants.Attribute_EVENT, MpakLayerLogConstants.Value_Receiving) ;
				packet.appendLogAttributes(paneLogAttribute) ;
				MpakLayerLogger.log(paneLogAttribute) ;
				paneLogAttribute.reset() ;
			}
			// The environment is set only in initialize. This class has no setter for it.
			packet.execute(environment) ;
		} catch ( InterruptedIOException e ) {
			// keep looping until the layer is stopping; only re-flag the interrupt
			interrupt() ;
		} catch (Throwable t) {
			// Any other failure is logged and the loop continues, so one bad packet does not end
			// the thread.
			MpakLayerLogger.logStackTraceOfThrowable(t) ;
		}
	}
	
	// Log thread status
	MpakLayerLogger.logThreadStatus(getName(), MpakLayerLogConstants.Value_Stopped) ;
}
/**
 * Sets the layer id of the single higher layer immediately above the lower layer
 * @param newHigherLayerId String The layer id of the single higher layer immediately above the lower layer
 */
public void setHigherLayerId(String newHigherLayerId) {
	higherLayerId = newHigherLayerId;
}
/**
 * Sets the layer to layer service pipe for corresponding layerId to higherLayerId
 * @param newHigherServicePipes ServicePipes The layer to layer service pipe for corresponding higherLayerId
 */
public void setHigherServicePipes(ServicePipes newHigherServicePipes) {
	higherServicePipes = newHigherServicePipes;
}
/**
 * Sets the lower layer id for which this thread will listen for packets
 * @param newLayerId String The lower layer id for which this thread will listen for packets
 */
public void setLayerId(String newLayerId) {
	layerId = newLayerId;
}
/**
 * Sets the layer to layer service pipe for corresponding layerId
 * @param newServicePipes ServicePipes The layer to layer service pipe for corresponding layerId
 */
public void setServicePipes(ServicePipes newServicePipes) {
	// Has no effect on a running thread, which fetched its input stream once at start.
	servicePipes = newServicePipes;
}
}
