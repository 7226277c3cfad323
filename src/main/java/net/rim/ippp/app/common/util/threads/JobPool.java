/*
 * Static pool of JobRunner threads sharing one JobQueue. setPoolSize must run before startRunners,
 * which starts that many runners in a tracking thread group. Runners pull work through takeJob,
 * and addJob feeds the queue. availableThreads starts at the pool size, and each runner lowers it
 * before every job and raises it after.
 */
package net.rim.ippp.app.common.util.threads;

import java.util.ArrayList;
import java.util.Iterator;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.utility.threading.JobQueue;

public class JobPool
{
	private static ArrayList    jobRunners;
	private static JobQueue     jobQueue        = new JobQueue();
	private static ThreadGroup  threadGroup;
	private static int          poolSize;
	public static int           availableThreads;

	public static Runnable takeJob() throws InterruptedException
	{
		return jobQueue.getJob();
	}

	public static ThreadGroup getThreadGroup()
	{
		if (threadGroup == null)
		{
			threadGroup = new TrackingThreadGroup("JobPoolManagerThreadGroup");
		}
		return threadGroup;
	}

	public static void addJob(Runnable r)
	{
		jobQueue.addJob(r);
	}

	public static void setPoolSize(int poolSize)
	{
		availableThreads = poolSize;
		JobPool.poolSize = poolSize;
		SharedLogger.log(LogService.LEVEL_INFO, "Job Pool size = " + JobPool.poolSize);
	}

	public static int getPoolSize()
	{
		return poolSize;
	}

	@SuppressWarnings("unchecked")
    public static void startRunners()
	{
		jobRunners = new ArrayList();
		for (int i = 0; i < poolSize; i++)
		{
			JobRunner newJobRunner = new JobRunner(getThreadGroup(), "JobRunner-" + i);
			jobRunners.add(newJobRunner);

			newJobRunner.start();
		}
	}

	public static void stopRunners()
	{
		if (jobRunners != null)
		{

			for (Iterator i = jobRunners.iterator(); i.hasNext();)
			{
				JobRunner runner = (JobRunner)i.next();
				if (runner != null)
				{
					// This must come before interrupt because JobRunner.interrupt only interrupts
					// once running is false; otherwise that call has no effect.
					runner.setRunning(false);
					runner.interrupt();
				}
			}
			jobQueue.clean();
		}
	}
}
