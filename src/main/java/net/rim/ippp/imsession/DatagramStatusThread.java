/*
 * Reads delivery status reports from the "DatagramStatus" channel and releases the matching
 * packets from the device queue manager. Each report is two objects read in order, an Integer
 * packet id and then a Byte status. Statuses 1 to 8 acknowledge the packet and, when logging is
 * on, log the status name. Any other value is only logged as invalid, and the packet stays
 * unacknowledged.
 */
package net.rim.ippp.imsession;

import java.io.InterruptedIOException;

import net.rim.ippp.app.server.im.core.ImProxy;
import net.rim.ippp.proxy.logging.LogAttributeKeys;
import net.rim.ippp.proxy.logging.ProxyLog;
import net.rim.ippp.proxy.queue.DeviceQueueManager;
import net.rim.ippp.translation.ByteBuffer2;
import net.rim.ippp.translation.DataReader;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class DatagramStatusThread extends Thread
{
	private ByteBuffer2 datagramStatusSource;

	/**
	 * Indexed by status minus one, so status 1 maps to "DELIVERED"; run has no case for status 9,
	 * so the ninth name is never looked up from there.
	 */
	private String[] statusNames = new String[]{
		"DELIVERED",
		"REFUSED",
		"CANCELLED",
		"EXPIRED",
		"ILLEGAL",
		"UNREGISTRED",
		"UNUSED",
		"FAILED",
		"SUBMMITED"
	};

	private PaneLogAttribute paneLog;

	public DatagramStatusThread()
	{
		initialize();
	}

	public DatagramStatusThread(ThreadGroup aThreadGroup, String aString)
	{
		super(aThreadGroup, aString);
		initialize();
	}

	private void initialize()
	{
		datagramStatusSource = ImProxy.getProtocol().openChannel("GME", "DatagramStatus");

		if (ImProxy.isLoggingEnabled())
		{	
			paneLog = new PaneLogAttribute();
		}
	}

	/**
	 * Callers must check ImProxy.isLoggingEnabled first, because paneLog exists only if logging
	 * was enabled at construction. The id is masked to an unsigned 32-bit value, so -1 logs as
	 * "FFFFFFFF".
	 */
	private void logDatagramStatus(int aPacketId, int astatus)
	{	
		paneLog.add(LogAttributeKeys.EVENT_KEY, LogAttributeKeys.DATAGRAM_STATUS);
		paneLog.add(LogAttributeKeys.PACKET_ID, Long.toHexString(((long)aPacketId & 0xFFFFFFFFL)).toUpperCase());  
		paneLog.append(LogAttributeKeys.STATUS_KEY, statusNames[astatus - 1]);
		ProxyLog.logAttributes(4, paneLog);	
		paneLog.reset();
	}

	@Override
	public void run() 
	{	
		ProxyLog.logWithTag(4, getName(), LogAttributeKeys.THREAD_STARTED);
		DataReader datagramStatusReader = datagramStatusSource.getReader();		
		DeviceQueueManager queueManager = ImProxy.getQueueManager();
		Object oPacketId = null, oStatus = null;
		while (!ImProxy.isShuttingDown()) {
			try {	
				oPacketId = datagramStatusReader.readObject();
				oStatus = datagramStatusReader.readObject();
				int packetId = ((Integer)oPacketId).intValue();
				byte status = ((Byte)oStatus).byteValue();
				switch(status) {
					case 1: // DELIVERED
					case 2: // REFUSED
					case 3: // CANCELLED
					case 4: // EXPIRED
					case 5: // ILLEGAL
					case 6: // UNREGISTRED
					case 7: // UNUSED
					case 8: // FAILED
						queueManager.acknowledgePacket(packetId);
						if(ImProxy.isLoggingEnabled())
							logDatagramStatus(packetId, status);	
						break;
					default :
						ProxyLog.logInfo(ProxyLog.lookupKey("INVALID_PACKET_STATUS") + " " + packetId + " " + status);
				}
			} catch (InterruptedIOException e) {
				// Sets the interrupt flag; the loop keeps reading until the proxy reports
				// shutdown.
				interrupt();
			} catch (Throwable e) {
				// A report whose objects are not an Integer and a Byte fails the casts and ends up
				// here, with both raw objects logged.
				ProxyLog.logInfo("Exception processing packet: " + String.valueOf(oPacketId) + " status: " + String.valueOf(oStatus));
				ProxyLog.logException(1, e);
			}
		}	
		ProxyLog.logWithTag(4, getName(), LogAttributeKeys.THREAD_STOPPED);	
	}
}
