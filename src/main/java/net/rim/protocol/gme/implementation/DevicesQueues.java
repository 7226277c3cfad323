package net.rim.protocol.gme.implementation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.gme.implementation.parsing.GmeMessage;
import net.rim.protocol.gme.implementation.servicelog.ServiceLog;
import net.rim.utility.threading.GeneralThreadGroup;

/**
 * Keeps one DeviceQueue per destination, feeds the messages they release into a single output
 * list, and runs a thread that discards queues that have had no ack within the timeout.
 */
public class DevicesQueues implements Runnable {
    private ArrayList _sendToClientQueue;
    private HashMap _devicesQueues;
    private Hashtable _mappingPacketIDToDevice;
    private int _windowSize;
    private int _flowcontrolTimeOut;
    /**
     * A message arriving when its device queue holds this many entries is dropped without notice.
     */
    private static int maxOutStandingPackets = 300;
    
    /**
     * Queue constructor
     * If windowSize <= 0 then no flow control is used
     * else allow windowSize outstanding messages before waiting for acks
     */
    public DevicesQueues(ThreadGroup threadGroup) {
    	RimPublicProperties props = RimPublicProperties.getInstance();
        // A window of 0 or less turns off per-device flow control, as described in DeviceQueue.
        _windowSize = props.getIntProperty("GME.queue.flowcontrol.window.size", 5);
        _flowcontrolTimeOut = props.getIntProperty("GME.queue.flowcontrol.timeout", 10*60*1000);
        int minTimeOut = props.getIntProperty("GME.queue.flowcontrol.timeout.min" , 60*1000 );
        int maxTimeOut = props.getIntProperty("GME.queue.flowcontrol.timeout.max", 30*60*1000);
    	// An out-of-range timeout falls back to 10 minutes. For example, 30000 ms against the
    	// default 60000 ms minimum becomes 600000 ms.
    	if ((_flowcontrolTimeOut < minTimeOut) || (_flowcontrolTimeOut > maxTimeOut)) {
    		_flowcontrolTimeOut = 10*60*1000;
    	}
        _devicesQueues = new HashMap();
        _mappingPacketIDToDevice = new Hashtable();
        _sendToClientQueue = new ArrayList();
        // run the timeout thread
        new Thread(new GeneralThreadGroup(threadGroup, "QueuesManagerGroup"), this, "GME::QueuesManager").start();
    }
    
    /**
     * Create a specific DeviceQueue object is none exist for the device
     * and add the new packet to this DeviceQueue.
     * @param message GmeMessage
     */
    public void putInQueue(GmeMessage message) {
        DeviceQueue q = null;
        // Empty message is not possible.  Protecting against it anyway!
        if(message!=null) {
            // The destination bytes, decoded with the platform charset, form the queue key. The
            // key is case-sensitive, unlike the CEFactory keys.
            String deviceID = new String(message.get_destination());
            if( deviceID!=null) {
                synchronized(_devicesQueues) {
                	if (!_devicesQueues.containsKey(deviceID)) {
                		q = new DeviceQueue(_windowSize);
                 		_devicesQueues.put(deviceID, q);
                	}
                	else {
                    	q = (DeviceQueue)_devicesQueues.get(deviceID);
                    }
                }    
           }
            if(q!=null) {
                if(q.size()<maxOutStandingPackets) {
                	q.add(message);
                }
                // Runs even when the message was dropped, so waiting messages still move if the
                // window allows.
                sendFromDeviceQueue(q, deviceID);
            }
        }
    }

    private void sendFromDeviceQueue(DeviceQueue q, String deviceID) {
        // take the messages that may be sent now from the queue
        GmeMessage[] msgs = q.get();
        // this method returns null if the packets needs to be queued
        if (msgs != null) {
            for( int i=0; i<msgs.length; i++ )
            {
                if(msgs[i]!=null) {
                    // Keyed by transaction id alone across all devices. The value is
                    // "device:content", and ack() splits it at the first ':'.
                    _mappingPacketIDToDevice.put(new Integer(msgs[i].get_transactionIdentifier()), deviceID+':'+new String(msgs[i].get_contentIdentifier()));
                    sendToClient(msgs[i]);
                } // msgs[i] != null
            } // for
        } // msgs != null
    }

    /**
     * Send the packet to the client 
     * @param message
     */
    public void sendToClient(GmeMessage message) {
        // Wakes one thread waiting on this object for output.
        synchronized(this) {
            _sendToClientQueue.add(message);
            notify();
        }
    }
    
    /**
     * When an ack is received, it is de-mapped and reported to corresponding queue.
     * @param tranID
     */
    public void ack(int tranID) {
        Integer index = new Integer(tranID);
        // Unknown transaction ids are ignored. A matched ack frees a window slot, and the next
        // batch is sent at once.
        if(_mappingPacketIDToDevice.containsKey(index)) {
            String deviceID = null;
            deviceID = (String) _mappingPacketIDToDevice.remove(index);
            if(deviceID!=null) {
                int packetID = deviceID.indexOf(':');
                String contentID = deviceID.substring(packetID+1);
                deviceID = deviceID.substring(0,packetID);
                DeviceQueue q = null;
                synchronized(_devicesQueues) {
                	q = (DeviceQueue)_devicesQueues.get(deviceID);
                }
                if (q!=null) {
                    q.ack(tranID);
                    sendFromDeviceQueue(q, deviceID);
                }
            }
        }
    }

    public int size() {
    return _sendToClientQueue.size();
    }
    
    /**
     * Throws if the list is empty, so check size() first.
     */
    public GmeMessage remove() {
        return (GmeMessage)_sendToClientQueue.remove(0);
    }
    
    public void run() {
        // sleep for 1% of the flow control timeout, but at least 5 secs.
    	int sleepTime = _flowcontrolTimeOut/100;
    	if (sleepTime < 5000)
    		sleepTime = 5000;
        //Check from time to time if some Queue has timed-out.
    	while (!GmeProtocol.isStopped()) {
            try {
                // An interrupt only cuts the sleep short. The loop ends only when GmeProtocol
                // reports stopped.
                Thread.sleep(sleepTime);
            } catch (InterruptedException ie) {}
            long now = System.currentTimeMillis();
            // sendToClient takes this object's monitor while _devicesQueues is held, so the lock
            // order is _devicesQueues, then this.
            synchronized(_devicesQueues) {
                //walk through the queues.
            	Iterator it = _devicesQueues.keySet().iterator();
                while(it.hasNext()) {
                	Object nextKey = it.next();
                	DeviceQueue q = (DeviceQueue) _devicesQueues.get(nextKey);
                    if (q != null) {
                        long start = q.getStartTime();
                        long elapsedTime = now - start; 
                        // Time counts from queue creation or the last ack, so a queue that never
                        // gets acks, including one with no window, expires this way.
                        if (elapsedTime >= _flowcontrolTimeOut) {
                        	//send expiring packets out 
                        	Object[] msgs = q.getAllPending();
                        	// remove from the hashtable. So it can't be used any more and can be garbage collected.
                        	it.remove();
                        	// Messages still waiting in the removed queue's packetsQueue are not
                        	// sent. Only the entries returned by getAllPending go out.
                        	if (msgs == null)
                        		continue;
                        	for (int i=0; i < msgs.length; i++) {
                        		ServiceLog.logErrorInfo("Packet timed out:",Integer.toString(((GmeMessage)msgs[i]).get_transactionIdentifier()));
                        		sendToClient((GmeMessage)msgs[i]);
                        	}
                        } // if
                    } //if (q != null)
                } // while
            } // synchronized (_devicesQueues)
        } //while (!GmeProtocol.isStopped())
    }
}
