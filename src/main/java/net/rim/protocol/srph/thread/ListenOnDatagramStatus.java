package net.rim.protocol.srph.thread;

import java.io.InterruptedIOException;

import net.rim.protocol.srph.SRPHprotocolSharedData;
import net.rim.protocol.srph.logging.SRPHLogConstants;
import net.rim.protocol.srph.logging.SRPHLogger;
import net.rim.protocol.srph.queue.SRPHSendingQueueManager;
import net.rim.service.PipeEnd;
import net.rim.service.ServiceToServicePipedInputStream;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.shared.service.log.LogService;

/**
 * This thread manages the status data coming up from the GME layer.
 * The thread forwards each update to the sending queue manager.
 *
 */
public class ListenOnDatagramStatus extends Thread
{
	private PipeEnd aPipeEnd;
	
	/**
	 * Indexed by status minus one: status 1 gives "DELIVERED" and 8 gives "FAILED". Only 1..8
	 * reach the log, so the last entry is never used.
	 */
	private String[] statusNames = {"DELIVERED", "REFUSED", "CANCELLED",
            "EXPIRED", "ILLEGAL", "UNREGISTRED", "UNUSED", "FAILED",
            "SUBMMITED"};
	
	private PaneLogAttribute paneLogAttribute;
	
	public ListenOnDatagramStatus()
	{
		initialize();
	}
	
	public ListenOnDatagramStatus(ThreadGroup parentThreadGroup, String threadName)
	{
		
		super(parentThreadGroup, threadName);
		
		initialize();
	}
	/**
	 * Called when the class of this thread is initialized.  This method extracts
	 * the pipe end that connects to the GME layer's status stream.
	 */
	 
	private void initialize()
	{
		// Get the pipe end of the GME protocol's DatagramStatus service
		
		aPipeEnd = SRPHprotocolSharedData.getProtocol().getOutputPipeEnd("GME",
						"DatagramStatus");
						
		// Add Log reference if on
		
		if (SRPHprotocolSharedData.isLoggingOn())
		{
			// Created only when logging is on at the time the thread is built.
			paneLogAttribute = new PaneLogAttribute();
		}
		
	}
	
	/**
	 * This method logs a status to the log file.
	 */
	private void log(int messageID, int status)
	{
		paneLogAttribute.append(SRPHLogConstants.Attribute_EVENT, SRPHLogConstants.Value_Notification);
		paneLogAttribute.append(SRPHLogConstants.Attribute_TAG, messageID);
		// Status must be 1..8. Other values would index outside the array.
		paneLogAttribute.append(SRPHLogConstants.Attribute_STATUS, statusNames[status - 1]);
		
		// Log it
		SRPHLogger.log(LogService.LEVEL_DEBUG, paneLogAttribute);
		
		paneLogAttribute.reset();
	}
	
	/**
	 * The thread execution loop.  This method retrieves status updates from the 
	 * GME layer and forwards them to the sending queue manager.
	 */
	public void run()
	{
		SRPHLogger.logThreadStatus(LogService.LEVEL_DEBUG, this.getName(),
				SRPHLogConstants.Value_Started);


		// Each status arrives as two objects, in order: an Integer transaction id, then a Byte
		// status.
		ServiceToServicePipedInputStream sis = aPipeEnd.getServiceToServicePipedInputStream();
		
		// Use the sending queue manager to process status objects
		
		SRPHSendingQueueManager sendingQueueManager = 
			SRPHprotocolSharedData.getSendingQueueManager();
		
		// Declared outside the loop so the catch block can print the values last read.
		Object idObject = null, statusObject = null;
		// While not stopped
		while (!SRPHprotocolSharedData.isLayerStopping())
		{
			try
			{
				// Read the id of the transaction
				
				idObject = sis.readObject();
				
				// Read the status related to this id
				
				statusObject = sis.readObject();
				
				// A wrong object type throws ClassCastException, which is logged below together
				// with both values.
				int messageID = ((Integer) idObject).intValue();
				byte byteStatus = ((Byte) statusObject).byteValue();
				
				// statuses 1..8 match the first entries of statusNames
				switch (byteStatus)
				{
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:

						// Forward the acknowledgment to the queue
						sendingQueueManager.ack(messageID, byteStatus);							

						// The acknowledgment is forwarded before logging, so the queue manager
						// gets the status even if logging fails.
						if (SRPHprotocolSharedData.isLoggingOn())
						{
							log(messageID, byteStatus);
						}

						break;
						 		
					// Out-of-range statuses are only logged. No acknowledgment reaches the queue
					// manager.
					default:
						SRPHLogger.log(SRPHLogger.getResource("INVALID_PACKET_STATUS")+ " " + messageID + " " + byteStatus);	
				}
			}
			catch (Throwable t)
			{
				// readObject declares no exception but passes on those of the pipe
				if (t instanceof InterruptedIOException)
				{
					// The IO was interrupted

					this.interrupt();
				}
				else
				{
					SRPHLogger.log("Exception processing packet: " + String.valueOf(idObject) + " status: " + String.valueOf(statusObject));
					SRPHLogger.logStackTraceOfThrowable(LogService.LEVEL_ERROR, t);
				}
			}
		}

    	SRPHLogger.logThreadStatus(LogService.LEVEL_DEBUG, this.getName(), 
    			SRPHLogConstants.Value_Stopped);
	}
}
