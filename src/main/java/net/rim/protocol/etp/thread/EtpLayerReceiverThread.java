/*
 * Forwarding loop that takes each packet from the shared ETP queue and writes those of type 1 to a
 * "GME" service pipe, dropping every other type. The pipe is opened from EtpLayerSharedData's
 * Service at construction time.
 */
package net.rim.protocol.etp.thread;

import net.rim.protocol.etp.EtpLayerSharedData;
import net.rim.protocol.etp.packet.EtpLayerPacket;
import net.rim.service.ServicePipes;
import net.rim.service.ServiceToServiceFilterOutputStream;

/**
 * receiver thread
 */


public class EtpLayerReceiverThread extends Thread
{
	private ServiceToServiceFilterOutputStream outs;
	
	
	/**
	 * constructor
	 * @param inName
	 */
	public EtpLayerReceiverThread(String inName)
	{
		super(inName);
		try
		{
			// setService must already have been called. Any failure here is swallowed and leaves
			// outs null, so later writes fail inside run's catch.
			outs = (new ServicePipes(EtpLayerSharedData.getService(), "GME")).getServiceToServiceFilterOutputStream();
		}
		catch (Throwable t)
		{
		}
	}
	
	
	public void run()
	{
		while (true)
		{
			EtpLayerPacket packet = EtpLayerSharedData.getPacket();
			
			try
			{
				// Only packets of type 1 are forwarded
				if (packet.getType() == 1)
				{
					outs.writePacket(packet);
				}
			}
			catch (Throwable t)
			{
			}
		}
	}
}
