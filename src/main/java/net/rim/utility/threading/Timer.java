package net.rim.utility.threading;

import java.util.HashMap;

import net.rim.shared.SharedLogger;

/**
 * Static registry of repeating tasks. Each task gets its own thread in timerThreadGroup, keyed by
 * an Integer handle that starts at 1.
 */
public final class Timer {
  private static HashMap timersList = new HashMap();
  private static int handleCounter = 1;
  private static ThreadGroup timerThreadGroup = new GeneralThreadGroup("TimerThreadGroup");

  
  
  /**
   * Runs the wrapped runnable repeatedly until its thread is interrupted.
   */
  private static class TimerRunnable implements Runnable {
    
    private boolean runFirst;
    private Runnable runnable;
    private long everyMillis;
    
    public TimerRunnable() {
      super();
    
    }
    protected TimerRunnable(Runnable runnable,long everyMillis,boolean runFirst) {
      super();
      setRunnable(runnable);
      setEveryMillis(everyMillis);
      setRunFirst(runFirst);
    }
    
    
    /**
     * @return the everyMillis
     */
    private long getEveryMillis() {
      return everyMillis;
    }
    /**
     * @return the runnable
     */
    private Runnable getRunnable() {
      return runnable;
    }
    /**
     * @return the runFirst
     */
    private boolean isRunFirst() {
      return runFirst;
    }
    public void run() {
      if(isRunFirst()) {
        while(true) {
          // interrupted() is static and clears the flag; seeing it set ends the loop.
          if(Thread.currentThread().interrupted()) {
            break;
          } else {
            getRunnable().run();
            try {
              Thread.sleep(getEveryMillis());
            } catch (InterruptedException e) {
              // Sleep clears the flag when it throws, so it is set again for the check at the top
              // of the loop to stop on.
              Thread.currentThread().interrupt();
            }
          }
        }
      } else {
        
        while(true) {
          if(Thread.currentThread().interrupted()) {
            break;
          } else {
            try {
              // Sleeping first means an interrupt during the wait skips the pending run.
              Thread.sleep(getEveryMillis());
              getRunnable().run();
            } catch (InterruptedException e) {
              Thread.currentThread().interrupt();
            }
          }
          
        }
      }
    }
    /**
     * @param everyMillis the everyMillis to set
     */
    private void setEveryMillis(long everyMillis) {
      this.everyMillis = everyMillis;
    }
    /**
     * @param runFirst the runFirst to set
     */
    private void setRunFirst(boolean runFirst) {
      this.runFirst = runFirst;
    }
    /**
     * @param runnable the runnable to set
     */
    private void setRunnable(Runnable runnable) {
      this.runnable = runnable;
    }
  }

  
  
  
  private Timer() {
  }

  /**
   * Interrupts the thread and forgets the handle. Returns false for an unknown or already removed
   * handle.
   */
  public static synchronized boolean deSchedual(Integer handle){
    Thread timerThread;
    
    timerThread = (Thread) timersList.get(handle);
    if(timerThread != null) {
      Timer.stopTimer(handle);
      timersList.remove(handle);
      return true;
    } else {
      return false;
    }
    
  }
  
  
  private static int getHandle() {
    // Handles are never reused. Callers reach this only through the synchronized schedual.
    return handleCounter++;
  }

  private final HashMap getTimersList() {
    return timersList;
  }
  /**
   * create a timer that runs the timerTask once and then every <runEveryMillis>;
   * it is started by <code>startTimer</code>
   */
  public static final synchronized Integer schedual(Runnable timerTask, long runEveryMillis) {
    return Timer.schedual(timerTask, runEveryMillis,true);
  }
  
  
  /**
   * create a timer that runs the timerTask repeatedly, waiting <runEveryMillis> between runs;
   * it is started by <code>startTimer</code>
   * 
   * 
   * @param timerTask -
   *          the Runnable to run
   * @param runEveryMillis -
   * the amount of time in milliseconds between each invocation of the timerTask.   
   * @param runFirst -
   *          if true the timerTask will run once before running every xxx millis,
   *          if False, it first will wait for <runEveryMillis> and then run the timerTask
   * @return -
   *         the handle of the task. used to control the schedualing by providing
   *         it as a parameter to a Timer methods
   */
  public static final synchronized Integer schedual(Runnable timerTask,
      long runEveryMillis, boolean runFirst) {
    // Thread instances are rejected with IllegalArgumentException.
    if (timerTask instanceof Thread) {
      throw new IllegalArgumentException(SharedLogger.getResource("NOT_THREAD"));
    }
//  Wrap the timerTask so it could be with repeated execution 
    Integer timerTaskHandle = new Integer(Timer.getHandle());
    TimerRunnable timerThread = new TimerRunnable(timerTask,runEveryMillis,runFirst);
    // The thread is only created here; startTimer starts it.
    Thread thread = new Thread(timerThreadGroup,timerThread,"TimerThread:"+timerTaskHandle);
    timersList.put(timerTaskHandle,thread);
    
    return timerTaskHandle;
  }

  private final void setTimersList(HashMap timersList) {
    Timer.timersList = timersList;
  }
  
  /**
   * Starts a timer
   * 
   * @param timerTaskHandle
   */
  public static final synchronized void startTimer(Integer timerTaskHandle) {
    Thread timerThread;
    
      timerThread = (Thread) timersList.get(timerTaskHandle);
      if(timerThread != null) {
        // Thread.start throws IllegalThreadStateException on a second call, so each handle can be
        // started once only.
        timerThread.start();
      }
      
  }
  
  /**
   * Stops a timer
   * 
   * @param timerTaskHandle
   */
  public static final void stopTimer(Integer timerTaskHandle) {
    Thread timerThread;
    
    timerThread = (Thread) timersList.get(timerTaskHandle);
    if(timerThread != null) {
      // Only an interrupt is sent, so a run in progress finishes first. The handle stays
      // registered until deSchedual.
      timerThread.interrupt();
    }
  }
  
}
