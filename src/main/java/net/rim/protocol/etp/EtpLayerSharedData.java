/*
 * Holds process-wide static state for the ETP layer: one Service reference and a FIFO of incoming
 * packets. Producers call putPacket, which wakes a consumer blocked in getPacket while the queue
 * is empty.
 */
package net.rim.protocol.etp;

import java.util.Vector;

import net.rim.protocol.etp.packet.EtpLayerPacket;
import net.rim.service.Service;

/**
 * ETP layer shared data
 */
public class EtpLayerSharedData
{

	private static Service service;
	private static Vector  incomingPackets = new Vector();


	public static Service getService()
	{
		return service;
	}

	public static void setService(Service inService)
	{
		service = inService;
	}

	
	public static void putPacket(EtpLayerPacket inPacket)
	{
		synchronized (incomingPackets)
		{
			incomingPackets.addElement(inPacket);
			incomingPackets.notify();
		}
	}


	public static EtpLayerPacket getPacket()
	{
		synchronized (incomingPackets)
		{
			try
			{
				// A loop, not a single check, re-tests emptiness after every wake-up, so remove(0)
				// never runs on an empty Vector.
				while (incomingPackets.isEmpty())
				{
					incomingPackets.wait();
				}
				return (EtpLayerPacket)incomingPackets.remove(0);
			
			}
			catch (InterruptedException ie)
			{
				// An interrupt ends the wait with null instead of a packet, so callers must expect
				// null.
				return null;
			}
		}
	}
}
