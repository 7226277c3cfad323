/*
 * Attaches a child's byte source to the parent multi-get's scheduler on the first transfer event
 * it sees. That event can be a request for items, completion or an error.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.pipeline;

import net.rim.utility.buffer2.Source2;
import net.rim.utility.buffer2.TransferListenerAdapter;

class ChildCompletionListener extends TransferListenerAdapter
{
	boolean completed;
	final Source2 queue;
	final MultiGetChildListener listener;
	
	ChildCompletionListener(MultiGetChildListener listener, Source2 queue)
	{
		this.listener = listener;
		this.queue = queue;
	}
	
	@Override
	public void onRequest(int itemCount)
	{
		markCompleted();
	}
	
	@Override
	public void onComplete()
	{
		markCompleted();
	}
	
	@Override
	public void onError(Throwable ex)
	{
		markCompleted();
	}

	/**
	 * The completed flag makes the source attach once, however many events follow.
	 */
	private void markCompleted() {
		if(!completed)
		{
			completed = true;
			listener.multiGet.scheduler.attachSource(queue);
		}
	}
}
