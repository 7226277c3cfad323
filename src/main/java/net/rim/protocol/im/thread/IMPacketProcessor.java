package net.rim.protocol.im.thread;

import java.io.IOException;
import java.io.InterruptedIOException;

import net.rim.device.apps.internal.qm.proxy.IMPacket;
import net.rim.protocol.im.IMSharedData;
import net.rim.protocol.im.logging.IMLogConstants;
import net.rim.protocol.im.logging.IMLogger;
import net.rim.protocol.iplayer.logging.IPLayerLogConstants;
import net.rim.service.ServiceToServiceFilterInputStream;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.utility.threading.JobPoolManager;

/**
 *  IM Server to Device packet processor
 */

public class IMPacketProcessor extends Thread
{
	private ThreadGroup parentThreadGroup;

	/**
	 * Stream of IM Server to Device packets
	 */
	private ServiceToServiceFilterInputStream ins;

	/*
	 * Logging related stuff
	 */
	private PaneLogAttribute paneLogAttribute;

	/**
	 * Any setup failure is rethrown as a plain Exception that carries only the original's toString
	 * text, without its stack trace.
	 */
	public IMPacketProcessor(ThreadGroup parentThreadGroup, String name) throws Exception
	{
		super(parentThreadGroup, name);
		try
		{
			this.parentThreadGroup = parentThreadGroup;

			ins = ServiceToServiceFilterInputStream.create(IMSharedData.getIMProtocol(), "GME", 1);

			initialize();

		}
		catch(Throwable t)
		{
			throw new Exception(t.toString());
		}
	}

	private void initialize() throws Throwable
	{

		// Logging
		paneLogAttribute = new PaneLogAttribute();
	}

	public void run()
	{
		IMLogger.logThreadStatus(4, getName(),
				IMLogConstants.Value_Started);
		StringBuffer sb = new StringBuffer();

		// The stop flag is checked only between packets, because readPacket blocks.
		while(IMSharedData.isLayerStopping() == false)
		{

			try
			{
				// Block on IM Server packets
				IMPacket packet = (IMPacket) ins.readPacket();

				// Binds the packet to this processor so it can call back sendMessage; in a
				// subclass such as IMLoadProcessor, that routes replies to the override.
				packet.initialize(this);

				log(packet);

				// Give IMPacket to thread manager for processing
				JobPoolManager.schedualJob(packet);
			}
			catch(InterruptedIOException e)
			{
				// Sets the interrupt flag again; the loop itself ends only when the layer is
				// stopping.
				interrupt();
			}
			catch(Throwable e)
			{
				// Any other failure is logged and the loop goes on to the next packet.
				IMLogger.logStackTraceOfThrowable(1, e);

			}

		}
		IMLogger.logThreadStatus(4, getName(),
				IMLogConstants.Value_Stopped);

	}

	/**
	 * This method is called by IMPacket to request sending itself to out stream
	 */
	public void sendMessage(IMPacket packet) throws IOException
	{
		IMSharedData.getDatagramPacketSender().send(packet);
	}

	/*
	 * Logs incoming IMPacket
	 */
	private void log(IMPacket packet)
	{
		// The shared attribute object is used without locking; this is only called from run().
		paneLogAttribute.append(IPLayerLogConstants.Attribute_EVENT,
				IPLayerLogConstants.Value_Receiving);
		packet.appendLogAttributes(paneLogAttribute);
		IMLogger.log(4, paneLogAttribute);
		paneLogAttribute.reset();
	}
}
