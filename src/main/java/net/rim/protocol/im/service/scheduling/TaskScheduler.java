package net.rim.protocol.im.service.scheduling;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.rim.protocol.im.service.logging.MspLogger;
import net.rim.shared.service.log.LogService;

/**
 * Schedules {@link Runnable}s to be run at a future point in time while
 * limiting the number of pending tasks. If the pending tasks exceed the
 * capacity specified in the constructor, finished tasks are purged and then
 * the oldest pending tasks are cancelled and removed until the capacity is no
 * longer exceeded.
 */
public class TaskScheduler
{
	private final ScheduledExecutorService executor;

	/**
	 * Futures are kept in scheduling order, with the oldest at the head, so remove() always takes
	 * the oldest.
	 */
	private final Queue<ScheduledFuture<?>> pending;

	private final int capacity;

	/**
	 * Declared volatile so that a shutdown on one thread is seen by schedule on another.
	 */
	private volatile boolean active;

	public TaskScheduler(ScheduledExecutorService executor, int capacity)
	{
		this.executor = executor;
		this.capacity = capacity;
		this.pending = new LinkedList<ScheduledFuture<?>>();
		this.active = true;
	}

	public synchronized boolean schedule(Runnable task, long duration, TimeUnit timeUnit)
	{
		// do not schedule anything if inactive
		if (active == false)
		{
			return false;
		}
		// The check runs before the new task is added, so the queue can hold capacity + 1 futures.
		// With capacity 2, a third task brings it to 3, and the next call trims it back to 2
		// before adding.
		if (pending.size() > capacity)
		{
			purge();
		}
		
		// only the first cancellation may be logged
		boolean logged = false;
		while (pending.size() > capacity)
		{
			if (logged == false && MspLogger.isEnabled(LogService.LEVEL_DEBUG))
			{
				MspLogger.log(LogService.LEVEL_DEBUG, "Scheduler",
						"Capacity exceeded, cancelling oldest tasks.");
			}
			ScheduledFuture<?> future = pending.remove();
			// Cancelling the oldest task interrupts it if it is already running.
			future.cancel(true);
			logged = true;
		}
		pending.add(executor.schedule(task, duration, timeUnit));
		return true;
	}

	public synchronized void purge()
	{
		for (Iterator<ScheduledFuture<?>> iterator = pending.iterator(); iterator
				.hasNext();)
		{
			ScheduledFuture<?> future = iterator.next();
			if (future.isDone())
			{
				iterator.remove();
			}
		}
	}
	
	public synchronized void shutdown(boolean interruptExecution)
	{
		// From now on schedule returns false. The executor itself is not shut down here.
		this.active = false;
		for (ScheduledFuture<?> future : pending)
		{
			future.cancel(interruptExecution);
		}
		pending.clear();
	}
}
