package net.rim.ippp.internal.proxy.service.iplayer.protocol2;

import java.util.ArrayList;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.http.RequestException;
import net.rim.ippp.proxy.server.protocol.ip.logging.ProxyLogger;
import net.rim.ippp.a.b.g.m.queue.ReceiveQueueManager;
import net.rim.ippp.a.b.g.m.queue.SendQueueManager;
import net.rim.ippp.threading.JobPoolManager;
import net.rim.protocol.iplayer.IPLayerSharedData;

public class ServiceThread extends java.lang.Thread {

  private PacketSender datagramSender;

  private ReceiveQueueManager receivingQueue;

  private SendQueueManager sendingQueue;

  private ClientPacketListenerThread clientListener;

  private PushServerThread serverListener;

  private ArrayList inputReaders;

  private DatagramStatusThread datagramStatusListener;

  private QueuesManagerThread queuesManager;

  private IdleConnectionTimeoutThread httpTimeoutThread;

  /**
   * Constructor
   * 
   * @param threadGroup
   * @param lp
   * @throws RequestException
   */
  public ServiceThread(ThreadGroup threadGroup, String lp) throws RequestException {
    super(threadGroup, lp);
    // Order matters: the sender and the queue managers are published to IPLayerSharedData before
    // the listener threads are built. ClientPacketListenerThread reads the receiving queue manager
    // from there in its constructor.
    try {
      datagramSender = new PacketSender();
      IPLayerSharedData.setDatagramPacketSender(datagramSender);

      sendingQueue = new SendQueueManager();
      IPLayerSharedData.setSendingQueueManager(sendingQueue);

      receivingQueue = new ReceiveQueueManager();
      IPLayerSharedData.setReceivingQueueManager(receivingQueue);

      // Readers are only created here. They are started in run().
      startInputReaders(threadGroup);
      clientListener = new ClientPacketListenerThread(threadGroup, "ListenForClientsPackets");
      serverListener = new PushServerThread(threadGroup, "ListenForServersPackets");
      datagramStatusListener = new DatagramStatusThread(threadGroup, "ListenOnDatagramStatus");
      queuesManager = new QueuesManagerThread(threadGroup, "QueuesManager");
      httpTimeoutThread = new IdleConnectionTimeoutThread(threadGroup, "HttpClientIdleConnectionTimeoutThread");
      // A 90 s idle limit checked every 60 s means a connection can sit idle for up to about 150 s
      // before it is closed.
      httpTimeoutThread.setIdleTimeout(90 * 1000);
      httpTimeoutThread.setCheckInterval(60 * 1000);
      IPLayerSharedData.setHttpClientTimeoutThread(httpTimeoutThread);
    } catch (Throwable e) {
      // Any Throwable, including errors, is reduced to its toString text. The stack trace is not
      // kept.
      throw new RequestException(e.toString());
    }

  }

  /**
   * Creates the ConnectionsReader threads - input readers. Since input
   * streams can block when input is not available they are being put into
   * separate threads. The threads are started in run().
   * 
   * @param threadGroup
   * @throws Exception
   */
  private void startInputReaders(ThreadGroup threadGroup) throws Exception {
    int numOfReaders = inputReaderCount();
    inputReaders = new ArrayList(numOfReaders);
    for (int i = 0; i < numOfReaders; i++) {
      ConnectionsReader reader = new ConnectionsReader(threadGroup, "ConnectionsInputStreamesReader" + i);
      reader.loadSettings();
      inputReaders.add(reader);
    }
  }

  /**
   * Helper method to determine how many threads are to be started. Unless
   * overridden by the property, JobPoolManager.getPoolSize() / 100 threads
   * are used, at least one.
   * 
   * @return an int how many threads are to be started
   */
  private int inputReaderCount() {
    int result = -1;
    RimPublicProperties props = RimPublicProperties.getInstance();
    // A missing property makes parseInt throw NumberFormatException, so it takes the same path as
    // a non-numeric value.
    String readerCountProp = props.getProperty("IPPP.inputstreamsreader.threads");
    try {
      result = Integer.parseInt(readerCountProp);
    } catch (NumberFormatException e) {
      // property was not set or not a number
    }
    // An explicit value of -1 also falls back to the pool size. For example, a pool of 250 gives
    // 250 / 100 = 2 readers.
    if (result == -1) {
      result = (int) (JobPoolManager.getDefault().getPoolSize() / 100);
    }
    // A pool smaller than 100 yields 0 here, which is raised to one reader.
    if (result == 0) {
      result++;
    }
    return result;
  }

  /**
   * Starts the worker threads.
   */
  public void run() {
    try {
      for (int i = 0; i < inputReaders.size(); i++) {
        ((Thread) inputReaders.get(i)).start();
      }
      clientListener.start();
      // The push listener is always constructed but started only when the feature is present.
      if (Features.hasFeature("push")) {
        serverListener.start();
      }
      datagramStatusListener.start();
      queuesManager.start();
      httpTimeoutThread.start();
    } catch (Throwable e) {
      // If one start fails, the threads after it in this list are never started. The error is only
      // logged.
      ProxyLogger.logStackTraceOfThrowable(1, e);
    }
  }

}
