/*
 * Runs a UDP transport layer. initializeLayer reads the bandwidth, round-trip time, port and flag
 * properties, binds one datagram socket, and builds a receive-congestion object and a sender
 * thread for each destination, plus one receiver thread. It publishes all of these through the
 * shared UdpLayerContext. startLayer clears the stopped flag, runs that initialization, starts
 * every sender thread and then the receiver thread. Suspend, resume and stop act on the layer
 * thread group, and every thread created here is constructed inside that group.
 */
package net.rim.protocol.udplayer;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import net.rim.ippp.platform.core.util.threads.LayerThreadGroup;
import net.rim.ippp.platform.core.util.threads.ThreadGroups;
import net.rim.ippp.platform.core.congestion.ReceiveCongestion;
import net.rim.ippp.platform.core.layer.udp.workers.SenderThread;
import net.rim.ippp.platform.core.layer.udp.workers.ReceiverThread;
import net.rim.ippp.platform.core.layer.udp.logging.LayerLogger;
import net.rim.ippp.platform.core.layer.udp.logging.UdpLogConstants;
import net.rim.ippp.platform.core.layer.udp.UdpLayerContext;
import net.rim.ippp.platform.core.layer.Layer;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class UdpLayer extends Layer {

  private ThreadGroup threadGroup;
  private ReceiverThread receiverThread;
  private PaneLogAttribute logAttribute = new PaneLogAttribute();

  /**
   * Registers this instance in UdpLayerContext as soon as it is built, before any other layer
   * method runs.
   */
  public UdpLayer() {
    super();
    UdpLayerContext.setLayer(this);
  }

  @Override public Vector getProvidedServices() {
    return null;
  }

  public ThreadGroup getThreadGroup() {
    return threadGroup;
  }
  
  @Override public Vector getRequiredServices() {
    return null;
  }

  /**
   * A property that fails to parse is ignored and its default kept. The thread group is set before
   * any sender or receiver is constructed, because each of them is created inside
   * getThreadGroup().
   */
  public void initializeLayer() throws Throwable {

    UdpLogConstants.layerName = getLayerId().toString();

    Enumeration enumeration = getDestinations().keys();

    setThreadGroup(new LayerThreadGroup(getLayerId().toString()));

    // The bandwidth property is given in kilobytes; convert it to bytes.
    long llong = 130 * 1024l;

    try {
      // Example: a value of 2.5 gives (long)(2.5 * 1024.0) = 2560 bytes, and the default 130 gives
      // 133120.
      llong = (long)(Double.parseDouble(getProperties().getProperty("Transport.bandwidth", "130")) * 1024.0d);
    } catch (final Throwable t) {
    }

    long llong1 = 5l;

    try {
      llong1 = Long.parseLong(getProperties().getProperty("Transport.RTT", "5"));
    } catch (final Throwable t) {
    }

    UdpLayerContext.setBandwidth(llong);
    UdpLayerContext.setRoundTripTime(llong1);

    int port = 19781;
    try {
      // Integer.decode also accepts hex and octal forms, so 0x4D45 and 19781 name the same port.
      port = Integer.decode(getProperties().getProperty("UDP.receive.port", "19781"));
    } catch (final Throwable t) {
    }
    // The socket is created unbound so that address reuse can be switched on before bind, which
    // has to happen first for the setting to apply. Binding with only a port uses the wildcard
    // address.
    DatagramSocket datagramsocket = new DatagramSocket(null);
    datagramsocket.setReuseAddress(true);
    InetSocketAddress address = new InetSocketAddress(port);
    datagramsocket.bind(address);

    UdpLayerContext.setSocket(datagramsocket);

    boolean flag = false;
    try {
      flag = Boolean.valueOf(getProperties().getProperty(getLayerId() + ".loadtest", "false")).booleanValue();
    } catch (final Throwable t) {
    }
    UdpLayerContext.setLoadTest(flag);

    boolean flag2 = false;
    try {
      flag2 = Boolean.valueOf(getProperties().getProperty(getLayerId() + ".logging", "false")).booleanValue();
    } catch (final Throwable t) {
    }
    UdpLayerContext.setLogging(flag2);

    // Holds one ReceiveCongestion for each destination, keyed by the same destination string that
    // the sender table uses.
    Hashtable hashtable = new Hashtable();
    while (enumeration.hasMoreElements()) {
      String s = (String) enumeration.nextElement();
      ReceiveCongestion ipppreceivecongestion = new ReceiveCongestion(this, s);
      hashtable.put(s, ipppreceivecongestion);
    }

    UdpLayerContext.setReceivers(hashtable);

    // Create the sender objects
    Enumeration enumeration1 = getDestinations().keys();
    Hashtable hashtable1 = new Hashtable();
    while (enumeration1.hasMoreElements()) {
      String s1 = (String) enumeration1.nextElement();
      // Each sender joins the layer thread group and is named after its destination. It is only
      // constructed here and is started in startLayer.
      SenderThread ippUdpSenderCongestion = new SenderThread(getThreadGroup(), "UdpLayerSenderThread:" + s1);
      ippUdpSenderCongestion.setDestination(s1);
      hashtable1.put(s1, ippUdpSenderCongestion);
    }

    UdpLayerContext.setSenders(hashtable1);

    // Built but not started here; startLayer starts it after all senders.
    receiverThread = new ReceiverThread(getThreadGroup(), "UdpLayerReceiverThread");
    logAttribute.setAttribute(UdpLogConstants.LAYER_STATE, UdpLogConstants.INITIALIZED);

    LayerLogger.log(logAttribute);
    logAttribute.reset();

  }

  @Override public void suspendLayer() throws Throwable {
    logAttribute.setAttribute(UdpLogConstants.LAYER_STATE, UdpLogConstants.SUSPENDED);
    LayerLogger.log(logAttribute);
    logAttribute.reset();
    ThreadGroups.suspendGroup(getThreadGroup());
  }

  @Override public void resumeLayer() throws Throwable {

    logAttribute.setAttribute(UdpLogConstants.LAYER_STATE, UdpLogConstants.RESUMED);
    LayerLogger.log(logAttribute);
    logAttribute.reset();
    ThreadGroups.resumeGroup(getThreadGroup());

  }

  private void setThreadGroup(ThreadGroup threadgroup) {
    threadGroup = threadgroup;
  }

  @Override public void startLayer() throws Throwable {
    // get sender and receiver, starts them up
    UdpLayerContext.setStopped(false);

    // Each start repeats the full initialization, so properties are read again and a new socket,
    // thread group and set of threads are created every time.
    initializeLayer();

    logAttribute.setAttribute(UdpLogConstants.LAYER_STATE, UdpLogConstants.STARTED);
    LayerLogger.log(logAttribute);
    logAttribute.reset();
    {
      Enumeration enumeration = UdpLayerContext.getSenders().elements();
      while (enumeration.hasMoreElements()) {
        Thread thread = (Thread) enumeration.nextElement();
        thread.start();
      }
    }
    receiverThread.start();

  }

  @Override public void stopLayer() throws Throwable {

    logAttribute.setAttribute(UdpLogConstants.LAYER_STATE, UdpLogConstants.STOPPED);
    LayerLogger.log(logAttribute);
    logAttribute.reset();

    // The order is: set the flag, stop the thread group, then close the socket the threads share.
    UdpLayerContext.setStopped(true);

    ThreadGroups.stopGroup(getThreadGroup());
    DatagramSocket datagramsocket = UdpLayerContext.getSocket();
    datagramsocket.close();
  }

}
