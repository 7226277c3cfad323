package net.rim.utility.threading;

public class ThreadsList {
  
  static Thread[] threadsList = new Thread[0];
  
  
  /**
   * Called to tell all Threads in a certain ThreadGroup to interrupt,
   * when adding a method here make sure and that it going to be called from a
   * different thread Object
   * 
   * @param tg -
   *          the ThreadGroup to interrupt it's Threads
   */
  public static void interrupt(ThreadGroup tg) throws Throwable {
    if (tg != null) {
      // activeCount is an estimate. enumerate returns how many threads were actually copied, and
      // only that many are interrupted.
      threadsList = new Thread[tg.activeCount()];
      int threadsCount = tg.enumerate(threadsList);

      while (--threadsCount >= 0) {
        threadsList[threadsCount].interrupt();
      }

    }
  }

  // does nothing
  public static void resume(ThreadGroup tg) {
  }

  /**
   * Calls <code>interrupt()</code> on all Threads in the ThreadGroup
   * 
   * @param tg
   */
  public static void stop(ThreadGroup tg) throws Throwable {
    interrupt(tg);
  }

  // does nothing
  public static void suspend(ThreadGroup tg) {
  }

}
