/*
 * Reads delivery-status notifications from the lower "GME" service's "DatagramStatus" pipe, each
 * read as an Integer tag followed by a Byte status. Statuses 1 to 8 acknowledge the tag with the
 * shared SendingQueueManager and are logged by name when logging is on, while other values are
 * logged as invalid. The loop runs until the layer reports it is stopping.
 */
package net.rim.protocol.im.thread;

import java.io.InterruptedIOException;

import net.rim.protocol.im.IMSharedData;
import net.rim.protocol.im.logging.IMLogConstants;
import net.rim.protocol.im.logging.IMLogger;
import net.rim.protocol.im.queue.SendingQueueManager;
import net.rim.service.PipeEnd;
import net.rim.service.ServiceToServicePipedInputStream;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 *  For Device Status Notification Datagram
 */

public class ListenOnDatagramStatus extends Thread {
	private PipeEnd aPipeEnd;
	/**
	 * Indexed by status minus one, so status 1 maps to DELIVERED and 8 to FAILED; run accepts only
	 * 1 to 8, so the ninth entry is never reached.
	 */
	private String[] statusNames = {
			"DELIVERED", "REFUSED", "CANCELLED", "EXPIRED", "ILLEGAL",
			"UNREGISTRED", "UNUSED", "FAILED", "SUBMMITED" };

	/*
	 * Logging related stuff
	 */
	private PaneLogAttribute paneLogAttribute;



	public ListenOnDatagramStatus() {
		initialize();
	}

	public ListenOnDatagramStatus(ThreadGroup parentThreadGroup,
			String threadName) {
		super(parentThreadGroup, threadName);
		initialize();
	}

	private void initialize() {
		// Lookup PipeEnd for information flow from upper service to low level
		// service.
		aPipeEnd = IMSharedData.getIMProtocol().getVirtualPipeEndOfLowerService(
				"GME", "DatagramStatus");

		// Logging
		if (IMSharedData.isLoggingOn()) {
			// Created only when logging is on, so log may only be called under the same check, as
			// run does.
			paneLogAttribute = new PaneLogAttribute();
		}
	}

	/*
	 * Logs Device Status Notification for datagram sent
	 */
	private void log(int tag, int status) {
		paneLogAttribute.append(IMLogConstants.Attribute_EVENT,
				IMLogConstants.Value_Notification);
		paneLogAttribute.append(IMLogConstants.Attribute_TAG, tag);
		paneLogAttribute.append(IMLogConstants.Attribute_STATUS,
				statusNames[status - 1]);

		IMLogger.log(4, paneLogAttribute);
		paneLogAttribute.reset();
	}

	/**
	 * Thread run method
	 */
	public void run() {
		IMLogger.logThreadStatus(4, getName(),
				IMLogConstants.Value_Started);

		ServiceToServicePipedInputStream sspin = aPipeEnd
				.getServiceToServicePipedInputStream();

		SendingQueueManager sQM = IMSharedData.getSendingQueueManager();

		Object tagObj = null;
		Object statusObj = null;

		while (IMSharedData.isLayerStopping() == false) {
			try {
				// Block on tag
				tagObj = sspin.readObject();

				// Block on status
				statusObj = sspin.readObject();

				// Give tag,status pair to SendingQueueManager.ack() for processing
				int tag = ((Integer) tagObj).intValue();
				// A tag or status of an unexpected type fails the cast and falls through to the
				// Throwable handler, which logs both raw values.
				byte status = ((Byte) statusObj).byteValue();

				switch (status) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
					// Every status from 1 to 8, success or failure alike, is passed to ack with
					// its tag.
					sQM.ack(tag);
					if (IMSharedData.isLoggingOn()) {
						log(tag, status);
					}
					break;
				default:
					IMLogger.log(IMLogger
							.getResource("INVALID_PACKET_STATUS")
							+ " "
							+ tag + " " + status);
				}

			} catch (InterruptedIOException iioe) {
				// Sets the interrupt flag; the loop still ends only when the layer reports
				// stopping.
				interrupt();
			} catch (Throwable t) {
				IMLogger
				.log("Exception processing packet: "
						+ String.valueOf(tagObj) + " status: "
						+ String.valueOf(statusObj));
				IMLogger.logStackTraceOfThrowable(1, t);
			}

		}
		IMLogger.logThreadStatus(4, getName(),
				IMLogConstants.Value_Stopped);

	}

}
