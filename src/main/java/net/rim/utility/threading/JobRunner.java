/*
 * Worker thread of the job pool. It loops until told to stop, taking a Runnable from
 * JobPoolManager.getJob when it holds none and otherwise running the held one on its own thread.
 * Around each job it decrements and then restores JobPoolManager.numberOfAvailableThreads and logs
 * the time spent. Stopping needs setShouldContinue(false) followed by interrupt, since interrupt
 * does nothing while the flag is true.
 */
package net.rim.utility.threading;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

public final class JobRunner extends Thread {

  

  /**
   * Volatile because another thread clears it through setShouldContinue while run reads it.
   */
  private volatile boolean shouldContinue = true;

  private Runnable aJob;

  
  
  public JobRunner() {
    super();
  }

  public JobRunner(Runnable target, String name) {
    super(target, name);
  }

  public JobRunner(Runnable target) {
    super(target);
  }

  public JobRunner(String name) {
    super(name);
  }

  public JobRunner(ThreadGroup group, Runnable target, String name) {
    super(group, target, name);
  }

  public JobRunner(ThreadGroup group, Runnable target) {
    super(group, target);
  }
  
  public JobRunner(ThreadGroup group, String name) {
    super(group, name);
  }

  // only interrupts once the runner has been told to stop
  public void interrupt() {
    if(!shouldContinue){
      super.interrupt();
    }
  }
  
  public void run() {
    String previousName = getName();
    while (shouldContinue) {
      if (aJob != null) {
        
        JobPoolManager.numberOfAvailableThreads--;
        
        SharedLogger.log(LogService.LEVEL_DEBUG,"Available threads in JobPool = "+JobPoolManager.numberOfAvailableThreads+" running JobRunner: "+getName());
        long start = System.currentTimeMillis();
        
        try {
          // Any Throwable from the job is logged and swallowed, so this runner stays in the pool.
          aJob.run();
        } catch (Throwable e) {
          
          SharedLogger.logStackTraceOfThrowable(e);
        }
        JobPoolManager.numberOfAvailableThreads++;
        
        SharedLogger.log(LogService.LEVEL_DEBUG,"Finished JobRunner: "+getName()+", available threads in JobPool = "+JobPoolManager.numberOfAvailableThreads+", time spent = "+(System.currentTimeMillis() - start)+ "ms");

        aJob = null;
        setName(previousName);

        // Clears an interrupt left over from the job so that it does not affect the next getJob
        // call.
        if (isInterrupted()) {
          Thread.interrupted();
        }
      } else {
        try {
          Runnable job = JobPoolManager.getJob();
          if (job != null) {
            // A job that is a Thread is only run through run on this thread, not started. This
            // runner takes its name until the job ends.
            if(job instanceof Thread){
              Thread thread = (Thread)job;
              setName(thread.getName());
              thread = null;
            }
            aJob = job;
            job = null;
          }
        } catch (InterruptedException e) {
          if (isInterrupted()) {
            Thread.interrupted();
          } 
          
        }
      }
    }
  }

  public void setShouldContinue(boolean shouldContinue) {
    this.shouldContinue = shouldContinue;
  }

}
