/*
 * Keeps one process-wide first-in, first-out queue of Runnable tasks. Producers add tasks with
 * enqueue, and consumers take them with poll, which never waits.
 */
package net.rim.protocol.iplayer.connection.handler.device.pkcs10;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * This class keeps a queue of Runnable tasks.
 */
public class CertTaskQueue
{
  
  /** The single instance of this class */
  private static CertTaskQueue instance;

  /** The queue of pending tasks */
  private Queue taskQueue;

  /*
   * Constructor made private to avoid instantiation
   */
  private CertTaskQueue()
  {
    // LinkedBlockingQueue is thread-safe, and with no capacity given it is bounded only at
    // Integer.MAX_VALUE, so offer practically always succeeds.
    taskQueue = new LinkedBlockingQueue();    
  }

  /**
   * Provides access to the CertTaskQueue (singleton pattern)
   * 
   * @return instance  the CertTaskQueue object
   */
  public synchronized static CertTaskQueue getInstance()
  {
    if(instance == null)
    {
      instance = new CertTaskQueue();
    }
    return instance;
  }

  /**
   * Gets the head of the queue and removes the Runnable object.
   * 
   * @return Runnable the head of the queue
   */
  public Runnable poll()
  {
    if(taskQueue != null)
    {
      // Returns null immediately when the queue is empty instead of blocking.
      return (Runnable)taskQueue.poll();
    }
    return null;
  }

  /**
   * Adds Runnable to the end of the queue
   * 
   * @param runnable  Runnable object to add to queue
   */
  public void enqueue(Runnable runnable)
  {
    // Null tasks are dropped silently, since LinkedBlockingQueue throws NullPointerException on
    // null.
    if(runnable != null)
    {
      taskQueue.offer(runnable);
    }

  }
}
