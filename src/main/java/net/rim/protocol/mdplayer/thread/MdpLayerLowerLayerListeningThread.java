/*
 * Reads packets from one lower layer and lets each packet handle itself. Call initialize(s) before
 * start(): it looks up that layer's pipes by id and builds a received-packet environment holding
 * the same layer's output stream. run() passes this environment to every packet's execute call.
 * The loop runs until the shared stop flag is set.
 */
package net.rim.protocol.mdplayer.thread;

import java.io.InterruptedIOException;

import net.rim.protocol.mdplayer.MdpLayerSharedData;
import net.rim.protocol.mdplayer.environment.MdpLayerReceivedPacketEnvironment;
import net.rim.protocol.mdplayer.logging.MdpLayerLogConstants;
import net.rim.protocol.mdplayer.logging.MdpLayerLogger;
import net.rim.protocol.mdplayer.packet.MdpLayerPacket;
import net.rim.service.ServicePipes;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class MdpLayerLowerLayerListeningThread extends Thread
{
  private String                              lowerLayerId;
  private ServicePipes                        lowerServicePipes;
  private MdpLayerReceivedPacketEnvironment        environment;
  private PaneLogAttribute                    paneLogAttribute;



  public MdpLayerLowerLayerListeningThread()
  {
    super();
  }

  public MdpLayerLowerLayerListeningThread(String name)
  {
    super(name);
  }

  public MdpLayerLowerLayerListeningThread(Runnable target)
  {
    super(target);
  }

  public MdpLayerLowerLayerListeningThread(Runnable target, String name)
  {
    super(target, name);
  }

  public MdpLayerLowerLayerListeningThread(ThreadGroup group, String name)
  {
    super(group, name);
  }

  public MdpLayerLowerLayerListeningThread(ThreadGroup group, Runnable target)
  {
    super(group, target);
  }

  public MdpLayerLowerLayerListeningThread(ThreadGroup group, Runnable target, String name)
  {
    super(group, target, name);
  }

  private String getLowerLayerId()
  {
    return lowerLayerId;
  }

  private ServicePipes getLowerServicePipes()
  {
    return lowerServicePipes;
  }

  public void initialize(String s)
  {
    setLowerLayerId(s);
    setLowerServicePipes( (ServicePipes)(MdpLayerSharedData.getLowerLayersServicePipesList().get(getLowerLayerId())));

    environment = new MdpLayerReceivedPacketEnvironment();

    // Output that packets produce through the environment goes back to the lower layer this thread
    // reads from.
    environment.setMdpLayerPacketsOutputStream(getLowerServicePipes().getServiceToServiceFilterOutputStream());

    if(MdpLayerSharedData.isLoggingOn())
    {
      // The log attribute is created only when logging is on, which matches the isLoggingOn checks
      // in run().
      paneLogAttribute = new PaneLogAttribute();
    }
  }

  public void run()
  {
    MdpLayerLogger.logThreadStatus(getName(), MdpLayerLogConstants.Value_Started);

    MdpLayerPacket packet = null;
    while (!MdpLayerSharedData.isLayerStopping())
    {
      try
      {
        // Each pass reads one packet; the cast assumes the lower stream delivers MdpLayerPacket
        // objects.
        packet = (MdpLayerPacket) getLowerServicePipes().getServicetoServiceFilterInputStream().readPacket();
        if(MdpLayerSharedData.isLoggingOn())
        {
          paneLogAttribute.append(MdpLayerLogConstants.Attribute_EVENT,
                                  MdpLayerLogConstants.Value_Receiving);
          packet.appendLogAttributes(paneLogAttribute);
          MdpLayerLogger.log(paneLogAttribute);
          // Reset clears the reused attribute so the next packet's log entry does not carry this
          // packet's fields.
          paneLogAttribute.reset();
        }
        // The packet's own execute method decides how it is handled, using the output stream set
        // in initialize.
        packet.execute(environment);
      }
      catch(InterruptedIOException ioException)
      {
        // Restores the interrupt flag and keeps looping until the shared stop flag is set.
        interrupt();
      }
      catch(Throwable t)
      {
        // Other failures are logged and the next packet is read, so one bad packet does not stop
        // the thread.
        MdpLayerLogger.logStackTraceOfThrowable(t);
      }
    }
    MdpLayerLogger.logThreadStatus(getName(), MdpLayerLogConstants.Value_Stopped);
  }

  private void setLowerLayerId(String aString)
  {
    lowerLayerId = aString;
  }

  private void setLowerServicePipes(ServicePipes aServicePipes)
  {
    lowerServicePipes = aServicePipes;
  }
}
