/*
 * Base for runnable jobs that carry a payload and record create, queue, start and end times in
 * milliseconds, with queue time first equal to create time.
 */
package net.rim.ippp.threading;

public abstract class TimedJob implements Runnable {
	public long createTime = -1;
	public long queueTime = -1;
	public long startTime = -1;
	public long endTime = -1;
	public long sequence;
	public Object payload;
	
	public TimedJob(Object payload)
	{
		this.payload = payload;
		this.createTime = System.currentTimeMillis();
		this.queueTime = createTime;
	}
	
	
	public Object getPayload()
	{
		return payload;
	}
	
	
	public void markStarted() {
		this.startTime = System.currentTimeMillis();
	}

	public void markFinished() {
		this.endTime = System.currentTimeMillis();
	}

	/**
	 * Needs both marks first, since unset times stay -1.
	 */
	public long getRunTime() {
		return endTime - startTime;
	}
	

	
	public long getSequence()
	{
		return sequence;
	}
	public void setQueueTime(long queueTime) {
		this.queueTime = queueTime;
	}
}
