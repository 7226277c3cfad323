/*
 * Blocking queue that also issues rising sequence numbers from 1 and remembers the last one
 * handled, so callers can test whether a job is next in order.
 */
package net.rim.ippp.threading;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

public class OrderedJobQueue<InOrderJob> extends LinkedBlockingQueue<InOrderJob> {
	private static final long serialVersionUID = 562878988635825144L;
	
	private long lastSequence = 0;
	private Object owner;

	private AtomicLong sequenceCounter = new AtomicLong(0);


	public OrderedJobQueue(Object owner) {
		this.owner = owner;
	}

	public long nextSequence()
	{
		return this.sequenceCounter.incrementAndGet();
	}
	
	public Object getOwner()
	{
		return this.owner;
	}

	
	public boolean isNextInOrder(long sequence)
	{
		// After setLastSequence(4), only sequence 5 is next in order.
		return sequence == (lastSequence + 1);
	}

	public void setLastSequence(long sequence) {
		this.lastSequence = sequence;
	}
	

}
