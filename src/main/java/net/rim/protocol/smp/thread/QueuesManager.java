/*
 * Thread that periodically scans the shared map of device queues. It removes each queue whose
 * start time is at least the flow-control timeout old and sends every SmpPacket still pending on
 * that queue through the shared DatagramPacketSender. The timeout comes from properties, with a
 * default, a minimum and a maximum, and the scan interval is one hundredth of it. Each pass,
 * including its sends, holds the map's lock.
 */
package net.rim.protocol.smp.thread;

import java.util.HashMap;
import java.util.Iterator;

import net.rim.protocol.smp.SmpSharedData;
import net.rim.protocol.smp.logging.SmpLogConstants;
import net.rim.protocol.smp.logging.SmpLogger;
import net.rim.protocol.smp.packet.SmpPacket;
import net.rim.protocol.smp.queue.DeviceQueue;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.utility.threading.GeneralThreadGroup;
import net.rim.shared.service.log.LogService;

public class QueuesManager extends Thread {
	
	// time after the queue was started; older queues are removed and their pending packets are sent
	private long flowcontrolTimeOut;
	private	long timeToSleep;
	private PaneLogAttribute paneLogAttribute;
	
	
	public QueuesManager(){
		super(new GeneralThreadGroup("QueuesManagerGroup"),"QueuesManager");
		
		initialize();
	}
	
	public QueuesManager(ThreadGroup threadGroup, String threadName){
		super(threadGroup,threadName);
		
		initialize();
	}
	
	private void initialize(){
		// read time out from properties
    	try {
    		// Example: with no properties set, the timeout is 600000 ms. A configured 30000 is
    		// below the 60000 minimum, so it is replaced by 600000 rather than clamped to the
    		// minimum.
    		flowcontrolTimeOut=Long.parseLong(SmpSharedData.getProperties().getProperty("SMP.queue.flowcontrol.timeout","600000")); // default value is 10 minutes = 600000 milis
    		long flowcontrolTimeOutMIN=Long.parseLong(SmpSharedData.getProperties().getProperty("SMP.queue.flowcontrol.timeout.min","60000")); // minimal value is 1 minute
    		long flowcontrolTimeOutMAX=Long.parseLong(SmpSharedData.getProperties().getProperty("SMP.queue.flowcontrol.timeout.max","1800000")); // maximal value is 30 minutes
    		
    		// just to be sure that we have a minimal acepted value
    		if(flowcontrolTimeOut<flowcontrolTimeOutMIN || flowcontrolTimeOut>flowcontrolTimeOutMAX){
    			flowcontrolTimeOut=600000;
    		}
    		
    	} catch (Throwable e) { 
    		// A non-numeric timeout, min or max property makes parseLong throw, and this resets
    		// the timeout to 600000.
    		flowcontrolTimeOut=600000; // set the default time out (10 minutes)
    		SmpLogger.logStackTraceOfThrowable(LogService.LEVEL_ERROR, e);
    	}
    	if (SmpSharedData.isLoggingOn()) {
        	paneLogAttribute = new PaneLogAttribute();    		
    	}
	}
	
	private void logRemoved(String deviceID) {
		paneLogAttribute.append(SmpLogConstants.Attribute_EVENT, SmpLogConstants.Value_RemovedQueue);
		paneLogAttribute.append(SmpLogConstants.Attribute_DEVICEPIN, deviceID);
		SmpLogger.log(LogService.LEVEL_DEBUG, paneLogAttribute);
		paneLogAttribute.reset();
	}
	
	
    public void run(){
    	SmpLogger.logThreadStatus(LogService.LEVEL_DEBUG, Thread.currentThread().getName(), SmpLogConstants.Value_Started);
 
    	// Example: the 600000 ms default gives a 6000 ms interval. The 50 ms floor applies only to
    	// timeouts under 5000 ms.
    	timeToSleep=flowcontrolTimeOut/100;
    	if(timeToSleep<50) timeToSleep=50;
    	
    	// get the hash map with the device queues
    	HashMap devicesHash=SmpSharedData.getSendingQueueManager().getDevicesQueues();
    	
    	while (!SmpSharedData.isLayerStopping()) {
    		try {
    			
	    		// iterate to see if there are sending queues opened more than flowcontrolTimeOut
				synchronized(devicesHash){
					Iterator iterator=devicesHash.keySet().iterator();
					while(iterator.hasNext()){
						Object deviceKey=iterator.next();
						DeviceQueue deviceQueue=(DeviceQueue)devicesHash.get(deviceKey);
						
						// Age is measured from the queue's start time, not from its last activity.
						// A null value is skipped and left in the map.
						if(deviceQueue!=null && System.currentTimeMillis()-deviceQueue.getStartTime()>=flowcontrolTimeOut){
							// proccess pending packets 
							Object[] pendingPackets=deviceQueue.getAllPending();
							// remove queue			         					
							iterator.remove();
							
	         				// send the pending packets
	         				Object packetToCancel=null;
	         				// The pending array was taken before iterator.remove, which removes
	         				// the entry through the iterator and keeps the key-set traversal
	         				// valid. Entries that are not SmpPacket are skipped.
	         				if(pendingPackets!=null && pendingPackets.length>0){
	         					DatagramPacketSender packetSender=SmpSharedData.getDatagramPacketSender();
	         					for(int i=0;i<pendingPackets.length;i++){
	         						if(pendingPackets[i] instanceof SmpPacket){
	         							SmpPacket smppacket=(SmpPacket)pendingPackets[i];
	         							// An IOException here escapes to the outer catch, which
	         							// logs it. That ends the pass, and the next pass starts
	         							// without sleeping.
	         							packetSender.send(smppacket);
		 					         	if (SmpSharedData.isLoggingOn()){
		 					         		// Each sent packet is logged with the cancelled-packet
		 					         		// event, the device key and the packet ID.
		 					         		paneLogAttribute.append(SmpLogConstants.Attribute_EVENT, SmpLogConstants.Value_CancelledPacket);
		 					         		paneLogAttribute.append(SmpLogConstants.Attribute_DEVICEPIN,(String)deviceKey);
		 									paneLogAttribute.append(SmpLogConstants.Attribute_TAG,smppacket.getPacketID());
		 					        		SmpLogger.log(LogService.LEVEL_DEBUG, paneLogAttribute);
		 					        		paneLogAttribute.reset();
		 					         	}
	         						}
	         					}
	         				}
	
	         				if(SmpSharedData.isLoggingOn()) logRemoved((String)deviceKey);
						}
					}
				}
    			try {
    			    // The sleep happens outside the synchronized block, so the map is unlocked
    			    // between passes. An interrupt only sets the flag again.
    			    sleep(timeToSleep);
    			} 
    			catch(InterruptedException ie) {
    			    interrupt();
    			}
    		} catch (Throwable thr){
    			SmpLogger.logStackTraceOfThrowable(LogService.LEVEL_ERROR, thr);
    		}
    	}
    	SmpLogger.logThreadStatus(LogService.LEVEL_DEBUG, Thread.currentThread().getName(), SmpLogConstants.Value_Stopped);
    }
    
    
}
