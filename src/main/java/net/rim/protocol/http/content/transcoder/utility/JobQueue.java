package net.rim.protocol.http.content.transcoder.utility;

import java.util.ArrayList;

/**
 * Implementation of a job queue. This is used by the ImageJobPoolManager to
 * store the queue of jobs to be run by its JobRunner threads.
 * 
 */
public class JobQueue {
	/**
	 * The ArrayList of jobs.
	 */
	private ArrayList jobs;

	/**
	 * Constructor. It will instantiate the ArrayList of jobs.
	 */
	public JobQueue() {
		jobs = new ArrayList();
	}

	/**
	 * Method used to add a job to the queue.
	 * 
	 * @param job
	 *            - job to run.
	 * @throws InterruptedException
	 */
	public void addJob(Runnable job) throws InterruptedException {

		// Null jobs are dropped here, so getJob never returns null.
		if (job != null) {

			// notify wakes a single waiting runner per added job.
			synchronized (this) {
				jobs.add(job);
				/*
				 * Notify that a job has been added, so that a thread waiting
				 * in getJob() wakes up.
				 */
				notify();
			}
		}

	}

	/**
	 * Cleans the queue of all jobs.
	 */
	public synchronized void clean() {
		jobs.clear();
	}

	/**
	 * Method used to retrieve a job from the queue. Blocks until a job is
	 * available.
	 * 
	 * @return - job from the queue.
	 * @throws InterruptedException
	 *             - if interrupted while waiting for a job.
	 */
	public Runnable getJob() throws InterruptedException {
		Runnable job;

		synchronized (this) {
			// Re-checks after every wakeup, because another runner may have taken the job first.
			while (jobs.size() == 0) {
				wait();
			}

			// First in, first out.
			job = (Runnable) jobs.remove(0);
		}

		return job;
	}

	/**
	 * Get current number of jobs in queue.
	 * 
	 * @return number of jobs in queue.
	 */
	public int size() {
		return jobs.size();
	}

}
