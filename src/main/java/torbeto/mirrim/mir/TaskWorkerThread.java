package torbeto.mirrim.mir;

import net.rim.utility.threading.JobPoolManager;

public final class TaskWorkerThread extends Thread {

  /**
   *  Task currently being run.  New tasks are taken from JobPoolManager while running is true.
   */
  private Runnable task;
  /**
   * Cleared through setRunning(false). The loop then stops after the current task or queue wait
   * returns.
   */
  private volatile boolean running;

  public TaskWorkerThread(){
    running = true;
  }
  
  public TaskWorkerThread(Runnable runnable) {
    super(runnable);
    running = true;
  }
  public TaskWorkerThread(Runnable runnable, String name) {
    super(runnable, name);
    running = true;
  }
  public TaskWorkerThread(String name) {
    super(name);
    running = true;
  }
  public TaskWorkerThread(ThreadGroup group, Runnable runnable) {
    super(group, runnable);
    running = true;
  }
  public TaskWorkerThread(ThreadGroup group, Runnable runnable, String name) {
    super(group, runnable, name);
    running = true;
  }
  public TaskWorkerThread(ThreadGroup group, String name) {
    super(group, name);
    running = true;
  }
  // interrupts are ignored while the thread is running
  @Override
  public void interrupt(){
    // Interrupts are dropped while running. A worker blocked in JobPoolManager.getJob cannot be woken
    // this way until setRunning(false) is called.
    if (running)
      return;
    super.interrupt();
  }
  @Override
  public void run() {
    // The worker's own name is captured so it can be restored after a task that lent its name.
    final String threadName = super.getName();

    // set to false externally through setRunning()
    while(running) {
      if( task != null ) {
        // Clearing task makes the next pass fetch new work. An exception from task.run leaves
        // run() and ends this worker.
        task.run(); task = null;
        setName(threadName);
        if(this.isInterrupted())
          this.interrupted(); // clears flag
      } else {
        try {
          Runnable nextTask=JobPoolManager.getJob();
          if(nextTask!=null) {
            // A queued Thread is run here as a plain Runnable, not started. Its name is borrowed
            // while it runs.
            if(nextTask instanceof Thread) {
              setName(((Thread)nextTask).getName());
            }
            task=nextTask;
          }
        }
        catch(InterruptedException ie){
          if(this.isInterrupted())
            this.interrupted(); // clears flag
        }
      }
    }
  }

  public void setRunning(boolean running){
    this.running = running;
  }
}
