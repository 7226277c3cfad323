/*
 * A worker thread that loops, fetching a Runnable from ImageJobPoolManager.getJob and then running
 * it on this thread, until setShouldContinue(false) clears running. A RuntimeException thrown by a
 * job is swallowed so the runner keeps going.
 */
package net.rim.protocol.http.content.transcoder.utility;

//The Job Runner class
public final class JobRunner extends Thread{

	private ImageJobPoolManager  jobManager;
	private Runnable currentJob;
	
	private boolean running = true;
	
	public JobRunner(ImageJobPoolManager targetManager){
		super();
		this.jobManager = targetManager;
	}

	public JobRunner(ImageJobPoolManager targetManager, Runnable target) {
		super(target);
		this.jobManager = targetManager;
	}

	public JobRunner(ImageJobPoolManager targetManager, Runnable target, String name) {
		super(target, name);
		this.jobManager = targetManager;
	}

	public JobRunner(ImageJobPoolManager targetManager, String name) {
		super(name);
		this.jobManager = targetManager;
	}

	public JobRunner(ImageJobPoolManager targetManager, ThreadGroup group, Runnable target) {
		super(group, target);
		this.jobManager = targetManager;
	}

	public JobRunner(ImageJobPoolManager targetManager, ThreadGroup group, Runnable target, String name) {
		super(group, target, name);
		this.jobManager = targetManager;
	}

	public JobRunner(ImageJobPoolManager targetManager, ThreadGroup group, String name) {
		super(group, name);
		this.jobManager = targetManager;
	}

	public void run(){
		// The original name is saved so it can be restored after a job that renamed the thread.
		String name = this.getName();
		
		while(running){
			// Each pass either runs the held job or fetches one, so running is checked between
			// those steps.
			if(currentJob != null){
				try{
					currentJob.run();
				} catch (RuntimeException re){
				}
				currentJob = null;
				
				this.setName(name);
				// interrupted() clears the thread's interrupt status before the next fetch.
				if(isInterrupted())
					interrupted();
			} else {
				try{
					Runnable job = jobManager.getJob();
					
					if(job != null){
						// A job that is itself a Thread lends its name to this runner; its run
						// method is called here, not started.
						if(job instanceof Thread){
							this.setName(((Thread)job).getName());
						}
						
						currentJob = job;
						job = null;
					}
				} catch (InterruptedException ie){
					if(isInterrupted())
						interrupted();
				}
			} 
		}
	}
	
	/**
	 * Set whether or not this thread should still be running
	 * @param run
	 */
	public void setShouldContinue(boolean run){
		this.running = run;
	}
}
