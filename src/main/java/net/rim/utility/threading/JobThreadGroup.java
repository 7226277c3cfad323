/*
 * Thread group for the job pool. It records threads passed to addThread, ignoring null, and on an
 * uncaught exception logs only the thread name and the exception text at error level, with no
 * stack trace.
 */
package net.rim.utility.threading;

import java.util.Vector;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

public class JobThreadGroup extends ThreadGroup {

  Vector threads = new Vector();

  public JobThreadGroup(String name) {
    super(name);
  }

  public JobThreadGroup(ThreadGroup parent, String name) {
    super(parent, name);
  }
  
  public void addThread(Thread thread) {
    if (thread != null) {
      threads.addElement(thread);
    }
  } 
  
  public void uncaughtException(Thread t, Throwable e)
  {
    SharedLogger.log(LogService.LEVEL_ERROR,"UncaughtException in Thread: " + t.getName() + ": " + e.toString());
  }

}
