package net.rim.ippp.messaging.transport;

import java.io.InterruptedIOException;

import net.rim.ippp.messaging.packet.RawFrame;
import net.rim.ippp.server.core.messaging.packet.transport.message.GmeDatagram;
import net.rim.ippp.core.base.gme.messaging.transport.message.MessageCallback;
import net.rim.ippp.server.core.messaging.packet.transport.logging.GmeLogger;
import net.rim.ippp.translation.ChannelFactory;

/**
 * DESCRIPTION Reads frames from a lower layer and hands them up as datagrams
 *
 */
public class LowerLayerSender extends Thread
{
	/**
	 * The callback handler to send converted packets to
	 */
	public MessageCallback upper;

	/**
	 * The queue of frames to convert and hand up
	 */
	public ChannelFactory queue;

	/**
	 * @param group
	 */
	public LowerLayerSender(ThreadGroup group, MessageCallback upper, ChannelFactory queue)
	{
		super(group, "GME::IncomingMessagesFromLowerLayer" + queue.getName());
		this.upper = upper;
		this.queue = queue;
	}

	/**
	 * Sends a frame up the stack to above layers
	 *
	 */
	public void deliverFrame(RawFrame frame, byte[] data) throws Throwable
	{
		GmeDatagram dgm = GmeDatagram.parse(frame.getAddress(), data, upper);
		// The frame's name is carried over as the datagram label.
		dgm.setLabel(frame.getName());
		dgm.process();
	}

	/**
	 * Inherited from Thread
	 */
	@Override
	public void run()
	{
		while (!this.isInterrupted())
		{
			try
			{
				// An object that is not a RawFrame fails the cast and is logged, and the loop
				// continues.
				RawFrame frame = (RawFrame) queue.read();
				// Only types 5 and 8 are handed up; other frames are read and dropped without
				// logging.
				if(frame.getType() == 5 || frame.getType() == 8)
				{
					if(frame.getAddress()!=null){
						GmeLogger.logReceivedFromLowerLayer(frame.getIv(), frame.getLength(), frame.getAddress().length);
					}else{
						GmeLogger.logReceivedFromLowerLayer(frame.getIv(), frame.getLength(), 0);
					}

					// The frame's iv field carries the data bytes that are parsed into the
					// datagram.
					deliverFrame(frame, frame.getIv());
				}
			}
			catch (InterruptedIOException iio)
			{
				// Sets the interrupt flag again so the loop condition ends the thread.
				this.interrupt();
			}
			catch (InterruptedException ie)
			{
				this.interrupt();
			}
			catch (Throwable e)
			{
				GmeLogger.logError("IncomingMessagesFromLowerLayer","run", e);
			}
		}
	}
}
