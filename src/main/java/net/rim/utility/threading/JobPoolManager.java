/*
 * Static job pool. setNumberOfThreads fixes the pool size, start launches that many JobRunner
 * threads in one shared thread group, and schedualJob adds Runnables to a shared JobQueue that the
 * runners take from through getJob. stop signals each runner and then calls clean on the queue.
 * setNumberOfThreads must be called before start, because start reads the count when it runs.
 */
package net.rim.utility.threading;

import java.util.ArrayList;
import java.util.Iterator;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

public class JobPoolManager {

  private static JobQueue jobQueue = new JobQueue();
  private static ArrayList jobsRunnerPool;
  private static ThreadGroup tg;
  private static int numberOfThreads;
//used by JobRunners to keep track of the available Threads in the pool
  public static int numberOfAvailableThreads;


  public static Runnable getJob() throws InterruptedException {
    return jobQueue.getJob();
  }

  /**
   * The group is created on the first call and reused, so every runner started by start lands in
   * the same JobThreadGroup.
   */
  public static ThreadGroup getThreadGroup() {
    if (tg == null) {
      tg = new JobThreadGroup("JobPoolManagerThreadGroup");
    }
    return tg;
  }
  /**
   * Called to schedual a Job to the pool 
   * @param aJob
   */
  public static void schedualJob(Runnable aJob){
    jobQueue.addJob(aJob);
  }
  public static void setNumberOfThreads(int number) {
    numberOfAvailableThreads = number;
    numberOfThreads = number;
    SharedLogger.log(LogService.LEVEL_INFO,"Job Pool size = "+numberOfThreads);
  }

  public static int getNumberOfThreads() {
    return numberOfThreads;
  }

  /**
   * Starts the Job Threads
   */
  public static void start() {
    JobRunner aJobRunner = null;
    jobsRunnerPool = new ArrayList();
    // If setNumberOfThreads was never called, the count is 0 and no runner is started.
    for (int index = 0; index < numberOfThreads; index++) {
      aJobRunner = new JobRunner(getThreadGroup(), "JobRunner-" + index);
      jobsRunnerPool.add(aJobRunner);
      aJobRunner.start();

    }

  }
  /**
   * Stop the Job Threads
   */
  public static void stop() {
    JobRunner aJobRunner = null;  
    if (jobsRunnerPool != null) {
      for (Iterator iter = jobsRunnerPool.iterator(); iter.hasNext();) { 
        aJobRunner = (JobRunner) iter.next();
        if (aJobRunner != null) {
          // The flag must be cleared before interrupt, because JobRunner.interrupt ignores the
          // call while the flag is still true.
          aJobRunner.setShouldContinue(false);          
          aJobRunner.interrupt();
          aJobRunner = null;
        }
      }
      jobQueue.clean();
    }  
  }
}
