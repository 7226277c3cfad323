/*
 * Static state shared by the UDP threads and messages: the service that supplies properties, the
 * session table, one socket used for both receiving and sending, and flags checked on each loop
 * pass or send. Set it before constructing threads, because ReceiveThread reads the service and
 * sessions in its constructor.
 */
package net.rim.ippp.udp;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Hashtable;

import net.rim.service.Service;

/**
 * THIS CLASS IS A BUCKET CONTAINING THE GLOBAL STATE FOR THIS SERVICE. FIELDS
 * AND ACCESSORS ARE STATIC
 *
 */
public class UdpContext
{

  private static Service service;

  /**
   * Maps session name to ServiceConnection; WorkerThread looks up its session by name, while
   * ReceiveThread takes the first element it enumerates.
   */
  private static Hashtable sessions;

  private static Hashtable endpoints;

  private static DatagramSocket socket;

  private static InetAddress address;

  private static int mtu;

  private static boolean loggingEnabled;

  /**
   * These are used for throttling the send of datagrams
   */
  private static long bandwidth;

  /**
   * Both thread loops poll this flag, but a loop only sees it once its current blocking read
   * returns.
   */
  private static boolean stopped;

  /**
   * When true, a message dispatched on a SendTask is counted instead of sent.
   */
  private static boolean loadTest;

  /**
   * In milliseconds; half of it is added to each throttled send's sleep.
   */
  private static long latency;

  public static DatagramSocket getSocket()
  {
    return socket;
  }

  public static Hashtable getEndpoints()
  {
    return endpoints;
  }

  public static Hashtable getSessions()
  {
    return sessions;
  }

  public static InetAddress getAddress()
  {
    return address;
  }

  public static int getMtu()
  {
    return mtu;
  }

  public static Service getService()
  {
    return service;
  }

  /**
   * In bits per second: a 1000-byte payload at 8000 sleeps 1000 ms plus latency/2 before sending;
   * zero here or in latency skips the sleep.
   */
  public static long getBandwidth()
  {
    return bandwidth;
  }

  public static long getLatency()
  {
    return latency;
  }

  public static boolean isStopped()
  {
    return stopped;
  }

  public static boolean isLoadTest()
  {
    return loadTest;
  }

  public static boolean isLoggingEnabled()
  {
    return loggingEnabled;
  }

  public static void setSocket(DatagramSocket value)
  {
    socket = value;
  }

  public static void setEndpoints(Hashtable value)
  {
    endpoints = value;
  }

  public static void setSessions(Hashtable value)
  {
    sessions = value;
  }

  public static void setStopped(boolean value)
  {
    stopped = value;
  }

  public static void setLoadTest(boolean value)
  {
    loadTest = value;
  }

  public static void setLoggingEnabled(boolean value)
  {
    loggingEnabled = value;
  }

  public static void setAddress(InetAddress value)
  {
    address = value;
  }

  public static void setMtu(int value)
  {
    mtu = value;
  }

  public static void setService(Service value)
  {
    service = value;
  }

  public static void setBandwidth(long value)
  {
    bandwidth = value;
  }

  public static void setLatency(long value)
  {
    latency = value;
  }
}
