package net.rim.utility.jobpool;

public class ThreadGroupUtil {

	static Thread[] threads=new Thread[0];
	
	/**
	 * Interrupt all active threads of the given thread group.
	 */
	public static void interruptAll(ThreadGroup pool){        
        if (pool != null) {
            // activeCount is an estimate; enumerate fills at most the array's length and returns
            // how many it stored, so only that many are interrupted.
            threads = new Thread[pool.activeCount()];
            int actualSize = pool.enumerate(threads);
            for (int i = actualSize; --i >= 0; ) {
                threads[i].interrupt();
            }
        }
	}
	
	/**
	 * Stops the threads of the given thread group by interrupting them; each ends its loop.
	 */
	public static void stopAll(ThreadGroup pool) {
		interruptAll(pool);
	}

	public static void interruptGroup(ThreadGroup pool) {
		interruptAll(pool);
	}

	public static void resumeAll(ThreadGroup pool) {
	}

	public static void suspendAll(ThreadGroup pool) {
	}

}
