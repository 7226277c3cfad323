/*
 * Keeps one DeviceQueue per device identification string and passes packets from it to a
 * DatagramPacketSender. send queues a packet, or drops it when the device already has
 * maxOutStandingPackets, and then sends whatever the queue's window allows. ack uses the packet-ID
 * map filled during sending to find the device, frees the slot, and sends again. Each of the two
 * maps is guarded by its own lock.
 */
package net.rim.protocol.smp.queue;

import java.io.IOException;
import java.util.HashMap;

import net.rim.protocol.smp.SmpSharedData;
import net.rim.protocol.smp.logging.SmpLogConstants;
import net.rim.protocol.smp.logging.SmpLogger;
import net.rim.protocol.smp.packet.SmpPacket;
import net.rim.protocol.smp.thread.DatagramPacketSender;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.shared.service.log.LogService;

/**
 * Sends messages if not then queues.
 */
public class SmpSendingQueueManager {

	/**
	 * Device identification string to DeviceQueue. A queue is created on the first send for a
	 * device and is never removed here.
	 */
	private HashMap devicesQueues;

	/**
	 * Packet ID to device string. Filled just before each send and emptied by ack; a reused ID
	 * replaces the earlier entry.
	 */
	private HashMap mappingPacketIDToDevice;

	private DatagramPacketSender datagramPacketSender;

	//flow control window size
	private int windowSize;

	/**
	 * Limit per device on queued plus pending packets, checked in send.
	 */
	private static int maxOutStandingPackets = 300;

	public SmpSendingQueueManager() {
		initialize();
	}

	/**
	 * This check the deviceQueues for packetID and then triggers queue send
	 * 
	 * @param packetID
	 */
	public void ack( int packetID) {
		Integer key = new Integer( packetID);

		Object device = null;
		synchronized( mappingPacketIDToDevice) {
			// remove rather than get, so a second ack for the same ID finds nothing and does
			// nothing.
			device = mappingPacketIDToDevice.remove( key);
		}
		if( device != null) {
			DeviceQueue dq;
			synchronized( devicesQueues) {
				dq = (DeviceQueue) devicesQueues.get( device);
			}
			if( dq != null) {
				dq.ack( packetID);
				// The acked slot is now free, so waiting packets can go out.
				sendFromDeviceQueue( dq);
			}
		}
	}

	public HashMap getDevicesQueues() {
		return devicesQueues;
	}

	public void initialize() {
		devicesQueues = new HashMap();
		mappingPacketIDToDevice = new HashMap();
		try {
			// Defaults to 5 when the property is absent.
			windowSize = Integer.parseInt( SmpSharedData.getProperties().getProperty(
					"SMP.queue.flowcontrol.window.size", "5"));
		} catch( Throwable t) {
			// Any parse failure, for example a non-numeric value, gives -1. New DeviceQueues then
			// hand out one packet per get without waiting for acks.
			windowSize = -1;
		}

		datagramPacketSender = SmpSharedData.getDatagramPacketSender();
	}

	private void logCreateQueue( String pin) {
		PaneLogAttribute pla = new PaneLogAttribute();
		pla.append( SmpLogConstants.Attribute_EVENT, SmpLogConstants.Value_CreatedQueue);
		pla.append( SmpLogConstants.Attribute_DEVICEPIN, pin);
		
		SmpLogger.log( LogService.LEVEL_DEBUG, pla);
		pla = null;
	}
	
	private void logDropped( SmpPacket packet) {
		PaneLogAttribute pla = new PaneLogAttribute();
		pla.append( SmpLogConstants.Attribute_EVENT, SmpLogConstants.Value_Dropped);
		
		packet.appendLogAttributes( pla);
		
		SmpLogger.log( LogService.LEVEL_DEBUG, pla);
		pla = null;
	}
	
	/**
	 * Queues the packet for the device it is addressed to, dropping it if the
	 * queue is full, and sends what the queue allows.
	 * 
	 * @param p
	 */
	public void send( SmpPacket p ) {
		DeviceQueue dq = null;
		if( p != null) {
			String pin=p.getDeviceIdentificationString();
			synchronized( devicesQueues) {
				if( !devicesQueues.containsKey( pin)) {
					if( SmpSharedData.isLoggingOn()) {
						logCreateQueue( pin);
					}
					dq = new DeviceQueue( windowSize);
					devicesQueues.put( pin, dq);
				} else {
					dq = (DeviceQueue) devicesQueues.get( pin);
				}
			}

			if( dq != null) {
				// With 300 packets already queued or pending, the new packet is logged as dropped,
				// but a send is still attempted for the queue.
				if( dq.size()<maxOutStandingPackets) {
					dq.add( p);
				}else {
					logDropped( p);	
				}
				sendFromDeviceQueue( dq);
			}
		}
	}

	/**
	 * @param dq
	 */
	private void sendFromDeviceQueue( DeviceQueue dq) {
		{
			// Null when nothing is queued or the window is full.
			SmpPacket[] pcks = dq.get();
			if( pcks != null) {
				for( int i = 0; i < pcks.length; i++) {
					if( pcks[i] != null) {
						synchronized( mappingPacketIDToDevice) {
							// The mapping is stored before sending so that an ack that arrives
							// quickly can find the device.
							mappingPacketIDToDevice.put( new Integer( pcks[i].getPacketID()), pcks[i]
									.getDeviceIdentificationString());
						}
						try {
							datagramPacketSender.send( pcks[i]);
						} catch( IOException ioe ) {
							// The packet's placeholder stays pending in the DeviceQueue until an
							// ack with its ID arrives.
							SmpLogger.logStackTraceOfThrowable( LogService.LEVEL_ERROR, ioe);
						}
					}
				}
			}
		}
	}

}
