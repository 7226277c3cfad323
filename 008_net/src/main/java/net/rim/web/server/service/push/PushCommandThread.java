/*
 * Runs push commands on a fixed pool of worker threads sharing one static FIFO list. The pool size
 * is read from push.notification.maxconns (default 10), and the pool starts when the class is
 * first loaded. addCommand appends under the list's lock and wakes the workers. Each worker takes
 * the oldest command and runs it outside the lock. A failing command is logged and the worker
 * keeps going.
 */
package net.rim.web.server.service.push;

import java.util.ArrayList;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.SharedLogger;
import net.rim.shared.command.Command;
import net.rim.shared.command.CommandException;

public class PushCommandThread implements Runnable {
  private static ArrayList<Command> commands;
  private static boolean stopping = false;
  
  static {
    commands = new ArrayList<Command>();
    int max = RimPublicProperties.getInstance().getIntProperty("push.notification.maxconns", 10);
    for (int i = 0 ; i < max; i++) {
      new Thread(new PushCommandThread()).start();
    }
  }

  public static void addCommand(Command command) {
    synchronized (commands) {
      commands.add(command);
      commands.notifyAll();
    }
  }

  public void run() {
    SharedLogger.log(4, SharedLogger.getResource("PUSH_NOTIFICATION_THREAD_STARTING") + ": " + Thread.currentThread().getName());

    while (!stopping) {
      Command command;
      synchronized (commands) {
        // Loops rather than testing once, since another worker may take the command first or the
        // wake may come from setStopping.
        while (commands.size() == 0 && !stopping) {
          try {
            commands.wait ();
          } catch (InterruptedException ignore ) { }
        }
        // continue goes back to the while test, which is now false, so the worker logs and ends.
        if (stopping) {
          continue;
        }
        command = commands.remove(0);
      }
      try {
        command.execute();
      } catch (CommandException | RuntimeException e) {
        SharedLogger.log(4, SharedLogger.getResource("PUSHSERVICE_NOTIFICATION_FAILED") + e.toString());
      }
    }

    SharedLogger.log(4, SharedLogger.getResource("PUSH_NOTIFICATION_THREAD_STOPPING") + ": " + Thread.currentThread().getName());
  }  

  /**
   * Wakes all waiting workers so each re-checks the flag.
   */
  public static void setStopping(boolean stopping) {
    PushCommandThread.stopping = stopping;
    synchronized (commands) {
      commands.notifyAll();
    }
  }
}
