/*
 * Worker thread that keeps taking jobs from an ImageJobPoolManager and runs them one at a time
 * until it sees setRunning(false). An idle worker asks the manager for a job, and a non-null
 * result is stored and then run on the next pass. If the job is itself a Thread, the worker takes
 * that thread's name while the job runs and restores its own name afterwards.
 */
package net.rim.protocol.http.content.transcoder.utility;

public final class ImageJobWorker extends Thread {
	private ImageJobPoolManager poolManager;
	private boolean running;
	private Runnable job;

	public ImageJobWorker(final ImageJobPoolManager manager) {
		running = true;
		poolManager = manager;
	}

	public ImageJobWorker(final ImageJobPoolManager manager, final Runnable target,
			final String name) {
		super(target, name);
		running = true;
		poolManager = manager;
	}

	public ImageJobWorker(final ImageJobPoolManager managert, final Runnable target) {
		super(target);
		running = true;
		poolManager = managert;
	}

	public ImageJobWorker(final ImageJobPoolManager manager, final String name) {
		super(name);
		running = true;
		poolManager = manager;
	}

	public ImageJobWorker(final ImageJobPoolManager manager, final ThreadGroup group,
			final Runnable target, final String name) {
		super(group, target, name);
		running = true;
		poolManager = manager;
	}

	public ImageJobWorker(final ImageJobPoolManager manager, final ThreadGroup group,
			final Runnable target) {
		super(group, target);
		running = true;
		poolManager = manager;
	}

	public ImageJobWorker(final ImageJobPoolManager manager, final ThreadGroup group,
			final String name) {
		super(group, name);
		running = true;
		poolManager = manager;
	}

	public void run() {
		final String name = getName();
		for (;;) {
			// Checked only between passes, so a stop takes effect once the current job or getJob
			// call returns.
			if (!running) {
				return;
			}
			if (job != null) {
				try {
					job.run();
				} catch (RuntimeException e) {
					// A failing job ends, and the worker goes on to the next one.
				}
				job = null;
				setName(name);
				// Clears any interrupt left by the job so that it does not carry over into the
				// next job.
				if (isInterrupted()) {
					interrupted();
				}
			} else {
				try {
					Runnable task = null;
					// A null result leaves job empty, and the loop simply asks again.
					task = poolManager.getJob();
					if (task != null) {
						if (task instanceof Thread) {
							setName(((Thread) task).getName());
						}
						job = task;
					}
				} catch (InterruptedException interruptedexception) {
					if (isInterrupted()) {
						interrupted();
					}
				}
			}
		}

	}

	public void setRunning(final boolean running) {
		this.running = running;
	}
}
