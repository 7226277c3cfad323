package net.rim.protocol.http.content.transcoder.utility;

import java.util.Vector;

/**
 * This class is a thread group for JobRunner threads. It can keep track of
 * threads added to it.
 * 
 * Uncaught exceptions of threads in this group are ignored.
 * 
 */
public class JobThreadGroup extends ThreadGroup {

	/**
	 * The vector of threads added to this group.
	 */
	public Vector threads;

	/**
	 * Constructs the new thread group with a name.
	 * 
	 * @param name
	 *            - name of thread group.
	 * 
	 * @see ThreadGroup
	 */
	public JobThreadGroup(String name) {
		super(name);

		threads = new Vector();
	}

	/**
	 * Constructs the new thread group with a name, and an already existing
	 * threads group.
	 * 
	 * @param threadTopGroup
	 *            - the top group parent of this thread group.
	 * @param name
	 *            - name of thread group.
	 * 
	 * @see ThreadGroup
	 */
	public JobThreadGroup(ThreadGroup threadTopGroup, String name) {
		super(threadTopGroup, name);

		threads = new Vector();
	}

	/**
	 * Adds a thread to the list of threads that are part of this pool.
	 * 
	 * @param theThread
	 */
	public void addThread(Thread theThread) {
		// Null threads are ignored.
		if (theThread != null)
			threads.addElement(theThread);
	}

	/**
	 * Uncaught exceptions are ignored.
	 */
	@Override
	public void uncaughtException(Thread t, Throwable e) {
	}

}
