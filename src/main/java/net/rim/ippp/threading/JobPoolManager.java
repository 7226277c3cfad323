/*
 * Pool of worker threads that all feed from one shared job queue. Callers set the pool size, then
 * call startRunners, which starts that many JobRunner2 threads in a lazily created thread group.
 * Each runner blocks in takeJob and calls claimThread and releaseThread around every job, so
 * availableThreads tracks idle runners. addJob fills the queue, isQueueFull checks it against its
 * limit, and stopRunners stops every runner and then cleans the queue.
 */
package net.rim.ippp.threading;

import java.util.ArrayList;
import java.util.Iterator;

import net.rim.shared.SharedLogger;
import net.rim.utility.threading.JobQueue;

public class JobPoolManager {
	private ArrayList runners;
	private JobQueue jobQueue = new JobQueue();
	private ThreadGroup threadGroup;
	private int poolSize;
	private int availableThreads;
	private String name;

	private static JobPoolManager defaultInstance = null;

	/**
	 * Abstracts the single point of access for the instance
	 * 
	 * @return JobPoolManager instance.
	 */
	synchronized public static JobPoolManager getDefault() {
		// Synchronized so concurrent first calls share one instance named Default.
		if (defaultInstance == null)
			defaultInstance = new JobPoolManager("Default");

		return defaultInstance;
	}

	public JobPoolManager(String p_name) {

		if (p_name != null)
			this.name = p_name;
		else
			this.name = "";

	}

	public Runnable takeJob() throws InterruptedException {
		return jobQueue.getJob();
	}

	public ThreadGroup getThreadGroup() {
		if (threadGroup == null)
			threadGroup = new CollectingThreadGroup(name + "JobPoolManagerThreadGroup");
		return threadGroup;
	}

	public void setThreadGroup(ThreadGroup threadGroup) {
		this.threadGroup = threadGroup;
	}

	public void addJob(Runnable job) {
		jobQueue.addJob(job);
	}

	synchronized public int releaseThread() {
		return ++availableThreads;
	}

	synchronized public int claimThread() {
		return --availableThreads;
	}
	
	/**
	 * Resets the idle count to the new size and sets the queue limit to twice the pool size, so 10
	 * runners allow 20 queued jobs; a later setMaxJobQueue overrides that limit.
	 */
	public void setPoolSize(int poolSize) {
		this.availableThreads = poolSize;
		this.poolSize = poolSize;
		SharedLogger.log(3, name + " Job Pool size = " + this.poolSize);
		jobQueue.setMaxJobQueue(poolSize * 2);
	}

	public void setMaxJobQueue(int maxJobQueue) {
		jobQueue.setMaxJobQueue(maxJobQueue);
		SharedLogger.log(3, name + "Job Queue size = " + getMaxJobQueue());
	}

	public int getPoolSize() {
		return poolSize;
	}

	public String getName() {
		return name;
	}

	public void startRunners() {
		JobRunner2 jobRunner = null;
		runners = new ArrayList();
		for (int i = 0; i < poolSize; i++) {
			jobRunner = new JobRunner2(this, getThreadGroup(), name + "JobRunner-" + i);
			runners.add(jobRunner);
			jobRunner.start();
		}
	}

	public void stopRunners() {
		JobRunner2 jobRunner = null;
		if (runners != null) {
			for (Iterator it = runners.iterator(); it.hasNext();) {
				jobRunner = (JobRunner2) it.next();
				if (jobRunner != null) {
					// setRunning(false) must come before interrupt, because JobRunner2 ignores
					// interrupts while running is true.
					jobRunner.setRunning(false);
					jobRunner.interrupt();
					jobRunner = null;
				}
			}
			jobQueue.clean();
		}
	}

	public int getMaxJobQueue() {
		return jobQueue.getMaxJobQueue();
	}

	synchronized public boolean isQueueFull() {
		if (jobQueue != null && jobQueue.size() >= jobQueue.getMaxJobQueue())
			return true;
		else
			return false;
	}

}
