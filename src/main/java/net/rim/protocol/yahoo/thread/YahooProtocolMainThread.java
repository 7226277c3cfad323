package net.rim.protocol.yahoo.thread;

import java.util.ArrayList;

import net.rim.ippp.service.gateway.im.yahoo.YahooSharedData;
import net.rim.protocol.yahoo.logging.YahooLogger;
import net.rim.protocol.yahoo.queue.SendingQueueManager;
import net.rim.shared.service.log.LogService;

/**
 * <p>
 * Title:<br>
 * YahooProtocolMainThread
 * </p>
 * <p>
 * Description:<br>
 * 1. It is the manager of all the Yahoo protocol threads...<br>
 * 2. Initializes all the threads.<br>
 * 3. Starts all the threads.<br>
 * 4. The packet sender and sending queue manager are shared using YahooSharedData.<br>
 * </p>
 */
public class YahooProtocolMainThread extends Thread
{
  private SendingQueueManager sendingQueueManager;
  private ListenForClientsPackets listenForClientsPackets;
  private DatagramPacketSender datagramPacketSender;
  private ListenOnDatagramStatus listenOnDatagramStatus;
  private ArrayList connectionsInputStreamesReaders;
  private HttpInputStreamReader httpInputStreamReader;
  private QueuesManager queuesManager;
  private LoadTestingThread tester;

  /**
   * Constructor for YahooProtocolMainThread.
   */
  public YahooProtocolMainThread(ThreadGroup g, String name) throws Exception
  {
    super(g, name);
    try
    {
      datagramPacketSender = new DatagramPacketSender();
      // The sender and queue manager are published before the other threads are built, since
      // QueuesManager.run reads both from YahooSharedData.
      YahooSharedData.setDatagramPacketSender(datagramPacketSender);

      sendingQueueManager = new SendingQueueManager();
      YahooSharedData.setSendingQueueManager(sendingQueueManager);

      /* initialize the connectionsInputStreamesReaders for every 1000 connection */
      initConnectionReaders(g);

      listenForClientsPackets = new ListenForClientsPackets(g, "ListenForClientsPackets");
      listenOnDatagramStatus = new ListenOnDatagramStatus(g, "ListenOnDatagramStatus");

      httpInputStreamReader = new HttpInputStreamReader(g, "HttpInputStreamReader");

      queuesManager = new QueuesManager(g, "QueuesManager");

      /* load testing tool (replicate many devices from one) */
      if (YahooSharedData.isLoadTesting())
      {
        /* Creating the load testing thread */
        tester = new LoadTestingThread(g, "LoadTestingThread");
        YahooSharedData.setLoadTester(tester);
      }

    }
    catch (Throwable e)
    {
      // Any construction failure, Errors included, becomes a checked Exception that keeps only the
      // toString text.
      throw new Exception(e.toString());
    }
  }

  /**
   * initConnectionReaders.
   * @param g the thread group
   */
  private void initConnectionReaders(ThreadGroup g) throws Exception
  {
    /* initialize the connectionsInputStreamesReaders for every 1000 connection */
    int numberOfReaders = YahooSharedData.ACTIVE_REQUESTS / 1000;
    // One reader per full 1000 active requests. For example, 2500 gives 2 readers; below 1000 the
    // result is 0 and is raised to 1.
    if (numberOfReaders == 0)
      numberOfReaders = 1;

    connectionsInputStreamesReaders = new ArrayList(numberOfReaders);

    for (int i = 0; i < numberOfReaders; i++)
    {
      ConnectionsInputStreamReader streamReader = new ConnectionsInputStreamReader(g, "ConnectionsInputStreamesReader" + i);
      connectionsInputStreamesReaders.add(streamReader);
    }
  }

  /**
   * run.
   * <p>
   * 1. Starts all Yahoo protocol threads.<br>
   * </p>
   */
  public void run()
  {

    try
    {
      // Readers start first, before the listeners that feed them.
      for (int i = 0; i < connectionsInputStreamesReaders.size(); i++)
        ((Thread) connectionsInputStreamesReaders.get(i)).start();

      listenForClientsPackets.start();
      listenOnDatagramStatus.start();
      httpInputStreamReader.start();
      queuesManager.start();

      if (tester != null)
      {
        tester.start();
        // The running flag is set only after the thread has been started.
        tester.setRunning(true);
      }

    }
    catch (Throwable t) // to avoid losing the exception trace
    {
      // A failure stops the remaining starts, while threads already started keep running.
      YahooLogger.logStackTraceOfThrowable(LogService.LEVEL_ERROR, t);
    }
  }

}
