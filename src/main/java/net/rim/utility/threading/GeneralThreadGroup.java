/*
 * Thread group whose uncaught-exception handler logs the dying thread's name and full stack trace
 * at a configurable level, and can then end the JVM with status 1.
 */
package net.rim.utility.threading;

import java.io.PrintWriter;
import java.io.StringWriter;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

public class GeneralThreadGroup extends ThreadGroup {

  /**
   * Defaults to 1. Only the constructors that take a log level change it, so the parent-taking
   * constructor keeps this default.
   */
  private int logLevel = 1;
  
  private boolean terminateIfExceptionCaught = false;
  
  public GeneralThreadGroup(String name) {
    super(name);
  }

  public GeneralThreadGroup(ThreadGroup parent, String name) {
    super(parent, name);
  }
  
  public GeneralThreadGroup(String name,int logLevelWhenExceptionOccur) {
    super(name);
    logLevel = logLevelWhenExceptionOccur;
  }
  
  public GeneralThreadGroup(String name,int logLevelWhenExceptionOccur,boolean exit) {
    super(name);
    logLevel = logLevelWhenExceptionOccur;
    terminateIfExceptionCaught = exit;
  }
  
  public void uncaughtException(Thread t, Throwable e)
  {
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter( sw );
    // The trace is printed into a string so that SharedLogger can log it in one message.
    e.printStackTrace( pw );
    
    SharedLogger.log(logLevel,"Thread: " + t.getName() + " shutdown because of uncaught exception: " + sw.toString());
    // When the flag is set, a second message is logged at level 1 and the process exits.
    if(terminateIfExceptionCaught) {
      SharedLogger.log(LogService.LEVEL_ERROR,"System exit because of exception caught in ThreadGroup:" + getName() + " Thread:" + t.getName());
      System.exit(1);
    }
  }
}
