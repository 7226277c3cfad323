/*
 * Keeps one OrderedQueue per connection key and runs received packets through it. putInQueue
 * inserts a packet at its sequence number, retrieves the next packet and executes it between start
 * and end log entries. When nothing can be retrieved, it logs a sequence error and drops that
 * key's queue, first executing the incoming packet if it is a disconnection order or an error. The
 * number of queues is logged to statistics on each create and remove.
 */
package net.rim.protocol.iplayer.queue;

import java.util.Hashtable;

import net.rim.protocol.iplayer.logging.IPLayerLogConstants;
import net.rim.protocol.iplayer.logging.IPLayerLogger;
import net.rim.protocol.iplayer.packet.IPLayerPacket;
import net.rim.protocol.iplayer.packet.v10.IPLayerDisconnectionOrder;
import net.rim.protocol.iplayer.packet.v10.IPLayerError;
import net.rim.shared.StatisticsLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Class that maintains the receiving queues .
 * 
 */
public class IPLayerReceivingQueueManager 
{
	/**
	 * Connection key to OrderedQueue; a queue is created on the first putInQueue for its key.
	 */
	private Hashtable queues;
	
    /**
     * Attribute buffer shared by the start and end logs and reset after each use; the other log
     * methods build their own.
     */
    private PaneLogAttribute paneLogAttribute;
	public IPLayerReceivingQueueManager(){
		initilaize();
	}
	
	private void createQueueFor(Object connectionKey)
	{
		OrderedQueue receivingQueue = new OrderedQueue();
		queues.put(connectionKey, receivingQueue);
		StatisticsLogger.logValue("ReceivingQueueSize", new Integer(queues.size()));
	}
	
	public void destroyQueue(Object connectionKey)
	{
		// Null keys and keys without a queue are ignored.
		if ((connectionKey != null) && isThereQueueFor(connectionKey))
		{
			queues.remove(connectionKey);
			StatisticsLogger.logValue("ReceivingQueueSize", new Integer(queues.size()));
			// Only String keys get the removal log entry.
			if (connectionKey instanceof String)
				logRemoveQueue((String) connectionKey);
		}	
	}
	
	private void logRemoveQueue(String connectionKey)
	{
		PaneLogAttribute paneLogAttribute = new PaneLogAttribute();
		paneLogAttribute.append(IPLayerLogConstants.Attribute_EVENT, IPLayerLogConstants.Value_RemovedRecvQueue);
		paneLogAttribute.append(IPLayerLogConstants.Attribute_CONNECTIONKEY, connectionKey);
		paneLogAttribute.append(IPLayerLogConstants.Attribute_QUEUESIZE, queues.size());
		IPLayerLogger.log(4, paneLogAttribute);
		paneLogAttribute = null;
		StatisticsLogger.logValue("ReceivingQueueSize", new Integer(queues.size()));
	}
		
	private void logError(Object connectionKey, int sequence)
	{
		PaneLogAttribute paneLogAttribute = new PaneLogAttribute();
		paneLogAttribute.append(IPLayerLogConstants.Attribute_ERRORMSG, IPLayerLogConstants.Value_Invalid);
		if(connectionKey instanceof String) {
            paneLogAttribute.append(IPLayerLogConstants.Attribute_CONNECTIONKEY, connectionKey);
		}
		else {
            paneLogAttribute.append(IPLayerLogConstants.Attribute_CONNECTIONKEY, connectionKey.toString());
		}
		paneLogAttribute.append(IPLayerLogConstants.Attribute_SEQUENCE, sequence);
		paneLogAttribute.append(IPLayerLogConstants.Attribute_INFOMSG, IPLayerLogger.getResource("REC_PACKET_SEQ_ERR"));
        IPLayerLogger.log(4, paneLogAttribute);
		paneLogAttribute = null;
	}
	private void initilaize()
	{
	    queues = new Hashtable();
	    paneLogAttribute = new PaneLogAttribute();
	}
	/**
	* 
	* @param connectionKey  - The "key" that identifies each receiving queue
	* @return the current flow control timeout for this receiving queue
	*/ 
	public long getFlowControlTimeoutFor(Object connectionKey)
	{
		// Stays 0 when no queue exists for the key.
		long timeout = 0;
		Object o = queues.get(connectionKey);
		if(o!=null && o instanceof OrderedQueue)
		{
			timeout = ((OrderedQueue)o).getFlowControlTimeout();
		}
		
		return timeout;
	}
	private boolean isThereQueueFor(Object connectionKey) 
	{
		return queues.containsKey(connectionKey);
	}
	private void logStart(IPLayerPacket packet)
	{
	    paneLogAttribute.append(IPLayerLogConstants.Attribute_EVENT, IPLayerLogConstants.Value_StartExecuting);
	    packet.appendLogAttributes(paneLogAttribute);
	    IPLayerLogger.log(4, paneLogAttribute);
	    paneLogAttribute.reset();
	}
	private void logEnd(IPLayerPacket packet)
	{
	    paneLogAttribute.append(IPLayerLogConstants.Attribute_EVENT, IPLayerLogConstants.Value_EndExecuting);
	    packet.appendLogAttributes(paneLogAttribute);
	    IPLayerLogger.log(4, paneLogAttribute);
	    paneLogAttribute.reset();
	}
	/**
	 * Method which puts an packet in the receiving queue and executes it
	 * if it is the next packet.
	 * @param connectionKey The connection key identyfing the queue for the connection
	 * @param sequence The packet's sequence number
	 */
	public void putInQueue(Object connectionKey, int sequence, Object obj)
	{	
		// Null keys or objects are logged and dropped without creating a queue.
		if( connectionKey == null)
		{
			IPLayerLogger.log(4, "Attempt to add to receiving queue with null key");
			return;
		}
		if( obj == null )
		{
			IPLayerLogger.log(4, "Attempt to add to receiving queue with null object");
			return;
		}
		OrderedQueue receivingQueue = null;
		if(! isThereQueueFor(connectionKey))
			createQueueFor(connectionKey);
		receivingQueue = (OrderedQueue) queues.get(connectionKey);
		if(receivingQueue != null)
		{
			receivingQueue.insert(sequence, obj);
			// At most one packet is retrieved and executed per call.
			IPLayerPacket packet = (IPLayerPacket) receivingQueue.retrieve();
			if(packet != null)
			{
                logStart(packet);
                packet.execute();
                logEnd(packet);
			}
			else
			{
                // When nothing can be retrieved, disconnection orders and error packets still run;
                // any other packet is discarded along with the queue.
                if(obj instanceof IPLayerDisconnectionOrder || obj instanceof IPLayerError)
                {
                    ((IPLayerPacket)obj).execute();
                }
                logError(connectionKey, sequence);
                // With the queue removed, the next packet for this key starts a new, empty queue.
                destroyQueue(connectionKey);
			}
		}
		else
		{
			IPLayerLogger.log(4, "Receiving queue for " + connectionKey + " is null");
		}
	}

	/**
	 * Gets the number of queues in this receiving queue.
	 * @return Returns the number of queues in this receiving queue.
	 */
	public int size()
	{
		// Number of connection keys that currently have a queue.
		return queues.size();
	}
}
