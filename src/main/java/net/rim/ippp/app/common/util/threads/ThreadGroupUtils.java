/*
 * Static thread-group helpers. Only interruptAll and stopAll act, and both interrupt the threads
 * found in the group and its subgroups.
 */
package net.rim.ippp.app.common.util.threads;

public class ThreadGroupUtils
{
	public static Thread[] threads = new Thread[0];

	/**
	 * Interrupt all threads in the group and sub groups.
	 */
	public static void interruptAll(ThreadGroup group)
	{
		if (group != null)
		{
			threads = new Thread[group.activeCount()];
			// enumerate returns how many threads it copied, which can be fewer than the array
			// length, so only those entries are interrupted.
			int num = group.enumerate(threads);
			for (int i = --num; i >= 0; --i)
			{
				threads[i].interrupt();
			}
		}
	}

	public static void releaseGroup(ThreadGroup group)
	{
	}

	public static void resetGroup(ThreadGroup group)
	{
	}

	public static void stopAll(ThreadGroup group) throws Throwable
	{
		ThreadGroupUtils.interruptAll(group);
	}
}
