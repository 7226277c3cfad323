/*
 * Executor whose scheduling calls return a Cancellable and whose task calls return a TaskHandle;
 * NULL_TASK and NO_OP_CANCELLABLE are shared do-nothing instances that can stand in for a task or
 * a schedule.
 */
package net.rim.utility.async;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public interface TaskExecutor extends Executor {
	TaskHandle NULL_TASK = new NullTask();
	Cancellable NO_OP_CANCELLABLE = new NoOpCancellable();
	
	void awaitTermination(
		long timeout,
		TimeUnit way
	) throws InterruptedException;
	
	void stop();
	
	void awaitIdle(
		long timeout,
		TimeUnit way
	) throws InterruptedException;
		
	Cancellable scheduleNow(Runnable task);
	
	Cancellable scheduleWithDelay(
		Runnable task,
		long delay, 
		TimeUnit way
	);

	Cancellable schedule(Runnable task, Delay delay);
	
	TaskHandle newTask(Runnable task);
	
	TaskHandle scheduleTask(
		Runnable task,
		Delay delay
	);
}
