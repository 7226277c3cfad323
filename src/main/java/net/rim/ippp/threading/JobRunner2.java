/*
 * Worker loop for JobPoolManager: while running, the thread either blocks on the pool's queue for
 * a job or runs the one it holds. Around each job it claims and releases a pool slot, logs the
 * idle count and elapsed time, and catches any Throwable so the thread survives. It then restores
 * its own name. Stopping needs setRunning(false) before interrupt, since interrupt is ignored
 * while running.
 */
package net.rim.ippp.threading;

import net.rim.shared.SharedLogger;

/**
 * Worker thread that takes jobs from its JobPoolManager and runs them.
 * 
 */
public final class JobRunner2 extends Thread {
	private Runnable job;
	private boolean running = true;
	private JobPoolManager pool;
	private String jobName = null;
	

	public JobRunner2(JobPoolManager p_pool) {
		this.pool = p_pool;
	}

	public JobRunner2(JobPoolManager p_pool, Runnable p_target) {
		super(p_target);
		this.pool = p_pool;
	}

	public JobRunner2(JobPoolManager p_pool, Runnable p_target, String p_name) {
		super(p_target, p_name);
		this.pool = p_pool;
	}

	public JobRunner2(JobPoolManager p_pool, String p_name) {
		super(p_name);
		this.pool = p_pool;
	}

	public JobRunner2(JobPoolManager p_pool, ThreadGroup p_group, Runnable p_target) {
		super(p_group, p_target);
		this.pool = p_pool;
	}

	public JobRunner2(JobPoolManager p_pool, ThreadGroup p_group, Runnable p_target, String p_name) {
		super(p_group, p_target, p_name);
		this.pool = p_pool;
	}

	public JobRunner2(JobPoolManager p_pool, ThreadGroup p_group, String p_name) {
		super(p_group, p_name);
		this.pool = p_pool;
	}

	@Override
	public void interrupt() {
		if (!running)
			super.interrupt();
	}

	@Override
	public void run() {
		int availableThreads;
		long starttime;
		String tname = getName();

		// Base functionality of the thread
		while (running) {
			// Has a job to do
			if (job != null) {

				availableThreads = pool.claimThread();
				SharedLogger.log(4, "Available threads in " + pool.getName() + "JobPool = " + availableThreads + " running JobRunner: "
						+ this.getName());
				starttime = System.currentTimeMillis();
				try {
					// run the job to do it!
					job.run();
				} catch (Throwable t) {
					// catch and log exceptions so you don't lose the thread
					SharedLogger.logStackTraceOfThrowable(t);
				}

				availableThreads = pool.releaseThread();
				SharedLogger.log(4, "Finished JobRunner: " + this.getName() + ", available threads in " + pool.getName() + "JobPool = "
						+ availableThreads + ", time spent = " + (System.currentTimeMillis() - starttime) + "ms");
				job = null;
				jobName = null;
				setName(tname);
				// Clears a leftover interrupt flag so it is not carried into the next wait for a
				// job.
				if (isInterrupted()) {
					interrupted();
				}
			} else {

				// Wait for job
				try {
					job = pool.takeJob();
					if (job != null) {
						// A job that is itself a Thread lends its name to this runner until the
						// job finishes.
						if (job instanceof Thread) {
							setName(((Thread) job).getName());
						}

					}
				} catch (InterruptedException e) {
					// Get Rid of this InterruptedException
					if (isInterrupted()) {
						// An interrupted wait loops back to check running, which is how
						// stopRunners ends the thread.
						interrupted();
					}
				}
			}
		}
	}

	/** set the running of the thread */
	public void setRunning(boolean b) {
		running = b;
	}

	public synchronized String getJobName() {
		return jobName;
	}

	public synchronized void setJobName(String jobName) {
		this.jobName = jobName;
	}
}
