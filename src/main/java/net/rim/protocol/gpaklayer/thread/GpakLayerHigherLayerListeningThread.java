package net.rim.protocol.gpaklayer.thread;

import java.io.InterruptedIOException;
import java.util.Enumeration;
import java.util.Hashtable;

import net.rim.application.ipproxyservice.LoadTestResults;
import net.rim.protocol.gpaklayer.GpakLayerSharedData;
import net.rim.protocol.gpaklayer.environment.GpakLayerPacketBeingSentEnvironment;
import net.rim.protocol.gpaklayer.logging.GpakLayerLogConstants;
import net.rim.protocol.gpaklayer.logging.GpakLayerLogger;
import net.rim.protocol.gpaklayer.packet.GpakLayerPacket;
import net.rim.protocol.gpaklayer.packet.element.address.GpakLayerAddress;
import net.rim.service.ServicePipes;
import net.rim.service.ServiceToServiceFilterInputStream;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * <b>Description:</b><br><br>
 * This is a class which extends Thread.
 * This thread will start up, take input from
 * the servicePipes attribute, and then call
 * the execute method on the packet received.
 * Information is passed to the packet
 * in the form of an Environment object. Any
 * relavent information should be stored in this
 * environment object. Output should also exit
 * from this environment object.  This thread is
 * to continue until the layer is stopping.
 * Any logging or load test statistics that
 * need to be conducted may be conducted at this level of
 * abstraction.
 */
public class GpakLayerHigherLayerListeningThread extends Thread {
  /** <b>Description:</b><br><br>
   * This is the layerId of the type of packets which
   * are received and executed by this thread's owner.
   */
  private String layerId;
  /** <b>Description:</b><br><br>
   * This is the lowerLayerId of the type of packets which
   * are sent by this thread's owner.
   * This type of packet will then be redirected to
   * the next lower layer for execution.
   */
  private String lowerLayerId;
  /** <b>Description:</b><br><br>
   * This is the layer's servicePipes to be used
   * by this object's layer, although each layer may
   * represent several layers, an abstraction layer is added
   */
  private ServicePipes servicePipes;
  /** <b>Description:</b><br><br>
   * This is the next lower layer's servicePipes,
   * although each layer may represent several
   * layers, an abstraction layer is added.
   */
  private ServicePipes lowerServicePipes;
  /** <b>Description:</b><br><br>
   * This is the packet's environment to be used
   * either to store variables or to pass information
   */
  private GpakLayerPacketBeingSentEnvironment environment;
  /** <b>Description:</b><br><br>
   * This holds the paneLogAttribue for logging
   * information.
   */
  private PaneLogAttribute paneLogAttribute;
  /** <b>Description:</b><br><br>
   * This is the key into the LoadTestResults.
   */
  private int loadTestHandler;

  public GpakLayerHigherLayerListeningThread() {
    super();
    // Every constructor registers its own "GPAK" load-test key, so LoadTestResults.inc in run has
    // a valid handle whichever constructor was used.
    loadTestHandler = LoadTestResults.register("GPAK");
  }

  public GpakLayerHigherLayerListeningThread(final Runnable target) {
    super(target);
    loadTestHandler = LoadTestResults.register("GPAK");
  }

  public GpakLayerHigherLayerListeningThread(final Runnable target, final String name) {
    super(target, name);
    loadTestHandler = LoadTestResults.register("GPAK");
  }

  public GpakLayerHigherLayerListeningThread(final String name) {
    super(name);
    loadTestHandler = LoadTestResults.register("GPAK");
  }

  public GpakLayerHigherLayerListeningThread(final ThreadGroup group, final Runnable target) {
    super(group, target);
    loadTestHandler = LoadTestResults.register("GPAK");
  }

  public GpakLayerHigherLayerListeningThread(final ThreadGroup group, final Runnable target, final String name) {
    super(group, target, name);
    loadTestHandler = LoadTestResults.register("GPAK");
  }

  public GpakLayerHigherLayerListeningThread(final ThreadGroup group, final String name) {
    super(group, name);
    loadTestHandler = LoadTestResults.register("GPAK");
  }

  public GpakLayerPacketBeingSentEnvironment getEnvironment() {
    return environment;
  }

  public String getLayerId() {
    return layerId;
  }

  public String getLowerLayerId() {
    return lowerLayerId;
  }

  public ServicePipes getLowerServicePipes() {
    return lowerServicePipes;
  }

  public ServicePipes getServicePipes() {
    return servicePipes;
  }

  /** <b>Description:</b><br><br>
   * Looks up this layer's service pipes, takes the first
   * registered lower layer and builds the sending environment.
   * @param currentLayerId<i>String</i>
   */
  public void initialize(final String currentLayerId) {
    setLayerId(currentLayerId);
    setServicePipes((ServicePipes)GpakLayerSharedData.getHigherLayersServicePipesList().get(getLayerId()));
    // Hashtable key order is not insertion order. With several lower layers registered, the one
    // picked here follows hash order.
    final Enumeration e = GpakLayerSharedData.getLowerLayersServicePipesList().keys();
    if (e.hasMoreElements()) {
      setLowerLayerId((String)e.nextElement());
      setLowerServicePipes((ServicePipes)GpakLayerSharedData.getLowerLayersServicePipesList().get(getLowerLayerId()));
    }
    // Must run after both pipes are set. Packets executed in run write down through the lower
    // layer's stream and up through this layer's own stream.
    environment = new GpakLayerPacketBeingSentEnvironment();
    environment.setLowerLayerPacketOutputStream(getLowerServicePipes().getServiceToServiceFilterOutputStream());
    environment.setHigherLayerPacketOutputStream(getServicePipes().getServiceToServiceFilterOutputStream());
    // The log attribute is created here if logging is on at initialize time. Otherwise run creates
    // it when logging is first seen on.
    if (GpakLayerSharedData.isLoggingOn()) {
      paneLogAttribute = new PaneLogAttribute();
    }
  }

  public void run() {
    GpakLayerLogger.logThreadStatus(getName(), GpakLayerLogConstants.Value_Started);
    // The input stream is fetched once before the loop, so initialize must have set the service
    // pipes before the thread starts.
    final ServiceToServiceFilterInputStream incomingStream = getServicePipes().getServicetoServiceFilterInputStream();
    GpakLayerPacket receivedPacket;
    // This table is shared with the lower-layer thread, which fills it keyed by source address.
    // Here it is read by destination address.
    final Hashtable dispatcherStringIdentifierMapping = GpakLayerSharedData.getDispatcherStringIdentifierMapping();
    while (!GpakLayerSharedData.isLayerStopping()) {
      try {
        receivedPacket = null;
        receivedPacket = (GpakLayerPacket)incomingStream.readPacket();
        final GpakLayerAddress destinationAddress = receivedPacket.getDestinationAddress();
        // Unknown destinations get a placeholder dispatcher identifier
        if (dispatcherStringIdentifierMapping.containsKey(destinationAddress)) {
          receivedPacket.setDeviceDispatcherIdentifer((String)dispatcherStringIdentifierMapping.get(destinationAddress));
        } else {
          receivedPacket.setDeviceDispatcherIdentifer("?:?");
        }
        if (GpakLayerSharedData.isLoggingOn()) {
          if (paneLogAttribute == null) {
            paneLogAttribute = new PaneLogAttribute();
          }
          paneLogAttribute.append(GpakLayerLogConstants.Attribute_EVENT, GpakLayerLogConstants.Value_Sending);
          receivedPacket.appendLogAttributes(paneLogAttribute);
          GpakLayerLogger.log(paneLogAttribute);
          // The attribute is reused for every packet. Resetting it keeps one packet's values out
          // of the next log entry.
          paneLogAttribute.reset();
        }
        // The same environment object serves every packet this thread executes.
        receivedPacket.execute(getEnvironment());
        if (GpakLayerSharedData.isLoadTestingOn()) {
          // Counts only packets whose execute returned without throwing.
          LoadTestResults.inc(loadTestHandler);
        }
      } catch (InterruptedIOException e) {
        // Sets the interrupt status again. The loop still ends only when the layer's stopping flag
        // is set.
        interrupt();
      } catch (Throwable th) {
        // Any other failure is logged and the loop goes on, so one bad packet does not end the
        // thread.
        GpakLayerLogger.logStackTraceOfThrowable(th);
      }
    }
    // Logged only after the stopping flag has been seen.
    GpakLayerLogger.logThreadStatus(getName(), GpakLayerLogConstants.Value_Stopped);
  }

  public void setEnvironment(final GpakLayerPacketBeingSentEnvironment environment) {
    this.environment = environment;
  }

  public void setLayerId(final String layerId) {
    this.layerId = layerId;
  }

  public void setLowerLayerId(final String lowerLayerId) {
    this.lowerLayerId = lowerLayerId;
  }

  public void setLowerServicePipes(final ServicePipes lowerServicePipes) {
    this.lowerServicePipes = lowerServicePipes;
  }

  public void setServicePipes(final ServicePipes servicePipes) {
    this.servicePipes = servicePipes;
  }
}
