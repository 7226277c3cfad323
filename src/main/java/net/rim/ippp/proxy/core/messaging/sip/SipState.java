package net.rim.ippp.proxy.core.messaging.sip;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.rim.ippp.translation.GmeLayer;
import net.rim.service.Service;

/**
 * Holds, in static fields, the configuration and health of a primary and a secondary SIP server,
 * shared by the GME relay thread and the server link thread. GmeToSipRelay loads configuration
 * into it and reads the active flags to route packets. SipServerLink reads hosts, ports and
 * timeouts, and writes back active flags, failure counts and check times. Building an instance
 * resets most fields to defaults, but leaves primaryLastCheck, maxSessions, waitTimeout and
 * bufferSize untouched.
 */
public class SipState
{
  /**
   * Read by the GmeToSipRelay constructor to open its GME stream, so it must be set before that
   * relay is built.
   */
  private static Service service = null;
  /**
   * Both relay threads loop until this becomes true.
   */
  private static boolean stopped = false;
  public static String primaryHost = null;
  public static int primaryPort = 0;
  /**
   * Whenever this is true, GmeToSipRelay sends packets to the primary server, even if the
   * secondary is also active.
   */
  public static boolean primaryActive = false;
  /**
   * Epoch milliseconds of the last connect attempt against the primary, whatever its outcome.
   */
  public static long primaryLastCheck = 0L;
  /**
   * Raised on each failed primary connect and reset to 0 on a successful one.
   */
  public static int primaryFailures = 0;

  public static String secondaryHost = null;
  public static int secondaryPort = 0;
  public static boolean secondaryActive = false;
  public static long secondaryLastCheck = 0L;
  public static int secondaryFailures = 0;

  /**
   * Milliseconds; used as the TCP connect timeout in health checks and as the reply timeout for
   * pings.
   */
  public static int retryDelay = 2000;
  /**
   * Milliseconds between health checks, and also the UDP receive timeout in SipServerLink; the
   * default 600000 is ten minutes.
   */
  public static int pingInterval = 600000;

  public static GmeLayer gmeLayer = null;
  /**
   * Created only by the constructor, so getLock returns null until an instance exists.
   */
  public static Lock lock = null;

  /**
   * GmeToSipRelay sets this to 0 before starting the listener.
   */
  private static int maxSessions = 0;
  public static int listenPort = 0;

  public static int waitTimeout = 0;
  /**
   * Zero until the constructor sets 20000, the time GmeToSipRelay.sleepWhileIdle sleeps when no
   * server is active.
   */
  public static long sleepMs = 0L;

  /**
   * Read when a SipServerLink is constructed to size its receive buffer, so later changes do not
   * affect an existing link.
   */
  public static int bufferSize = 5120;

  public SipState()
  {
    service = null;
    stopped = false;
    gmeLayer = null;
    listenPort = 0;
    retryDelay = 2000;
    pingInterval = 600000;

    primaryActive = false;
    primaryHost = null;
    primaryPort = 0;

    secondaryActive = false;
    secondaryHost = null;
    secondaryPort = 0;
    lock = new ReentrantLock();

    sleepMs = 20000L;

    primaryFailures = 0;
    secondaryFailures = 0;
    secondaryLastCheck = 0L;
  }

  public static void incrementPrimaryFailures()
  {
    primaryFailures += 1;
  }

  public static int getPrimaryFailures()
  {
    return primaryFailures;
  }

  public static void resetPrimaryFailures()
  {
    primaryFailures = 0;
  }

  public static boolean hasNoPrimaryFailures()
  {
    return primaryFailures == 0;
  }

  public static void setPrimaryActive(boolean primActive)
  {
    primaryActive = primActive;
  }

  public static boolean isPrimaryActive()
  {
    return primaryActive;
  }

  public static void setPrimaryLastCheck(long l)
  {
    primaryLastCheck = l;
  }

  public static long getPrimaryLastCheck()
  {
    return primaryLastCheck;
  }

  public static void incrementSecondaryFailures()
  {
    secondaryFailures += 1;
  }

  public static int getSecondaryFailures()
  {
    return secondaryFailures;
  }

  public static void resetSecondaryFailures()
  {
    secondaryFailures = 0;
  }

  public static boolean hasNoSecondaryFailures()
  {
    return secondaryFailures == 0;
  }

  public static boolean isSecondaryActive()
  {
    return secondaryActive;
  }

  public static void setSecondaryActive(boolean secondActive)
  {
    secondaryActive = secondActive;
  }

  public static long getSecondaryLastCheck()
  {
    return secondaryLastCheck;
  }

  public static void setSecondaryLastCheck(long l)
  {
    secondaryLastCheck = l;
  }

  public static int getListenPort()
  {
    return listenPort;
  }

  public static void setListenPort(int port)
  {
    listenPort = port;
  }

  public static int getRetryDelay()
  {
    return retryDelay;
  }

  public static void setRetryDelay(int delay)
  {
    retryDelay = delay;
  }

  public static int getPingInterval()
  {
    return pingInterval;
  }

  public static void setPingInterval(int pInt)
  {
    pingInterval = pInt;
  }

  public static boolean isStopped()
  {
    return stopped;
  }

  public static void setStopped(boolean stp)
  {
    stopped = stp;
  }

  public static GmeLayer getGmeLayer()
  {
    return gmeLayer;
  }

  public static void setGmeLayer(GmeLayer gl)
  {
    gmeLayer = gl;
  }

  public static void setMaxSessions(int sessions)
  {
    maxSessions = sessions;
  }

  public static int getMaxSessions()
  {
    return maxSessions;
  }

  public static int getBufferSize()
  {
    return bufferSize;
  }

  public static void setBufferSize(int bSize)
  {
    bufferSize = bSize;
  }

  public static int getWaitTimeout()
  {
    return waitTimeout;
  }

  public static void setWaitTimeout(int waitTO)
  {
    waitTimeout = waitTO;
  }

  public static Service getService()
  {
    return service;
  }

  public static void setService(Service svc)
  {
    service = svc;
  }

  public static void setSecondaryPort(int port)
  {
    secondaryPort = port;
  }

  public static int getSecondaryPort()
  {
    return secondaryPort;
  }

  public static void setPrimaryPort(int port)
  {
    primaryPort = port;
  }

  public static String getPrimaryHost()
  {
    return primaryHost;
  }

  public static void setPrimaryHost(String pHost)
  {
    primaryHost = pHost;
  }

  public static String getSecondaryHost()
  {
    return secondaryHost;
  }

  public static void setSecondaryHost(String pHost)
  {
    secondaryHost = pHost;
  }

  public static void setPrimaryHost2(String pHost)
  {
    primaryHost = pHost;
  }

  public static int getPrimaryPort()
  {
    return primaryPort;
  }

  public static Lock getLock()
  {
    return lock;
  }

  public static void setSleepMs(long sMs)
  {
    sleepMs = sMs;
  }

  public static long getSleepMs()
  {
    return sleepMs;
  }
}
