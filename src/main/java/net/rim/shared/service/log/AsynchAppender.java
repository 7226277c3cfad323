/*
 * Decouples logging callers from the appenders attached here. append puts events on a bounded
 * queue, and a daemon LogEventDispatcher thread, given that queue and the same appender set,
 * drains it. If the dispatcher is not alive, events are delivered synchronously on the caller's
 * thread. When the queue is full, an event is dropped unless blocking is on, in which case the
 * caller keeps retrying. close sets the closed flag under the queue's monitor, wakes waiters,
 * joins the dispatcher and then closes each attached appender.
 */
package net.rim.shared.service.log;

import java.util.Enumeration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Appender;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.helpers.AppenderAttachableImpl;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.AppenderAttachable;
import org.apache.log4j.spi.LoggingEvent;

public class AsynchAppender
  extends AppenderSkeleton
  implements AppenderAttachable
{
  /**
   * This default capacity is one million queued events.
   */
  public static final int DEFAULT_BUFFER_SIZE = 1000000;
  private final LinkedBlockingQueue queue;
  private final Thread dispatcher;
  private final AppenderAttachableImpl attachedAppenders;
  private int bufferSize;
  private boolean locationInfo;
  private boolean blocking;
  /**
   * This refers to the same object as attachedAppenders.
   */
  AppenderAttachableImpl appenders;
  
  public AsynchAppender()
  {
    this(DEFAULT_BUFFER_SIZE);
  }
  
  public AsynchAppender(int bufferSize)
  {
    locationInfo = false;
    
    blocking = false;
    
    this.bufferSize = bufferSize;
    queue = new LinkedBlockingQueue(bufferSize);
    attachedAppenders = new AppenderAttachableImpl();
    appenders = attachedAppenders;
    
    // The dispatcher is started from the constructor, and as a daemon thread it does not keep the
    // JVM running at exit.
    dispatcher = new Thread(new LogEventDispatcher(this, queue, attachedAppenders));
    
    dispatcher.setDaemon(true);
    
    dispatcher.setName("Log4jAsynchAppenderDispatcher-" + dispatcher.getName());
    
    dispatcher.start();
  }
  
  public void addAppender(Appender newAppender)
  {
    synchronized (attachedAppenders)
    {
      attachedAppenders.addAppender(newAppender);
      
      return;
    }
  }
  
  public void append(LoggingEvent event)
  {
    // Fallback path: events are delivered synchronously on the caller's thread, under the appender
    // set's lock.
    if ((dispatcher == null) || (!dispatcher.isAlive()) || (bufferSize <= 0))
    {
      synchronized (attachedAppenders)
      {
        attachedAppenders.appendLoopOnAppenders(event);
      }
      
      return;
    }
    
    // These calls make the event capture the NDC, thread name and MDC now, on the logging thread.
    // Read later on the dispatcher thread, they would reflect the dispatcher's context. Location
    // information is captured only on request, because it is costly to compute.
    event.getNDC();
    event.getThreadName();
    event.getMDCCopy();
    if (locationInfo) {
      event.getLocationInformation();
    }
    // A non-blocking offer returns false when the queue is full. Unless blocking is set, the event
    // is then silently dropped.
    boolean discarded = !queue.offer(event);
    if ((discarded) && (blocking)) {
      for (;;)
      {
        try
        {
          // The offer is retried in 5-second waits until it is accepted. An interrupt re-sets the
          // thread's flag, and the loop carries on.
          if (queue.offer(event, 5000L, TimeUnit.MILLISECONDS)) {
            break;
          }
        }
        catch (InterruptedException ie)
        {
          Thread.currentThread().interrupt();
        }
      }
    }
  }
  
  public void close()
  {
    // The flag is written under the queue's monitor, and notifyAll wakes any thread waiting on
    // that monitor. The dispatcher reads the flag through isClosed.
    synchronized (queue)
    {
      closed = true;
      queue.notifyAll();
    }
    try
    {
      // The join returns only after the dispatcher thread has exited.
      dispatcher.join();
    }
    catch (InterruptedException ex)
    {
      Thread.currentThread().interrupt();
      LogLog.error("Got an InterruptedException while waiting for the dispatcher to finish.", ex);
    }
    // Attached appenders are closed only after the dispatcher has finished, so no queued event
    // reaches an appender that is already closed.
    synchronized (attachedAppenders)
    {
      Enumeration iter = attachedAppenders.getAllAppenders();
      if (iter != null) {
        while (iter.hasMoreElements())
        {
          Object next = iter.nextElement();
          if ((next instanceof Appender)) {
            ((Appender)next).close();
          }
        }
      }
    }
  }
  
  public Enumeration getAllAppenders()
  {
    Enumeration enumeration;
    synchronized (attachedAppenders)
    {
      enumeration = attachedAppenders.getAllAppenders();
    }
    return enumeration;
  }
  
  public Appender getAppender(String name)
  {
    Appender result;
    synchronized (attachedAppenders)
    {
      result = attachedAppenders.getAppender(name);
    }
    return result;
  }
  
  public boolean getLocationInfo()
  {
    return locationInfo;
  }
  
  public boolean isAttached(Appender appender)
  {
    boolean attached;
    synchronized (attachedAppenders)
    {
      attached = attachedAppenders.isAttached(appender);
    }
    return attached;
  }
  
  public boolean requiresLayout()
  {
    // This returns false because formatting is left to the attached appenders.
    return false;
  }
  
  public void removeAllAppenders()
  {
    synchronized (attachedAppenders)
    {
      attachedAppenders.removeAllAppenders();
    }
  }
  
  public void removeAppender(Appender appender)
  {
    synchronized (attachedAppenders)
    {
      attachedAppenders.removeAppender(appender);
    }
  }
  
  public void removeAppender(String name)
  {
    synchronized (attachedAppenders)
    {
      attachedAppenders.removeAppender(name);
    }
  }
  
  public void setLocationInfo(boolean flag)
  {
    locationInfo = flag;
  }
  
  public int getBufferSize()
  {
    return bufferSize;
  }
  
  public void setBlocking(boolean value)
  {
    // The flag is changed under the queue's monitor, and every thread waiting on that monitor is
    // woken.
    synchronized (queue)
    {
      blocking = value;
      queue.notifyAll();
    }
  }
  
  public boolean getBlocking()
  {
    return blocking;
  }

  /**
   * Lets the dispatcher, which is not a subclass of AppenderSkeleton, read the closed flag.
   */
  boolean isClosed()
  {
    return closed;
  }
}
