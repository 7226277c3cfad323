package net.rim.utility.threading;

import java.util.ArrayList;

/**
 * Thread safe FIFO queue used as communication method between the listening tread and the job processing threads.
 */

public class JobQueue
{
	private ArrayList<Runnable> jobs;
	
	public int maxJobQueue=1000;

	/**
	 * Job Queue Constructor
	 */
	public JobQueue()
	{
		jobs = new ArrayList<Runnable>();
	}

	/**
	 * Sets the maximum size of queue
	 * @param _maxJobQueue
	 */
	public void setMaxJobQueue(int _maxJobQueue)
	{
		maxJobQueue=_maxJobQueue;
	}
	
	public int getMaxJobQueue(){
		return maxJobQueue;
	}

	/**
	 * Called (usually by listening thread) to add a job to the queue The method will issue a notify command to the
	 * queue which will cause waiting job handle threads to wake up and accept the job if it has not been handled yet.
	 *
	 * @param job
	 */
	public void addJob(Runnable job)
	{
		// Null jobs are dropped here, so getJob never returns null.
		if (job == null)
		{
			return;
		}
		synchronized(this)
		{
			jobs.add (job);
			// One notify is enough, because each add supplies one job for one waiter.
			this.notify();
		}
	}
	
	/**
	 * Clean the job Queue
	 */
	public synchronized void clean(){
		jobs.clear();
	}

	/**
	 * Retrieves the next job free to be processed from the queue.
	 * When there are no jobs available the calling thread waits indefinitely until a job is added to
	 * the queue.
	 *
	 * @return the next job
	 * @throws InterruptedException
	 */
	public Runnable getJob() throws InterruptedException
	{
		Runnable job = null;
		synchronized(this)
		{
			// A loop rather than an if: a woken thread checks again, which covers spurious wakeups
			// and a job taken first by another consumer.
			while (jobs.size() == 0)
			{
				wait();
			}
			job =jobs.remove(0);
		}
		return job;
	}

	/**
	 * Returns the size of the queue
	 * @return queue size
	 */
	public int size()
	{
		return jobs.size();
	}
}
