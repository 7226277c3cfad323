/*
 * Blocking FIFO of Runnables: addJob appends and wakes one thread waiting in getJob, which waits
 * while empty and removes oldest first; null jobs are dropped.
 */
package net.rim.utility.threading;

import java.util.ArrayList;

public class JobQueue {
	private java.util.ArrayList jobs = new java.util.ArrayList();

	public void addJob( Runnable newJob ) {
		if( newJob != null ) {
			synchronized( this ) {
				jobs.add( newJob );
				notify();
			}
		}
	}
	
	public synchronized void clean() {
		jobs.clear();
	}

	public Runnable getJob() throws InterruptedException {
		synchronized( this ) {
			while( jobs.size() == 0 ) wait();
			return (Runnable) jobs.remove( 0 );
		}
	}
	
	public int size() {
		return jobs.size();
	}
} // class
