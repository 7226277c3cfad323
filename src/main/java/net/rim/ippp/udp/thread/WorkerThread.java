/*
 * Reads UdpMessages from one named session's input filter and dispatches each on a SendTask, which
 * sends it as a datagram or counts it under load test. init(name) must be called before start,
 * because no constructor sets the session, task or log attribute. The loop runs until the stopped
 * flag is set.
 */
package net.rim.ippp.udp.thread;

import java.io.InterruptedIOException;

import net.rim.ippp.bridge.ServiceConnection;
import net.rim.ippp.bridge.ServiceInputFilter;
import net.rim.ippp.udp.UdpContext;
import net.rim.ippp.udp.message.UdpMessage;
import net.rim.ippp.udp.log.Log;
import net.rim.ippp.udp.log.LogKeys;
import net.rim.ippp.udp.task.SendTask;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class WorkerThread extends Thread
{

  private String sessionName;

  private ServiceConnection endpoint;

  private SendTask task;

  private PaneLogAttribute logAttribute;

  public WorkerThread()
  {
  }

  public WorkerThread(Runnable target)
  {
    super(target);
  }

  public WorkerThread(Runnable target, String name)
  {
    super(target, name);
  }

  public WorkerThread(String name)
  {
    super(name);
  }

  public WorkerThread(ThreadGroup group, Runnable target)
  {
    super(group, target);
  }

  public WorkerThread(ThreadGroup group, Runnable target, String name)
  {
    super(group, target, name);
  }

  public WorkerThread(ThreadGroup group, String name)
  {
    super(group, name);
  }

  private ServiceConnection getEndpoint()
  {
    return endpoint;
  }

  private String getSessionName()
  {
    return sessionName;
  }

  public void init(String name) throws Throwable
  {
    setSessionName(name);
    // An unknown name yields null, and run then fails at getReader before its loop starts.
    setEndpoint((ServiceConnection) UdpContext.getSessions().get(
        getSessionName()));
    task = new SendTask();
    logAttribute = new PaneLogAttribute();
  }

  public void run()
  {
    Log.logNamed(this.getName(), LogKeys.startedKey);

    // Fetched once; the same reader serves the whole loop.
    ServiceInputFilter reader = getEndpoint().getReader();
    UdpMessage message = null;

    while (!UdpContext.isStopped())
    {
      try
      {
        // blocking read
        message = (UdpMessage) reader.read();

        // logging
        if (UdpContext.isLoggingEnabled())
        {
          logAttribute.append(LogKeys.eventKey, LogKeys.sendingKey);
          message.logTo(logAttribute);
          Log.logEntry(logAttribute);
          // Reset so that entries do not build up fields across messages.
          logAttribute.reset();
        }

        // synchronously takes an action based on the
        // concrete type of the message
        message.dispatch(task);
        message = null;
      } catch (InterruptedIOException iioe)
      {
        // Only sets the interrupt flag; the stopped flag alone ends the loop.
        interrupt();
      } catch (Throwable t)
      {
        Log.logException(t);
      }
    }

    Log.logNamed(this.getName(), LogKeys.stoppedKey);
  }

  private void setEndpoint(ServiceConnection value)
  {
    endpoint = value;
  }

  public void setSessionName(String value)
  {
    sessionName = value;
  }
}
