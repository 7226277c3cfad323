/*
 * Static, process-wide holder for what the IM threads share: the protocol, configuration
 * properties, trace and stats flags, a stop flag their loops poll, the message sender, the flow
 * controller that tracks acknowledgements, and one selector thread. The protocol must be set
 * before the selector thread is requested and before the threads and sender that read it while
 * being built.
 */
package net.rim.ippp.im;

import java.io.IOException;
import java.util.Properties;

import net.rim.ippp.channel.nio.SelectorThread;
import net.rim.ippp.a.b.g.w.queue.FlowController;
import net.rim.ippp.im.service.ImMessageSender;
import net.rim.protocol.im.IMProtocol;

public class ImContext
{

  private static IMProtocol protocol;
  private static SelectorThread selectorThread;
  private static Properties properties;
  private static boolean traceEnabled;
  private static boolean statsEnabled;
  private static boolean stopped;
  private static ImMessageSender messageSender;
  private static FlowController statusHandler;

  public static int DEFAULT_BATCH_SIZE = 50;
  public static int DEFAULT_POLL_SIZE = 30;

  /**
   * 24 hours in milliseconds, 86,400,000, the idle time after which the queue cleaner drops a
   * connection's send window.
   */
  public static long EXPIRY_MS  =  24*60*60*1000;


  /**
   * Synchronized so that concurrent first calls create and start only one selector thread; it runs
   * in the protocol's thread group, so getProtocol must already return a value.
   */
  public synchronized static SelectorThread getSelectorThread() throws IOException
  {
    // a single selector thread is created on first use
    if (selectorThread == null)
    {
      selectorThread = new SelectorThread(getProtocol().threadGroup, "SelectorThread");
      selectorThread.start();
    }
    return selectorThread;
  }

  public static IMProtocol getProtocol()
  {
    return protocol;
  }

  public static Properties getProperties()
  {
    return properties;
  }

  public static boolean isStopped()
  {
    return stopped;
  }

  public static boolean isTraceEnabled()
  {
    return traceEnabled;
  }

  public static boolean isStatsEnabled()
  {
    return statsEnabled;
  }

  public synchronized static void setProtocol(IMProtocol im)
  {
    protocol = im;
  }


  /**
   * The stop flag is passed on to the selector thread only if one has been created.
   */
  public static void setStopped(boolean b)
  {
    stopped = b;

    if (selectorThread != null)
    {
      selectorThread.setStopped(b);
    }
  }

  public static void setTraceEnabled(boolean b)
  {
    traceEnabled = b;
  }

  public static void setStatsEnabled(boolean b)
  {
    statsEnabled = b;
  }


  public static void setProperties(Properties p)
  {
    properties = p;
  }


  public static ImMessageSender getMessageSender()
  {
    return messageSender;
  }

  public static FlowController getStatusHandler()
  {
    return statusHandler;
  }

  public synchronized static void setMessageSender(ImMessageSender sender)
  {
    messageSender = sender;
  }

  public static void setStatusHandler(FlowController handler)
  {
    statusHandler = handler;
  }


}
