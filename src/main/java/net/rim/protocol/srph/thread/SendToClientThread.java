/*
 * Queues packets for one client and writes them from this thread, in the order they were queued.
 * send appends to pending and wakes run; run takes one packet at a time under the lock, then
 * writes and flushes it outside the lock, so callers of send never wait on the socket. The thread
 * ends when the layer stops, when endThread is called, or on the first write failure; packets
 * still queued at that point are not sent.
 */
package net.rim.protocol.srph.thread;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import net.rim.protocol.srp.packet.SrpPacket;
import net.rim.protocol.srph.SRPHprotocolSharedData;
import net.rim.protocol.srph.logging.SRPHLogger;
import net.rim.shared.service.log.LogService;

/**
 * Sends the packets for one SRPH client to its socket, in the order they were given to send.
 */
public class SendToClientThread extends Thread
{
	private final DataOutputStream outs;

	private final ArrayList pending = new ArrayList();

	private volatile boolean ended;

	public SendToClientThread(ThreadGroup threadGroup, String threadName, DataOutputStream outs)
	{
		super(threadGroup, threadName);
		this.outs = outs;
	}

	/**
	 * Queues the packet for the client.
	 */
	public void send(SrpPacket packet)
	{
		synchronized (pending)
		{
			pending.add(packet);
			pending.notify();
		}
	}

	public void endThread()
	{
		// The flag is set before the notify, so the woken loop sees it on its next check.
		ended = true;
		synchronized (pending)
		{
			pending.notify();
		}
	}

	@Override
	public void run()
	{
		while (!SRPHprotocolSharedData.isLayerStopping() && !ended)
		{
			try
			{
				SrpPacket packet = null;
				synchronized (pending)
				{
					if (pending.isEmpty())
					{
						// The 5-second timeout means a layer stop is noticed within about 5 s even
						// when nothing calls notify.
						pending.wait(5000);
					}
					// The list is checked again because the wait can end on a timeout or on
					// endThread's notify with nothing queued.
					if (!pending.isEmpty())
					{
						packet = (SrpPacket) pending.remove(0);
					}
				}
				if (packet != null)
				{
					packet.writeToStream(outs);
					outs.flush();
				}
			}
			catch (InterruptedException e)
			{
				// the layer may be stopping; the loop checks
			}
			catch (Throwable t)
			{
				SRPHLogger.logStackTraceOfThrowable(LogService.LEVEL_DEBUG, t);
				try
				{
					// Any failure in writing closes the stream and ends the thread, so a broken
					// client stops its sender.
					outs.close();
				}
				catch (IOException e)
				{
					// the socket is gone already
				}
				return;
			}
		}
	}
}
