package net.rim.ippp.app.common.util.threads;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

public final class JobRunner extends Thread
{
	private Runnable job;
	private boolean  running = true;

	public JobRunner()
	{
		super();
	}

	public JobRunner(Runnable target)
	{
		super(target);
	}

	public JobRunner(Runnable target, String name)
	{
		super(target, name);
	}

	public JobRunner(String name)
	{
		super(name);
	}

	public JobRunner(ThreadGroup group, Runnable target)
	{
		super(group, target);
	}

	public JobRunner(ThreadGroup group, Runnable target, String name)
	{
		super(group, target, name);
	}

	public JobRunner(ThreadGroup group, String name)
	{
		super(group, name);
	}

	/**
	 * Interrupts that arrive while running is true are dropped, so setRunning(false) must come
	 * first to stop a runner blocked in takeJob.
	 */
	public void interrupt()
	{
		// only interrupt once the runner has been told to stop
		if (!running)
		{
			super.interrupt();
		}
	}

	public void run()
	{
		String originalName = getName();
		while (running)
		{
			if (job != null)
			{
				// The decrement and increment bracket every job, even one that throws, because the
				// catch below takes all Throwables.
				JobPool.availableThreads--;
				SharedLogger.log(LogService.LEVEL_DEBUG, "Available threads in JobPool = " + JobPool.availableThreads + " running JobRunner: " + getName());
				long taskExecutionStartTime = System.currentTimeMillis();
				// Do the job:
				try
				{
					job.run();
				}
				catch (Throwable t)
				{
					// Errors from a job are logged and do not stop the runner.
					SharedLogger.logStackTraceOfThrowable(t);
				}
				JobPool.availableThreads++;
				SharedLogger.log(LogService.LEVEL_DEBUG, "Finished JobRunner: " + getName() + ", available threads in JobPool = " + JobPool.availableThreads + ", time spent = " + (System.currentTimeMillis() - taskExecutionStartTime) + "ms");
				job = null; // Important, it frees the next call to take a job from the queue
				// Undoes the rename made when a Thread job was taken.
				setName(originalName);
				if (isInterrupted())
				{
					// clear the interrupted flag (now that it's been noticed)
					interrupted();
				} 
			}
			else
			{
				// There is no job, so need to get one.
				try
				{
					Runnable _job = JobPool.takeJob();
					if (_job != null)
					{
						
						// A Thread job runs on this thread through run() and is never started;
						// only its name is borrowed for the logs.
						if (_job instanceof Thread)
						{
							setName(((Thread)_job).getName());
						}
						job = _job;
					}
				}
				catch (InterruptedException ix) // probably a shutdown
				{
					// After an interrupt the loop re-checks running, so a stopped runner exits
					// here.
					if (isInterrupted())
					{
						// clear the interrupted flag (now that it's been noticed)
						interrupted();
					}
					// Do nothing, loop and re-check running (which is probably now false)
				}
			}
		}
	}

	public void setRunning(boolean b)
	{
		running = b;
	}
}
