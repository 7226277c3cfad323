package net.rim.protocol.gpaklayer.thread;

import java.io.InterruptedIOException;
import java.util.Enumeration;
import java.util.Hashtable;

import net.rim.protocol.gpaklayer.GpakLayerSharedData;
import net.rim.protocol.gpaklayer.environment.GpakLayerPacketBeingReceivedEnvironment;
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
 * Any logging that needs to be conducted may be
 * conducted at this level of abstraction.
 */
public class GpakLayerLowerLayerListeningThread extends Thread {
  /** <b>Description:</b><br><br>
   * This is the layerId of the type of packets which
   * are received and executed by this thread's owner.
   */
  private String layerId;
  /** <b>Description:</b><br><br>
   * This is the higherLayerId of the type of packets which
   * are sent by this thread's owner.
   * This type of packet will then be redirected to
   * the next higher layer.
   */
  private String higherLayerId;
  /** <b>Description:</b><br><br>
   * This is the layer's servicePipes to be used
   * by this object's layer, although each layer may
   * represent several layers, an abstraction layer is added
   */
  private ServicePipes servicePipes;
  /** <b>Description:</b><br><br>
   * This is the next higher layer's servicePipes,
   * although each layer may represent several
   * layers, an abstraction layer is added.
   */
  private ServicePipes higherServicePipes;
  /** <b>Description:</b><br><br>
   * This is the packet's environment to be used
   * either to store variables or to pass information
   */
  private GpakLayerPacketBeingReceivedEnvironment environment;
  /** <b>Description:</b><br><br>
   * This holds the paneLogAttribute for logging
   * information.
   */
  private PaneLogAttribute paneLogAttribute;

  public GpakLayerLowerLayerListeningThread() {
    super();
  }

  public GpakLayerLowerLayerListeningThread(final Runnable target) {
    super(target);
  }

  public GpakLayerLowerLayerListeningThread(final Runnable target, final String name) {
    super(target, name);
  }

  public GpakLayerLowerLayerListeningThread(final String name) {
    super(name);
  }

  public GpakLayerLowerLayerListeningThread(final ThreadGroup group, final Runnable target) {
    super(group, target);
  }

  public GpakLayerLowerLayerListeningThread(final ThreadGroup group, final Runnable target, final String name) {
    super(group, target, name);
  }

  public GpakLayerLowerLayerListeningThread(final ThreadGroup group, final String name) {
    super(group, name);
  }

  public String getHigherLayerId() {
    return higherLayerId;
  }

  public ServicePipes getHigherServicePipes() {
    return higherServicePipes;
  }

  public String getLayerId() {
    return layerId;
  }

  public ServicePipes getServicePipes() {
    return servicePipes;
  }

  /** <b>Description:</b><br><br>
   * Looks up this layer's service pipes and, if a higher layer
   * is registered, takes the first one and builds the receiving environment.
   * @param currentLayerId<i>String</i>
   */
  public void initialize(final String currentLayerId) {
    setLayerId(currentLayerId);
    setServicePipes((ServicePipes)GpakLayerSharedData.getLowerLayersServicePipesList().get(getLayerId()));
    // Hashtable key order is not insertion order. With several higher layers registered, the one
    // picked here follows hash order.
    final Enumeration e = GpakLayerSharedData.getHigherLayersServicePipesList().keys();
    if (e.hasMoreElements()) {
      setHigherLayerId((String)e.nextElement());
      setHigherServicePipes((ServicePipes)GpakLayerSharedData.getHigherLayersServicePipesList().get(getHigherLayerId()));
      // The environment and log attribute are built only when a higher layer is registered.
      environment = new GpakLayerPacketBeingReceivedEnvironment();
      // Packets executed in run can pass data up through the higher layer's stream and send
      // replies back down through this layer's own stream.
      environment.setHigherLayerPacketOutputStream(getHigherServicePipes().getServiceToServiceFilterOutputStream());
      environment.setLowerLayerPacketOutputStream(getServicePipes().getServiceToServiceFilterOutputStream());
      if (GpakLayerSharedData.isLoggingOn()) {
        paneLogAttribute = new PaneLogAttribute();
      }
    }
  }

  public void run() {
    GpakLayerLogger.logThreadStatus(getName(), GpakLayerLogConstants.Value_Started);
    // The input stream is fetched once before the loop, so initialize must have set the service
    // pipes before the thread starts.
    final ServiceToServiceFilterInputStream incomingStream = getServicePipes().getServicetoServiceFilterInputStream();
    GpakLayerPacket receivedPacket;
    // This table is shared with the higher-layer thread, which looks up destination addresses in
    // it.
    final Hashtable dispatcherStringIdentifierMapping = GpakLayerSharedData.getDispatcherStringIdentifierMapping();
    while (!GpakLayerSharedData.isLayerStopping()) {
      try {
        receivedPacket = null;
        receivedPacket = (GpakLayerPacket)incomingStream.readPacket();
        final GpakLayerAddress sourceAddress = receivedPacket.getSourceAddress();
        // Remember which dispatcher the source address came through
        if (sourceAddress != null) {
          dispatcherStringIdentifierMapping.put(sourceAddress, receivedPacket.getDeviceDispatcherIdentifer());
        }
        if (GpakLayerSharedData.isLoggingOn()) {
          if (paneLogAttribute == null) {
            paneLogAttribute = new PaneLogAttribute();
          }
          paneLogAttribute.append(GpakLayerLogConstants.Attribute_LAYER, GpakLayerLogConstants.Value_Receiving);
          receivedPacket.appendLogAttributes(paneLogAttribute);
          GpakLayerLogger.log(paneLogAttribute);
          // The attribute is reused for every packet. Resetting it keeps one packet's values out
          // of the next log entry.
          paneLogAttribute.reset();
        }
        // Uses the environment built in initialize, shared by all packets on this thread.
        receivedPacket.execute(environment);
      } catch (InterruptedIOException e) {
        // Sets the interrupt status again. The loop still ends only when the layer's stopping flag
        // is set.
        interrupt();
      } catch (Throwable th) {
        // Any other failure is logged and reading continues with the next packet.
        GpakLayerLogger.logStackTraceOfThrowable(th);
      }
    }
    // Logged only after the stopping flag has been seen.
    GpakLayerLogger.logThreadStatus(getName(), GpakLayerLogConstants.Value_Stopped);
  }

  public void setHigherLayerId(final String higherLayerId) {
    this.higherLayerId = higherLayerId;
  }

  public void setHigherServicePipes(final ServicePipes higherServicePipes) {
    this.higherServicePipes = higherServicePipes;
  }

  public void setLayerId(final String layerId) {
    this.layerId = layerId;
  }

  public void setServicePipes(final ServicePipes servicePipes) {
    this.servicePipes = servicePipes;
  }
}
