package net.rim.protocol.http.content.transcoder.utility;

/**
 * This is the Job Runner Thread. Multiple threads with this class are used by
 * the ImageJobPoolManager class. These objects will wait on the queue and run
 * each job as soon as one is available. The class will keep running a loop,
 * retrieving jobs from the job queue.
 * 
 * All of the Thread constructors are mirrored so that we can internally
 * track the job pool we are a part of.
 * 
 * 
 * @see ImageJobPoolManager
 */
public final class JobRunner extends Thread {
	/**
	 * The job pool, or image job pool manger that created this instance and
	 * owns it.
	 */
	private ImageJobPoolManager pool;

	/**
	 * The job that the thread is currently working on. Nulled out once the job
	 * finishes.
	 */
	private Runnable currentJob;

	/**
	 * Boolean indicating that this is the current running state of this thread
	 * or not.
	 */
	private boolean running = true;

	/**
	 * The job description for what this job is doing.
	 */
	private String jobDescription = null;

	/**
	 * run() below never calls super.run(), so a Runnable target passed to these constructors is
	 * never executed.
	 */
	public JobRunner(ImageJobPoolManager pool) {
		super();
		this.pool = pool;
	}

	public JobRunner(ImageJobPoolManager pool, Runnable target) {
		super(target);
		this.pool = pool;
	}

	public JobRunner(ImageJobPoolManager pool, Runnable target,
			String threadName) {
		super(target, threadName);
		this.pool = pool;
	}

	public JobRunner(ImageJobPoolManager pool, String threadName) {
		super(threadName);
		this.pool = pool;
	}

	public JobRunner(ImageJobPoolManager pool, ThreadGroup group,
			Runnable target) {
		super(group, target);
		this.pool = pool;
	}

	public JobRunner(ImageJobPoolManager pool, ThreadGroup group,
			Runnable target, String threadName) {
		super(group, target, threadName);
		this.pool = pool;
	}

	public JobRunner(ImageJobPoolManager pool, ThreadGroup group,
			String threadName) {
		super(group, threadName);
		this.pool = pool;
	}

	/**
	 * Override the Thread's run to start processing the job pool queue.
	 */
	@Override
	public void run() {
		// The default name is kept so it can be restored after a Thread job has lent its name.
		String threadName = getName();
		java.lang.Runnable job;
		// running is checked only between jobs and after getJob returns or is interrupted. A job
		// in progress always runs to completion.
		while (running) {
			job = null;
			if (currentJob != null) {
				// An exception from the job ends this runner. In the pool's JobThreadGroup the
				// uncaught exception is ignored.
				currentJob.run();
				currentJob = null;
				jobDescription = null;
				job = null;
				// Set the thread name back to its default
				setName(threadName);
				// Clears an interrupt left over from the job, so the next wait in getJob does not
				// fail at once.
				if (isInterrupted()) {
					interrupted();
				}
			} else {
				try {
					job = pool.getJob();
					if (job != null) {
						// A Thread job runs inside this runner and is not started; only its name
						// is borrowed.
						if (job instanceof Thread) {
							setName(((Thread) job).getName());
						}
						currentJob = job;
						job = null;
					}
				} catch (InterruptedException e) {

					// The loop then re-checks running. This is how stop() ends a runner blocked
					// waiting for a job.
					if (isInterrupted()) {
						// Clear the interrupted flag
						interrupted();
					}
				}
			}
		}
	}

	/**
	 * Internal method to set the continue state of this thread.
	 * 
	 * @param newShouldContinue
	 *            - new pool threads should attempt to conitnue running.
	 */
	public void setShouldContinue(boolean newShouldContinue) {
		this.running = newShouldContinue;
	}

	/**
	 * Gets the job description for the job that we are currently working on.
	 * 
	 * @return the job description, or null if none is set
	 */
	public synchronized String getJobDescription() {
		return jobDescription;
	}

	/**
	 * Sets the job description for the job that we are currently working on.
	 */
	public synchronized void setJobDescription(String newJobDescription) {
		this.jobDescription = newJobDescription;
	}

}
