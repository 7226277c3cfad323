package net.rim.protocol.servicebookpusher.thread;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.xml.bind.JAXBException;

import net.rim.protocol.servicebookpusher.SBPusherSharedData;
import net.rim.protocol.servicebookpusher.logging.SBPusherLogConstants;
import net.rim.protocol.servicebookpusher.logging.SBPusherLogger;
import net.rim.protocol.servicebookpusher.packet.SBPusherLowerLayerPacket;
import net.rim.protocol.servicebookpusher.runnable.SBPProtocolSession;
import net.rim.service.ServiceToServiceFilterInputStream;
import net.rim.utility.formatting.FormatByteArray;
import net.rim.web.server.service.push.PushCommandThread;
import net.rim.web.server.service.sbp.SBP10Handler;
import net.rim.web.server.service.sbp.SBPException;
import net.rim.web.server.service.sbp.SBPMessageInfo;
import net.rim.web.server.service.sbp.command.SBPushResultNotificationCommand;
import net.rim.shared.service.log.LogService;

/**
 * The thread that listens for client packets and then processes these packets
 */
public class ListenForClientsPackets extends Thread {

	private ServiceToServiceFilterInputStream ins;

	public ListenForClientsPackets(final ThreadGroup threadgroup, final String name) {
		super(threadgroup, name);
		try {
			// Any Throwable from opening the stream is discarded here, so the thread is still
			// built, with ins left null.
			ins = ServiceToServiceFilterInputStream.create(SBPusherSharedData.getProtocol(), "GME", 1); //$NON-NLS-1$
			initialize();
		} catch (Throwable throwable) {
			;
		}
	}

	private void initialize() throws Throwable {
	}

	public void run() {
		SBPusherLogger.logThreadStatus(LogService.LEVEL_DEBUG, getName(), SBPusherLogConstants.Value_Started);

		// The loop ends when the layer-stopping flag is set, when no stream was opened, or when
		// the stream fails with an I/O error; an interrupt does not end it.
		while (ins != null && !SBPusherSharedData.isLayerStopping()) {
			try {
				final SBPusherLowerLayerPacket sBPacket = (SBPusherLowerLayerPacket) ins.readPacket();
				//log
				SBPusherLogger.log(sBPacket.toString());

				// While the connection is alive, process the Acknowledgement Packet
				processPacket(sBPacket);
			}
			catch (InterruptedIOException iioe) {
				// A read timeout or interruption only sets this thread's interrupt flag again, and
				// the loop goes on to the next read.
				interrupt();
			}
			catch (IOException ioe) {
				ioe.printStackTrace();
				break;
			}
			catch (Throwable e) {
				// Any other failure, including a packet that is not an SBPusherLowerLayerPacket,
				// is printed and reading continues.
				e.printStackTrace();
			}
		}
		SBPusherLogger.logThreadStatus(LogService.LEVEL_DEBUG, getName(), SBPusherLogConstants.Value_Stopped);
	}

	/**
	 * Turns a device acknowledgement into a result notification, but only when its device id has a
	 * pending entry in the notifying-URL list; other packets are dropped.
	 */
	private void processPacket(SBPusherLowerLayerPacket packet) {
		// Lowercased before the lookup, so entries in the notifying-URL list match only if their
		// keys are lowercase.
		String imei = packet.getDeviceIdentificationString().toLowerCase();

		// Check if the device identifier is matched with any pending notification
		SBPMessageInfo info = (SBPMessageInfo) SBPProtocolSession.getNotifyingUrlsList().get(imei);
		if (info != null) {
			String xmlOut = null;
			// If conversion throws a JAXBException or SBPException, nothing is logged or queued
			// and the pending entry stays in the list.
			try {
				// Get the XML format acknowledgement
				SBP10Handler handler = new SBP10Handler();
				xmlOut = handler.convertPacket(packet.getData());

				// Log the acknowledgement packet and the xml format of the push
				StringBuffer message = new StringBuffer();
				message.append(SBPusherLogger.getResource("SBPUSH_ACTION")); //$NON-NLS-1$
				message.append(' ');
				message.append(SBPusherLogger.getResource("ACKNOWLEDGEMENT_RECEIVED_FROM_PIN")); //$NON-NLS-1$
				message.append(' ');
				message.append(imei);
				message.append(" ["); //$NON-NLS-1$
				message.append(FormatByteArray.toHexString(packet.getData()));
				message.append(']');
				SBPusherLogger.log(LogService.LEVEL_DEBUG, message.toString());

				message = new StringBuffer(1024);
				message.append(SBPusherLogger.getResource("SBPUSH_ACTION")); //$NON-NLS-1$
				message.append(' ');
				message.append(SBPusherLogger.getResource("ACKNOWLEDGEMENT_SENT_FOR_PIN")); //$NON-NLS-1$
				message.append(' ');
				message.append(imei);
				message.append(" : "); //$NON-NLS-1$
				message.append(xmlOut);

				SBPusherLogger.log(LogService.LEVEL_DEBUG, message.toString());
				
				// The XML is stored on the shared info before the command is queued, so the
				// command carries this acknowledgement.
				info.setXmlBody(xmlOut);

				PushCommandThread.enqueue(new SBPushResultNotificationCommand(info));
			}
			catch (JAXBException jaxbe) {
			}
			catch (SBPException e) {
			}
		}
	}
}
