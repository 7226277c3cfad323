package net.rim.ippp.threading;

public class ThreadUtils {
	public static Thread[] threads;

	static {
		threads = new Thread[0];
	}

	/**
	 * Interrupts all threads in a group.
	 */
	public static void interruptAll(ThreadGroup p_group) throws Throwable {
		if (p_group != null) {
			// activeCount is only an estimate. enumerate returns how many threads were copied,
			// subgroups included, and only those are interrupted.
			threads = new Thread[p_group.activeCount()];
			int numThreads = p_group.enumerate(threads);
			while (--numThreads >= 0)
				threads[numThreads].interrupt();
		}
	}

	public static void prepareGroup(ThreadGroup p_group) {
		// does nothing
	}

	/**
	 * Interrupts all threads in a group; same as interruptAll.
	 */
	public static void interruptGroup(ThreadGroup p_group) throws Throwable {
		interruptAll(p_group);
	}

	public static void cleanupGroup(ThreadGroup p_group) {
		// does nothing
	}
}
