package net.rim.ippp.udp.message;

import java.net.DatagramPacket;
import java.net.InetAddress;

import net.rim.application.ipproxyservice.LoadTestResults;
import net.rim.ippp.udp.UdpContext;
import net.rim.ippp.udp.log.Log;
import net.rim.ippp.udp.log.LogKeys;
import net.rim.ippp.udp.task.DispatchTask;
import net.rim.ippp.udp.task.SendTask;
import net.rim.ippp.udp.task.Task;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * This object is a Service Message (not a protocol message). In this case,
 * it encapsulates the minimum members required for a Datagram Packet
 */

public class UdpMessage
{
  /**
   * Held by reference, not copied; ReceiveThread always passes a fresh array.
   */
  private byte[] payload;

  private String source;

  private String destination;

  /**
   * Registered once when the class loads; load-test mode counts each send under this id.
   */
  private static int statId = LoadTestResults.register("UDP");

  public UdpMessage()
  {
    // An empty payload keeps getLength from failing on a new message.
    setPayload(new byte[0]);
  }

  public UdpMessage(byte[] payload)
  {
    setPayload(payload);
  }

  public void logTo(PaneLogAttribute paneLogAttribute)
  {
    paneLogAttribute.append(LogKeys.sizeKey, getLength().intValue());
    paneLogAttribute.append(LogKeys.sourceKey, getSource());
    paneLogAttribute.append(LogKeys.destinationKey, getDestination());
  }

  /**
   * The action depends on the task type. Any failure, such as a port that is not a number, is
   * logged and never thrown to the caller.
   */
  public void dispatch(Task handler)
  {
    try
    {
      if (handler instanceof DispatchTask)
      {

        // hand the message to the dispatch task's handler
        ((DispatchTask) handler).getHandler().write(this);

      } else if (handler instanceof SendTask)
      {

        // 1st checks if agent is in load test mode
        if (!UdpContext.isLoadTest())
        {

          // get destination address
          String host = "?";
          String port = "?";

          String destination = getDestination();
          if (destination != null)
          {
            int colon = destination.lastIndexOf(':');
            if (colon != -1)
            {
              host = destination.substring(0, colon).trim();
              port = destination.substring(colon + 1).trim();
            }
          }

          // if the host isn't resolved by getDestination()
          // try to get a default
          if (host.equals("?"))
          {
            host = UdpContext.getService().getProperties().getProperty(
                "UDP.send.host", "localhost");
          }

          // if the port isn't resolved by getDestination()
          // try to get a default
          if (port.equals("?"))
          {
            port = UdpContext.getService().getProperties().getProperty(
                "UDP.send.port", "19780");
          }

          try
          {
            // apply artificial delay of half the latency + transmission delay.
            // if bandwidth or latency is 0 - ignore - just don't do the
            // sleep
            if (UdpContext.getBandwidth() != 0L && UdpContext.getLatency() != 0L)
              Thread
                  .sleep((long) (getLength().intValue() * 8.0
                      / UdpContext.getBandwidth() * 1000.0 + UdpContext
                      .getLatency() / 2.0));

            DatagramPacket holder = new DatagramPacket(getPayload(),
                getPayload().length,
                InetAddress.getByName(host),
                Integer.parseInt(port));
            UdpContext.getSocket().send(holder);
          } catch (InterruptedException ie)
          {
          }

        } else
        {
          // count the send (load test mode)
          net.rim.application.ipproxyservice.LoadTestResults.inc(statId);
        }

      } else
      {
        Log.log(Log.localize("EV_WRONG_ENV_TO_EXECUTE_ON"));
      }
    } catch (Throwable t)
    {
      Log.logException(t);
    }
  }

  public String getDestination()
  {
    return destination;
  }

  public byte[] getPayload()
  {
    return payload;
  }

  public Integer getLength()
  {
    return new Integer(payload.length);
  }

  public String getSource()
  {
    return source;
  }

  public void setDestination(String value)
  {
    destination = value;
  }

  public void setPayload(byte[] value)
  {
    payload = value;
  }

  public void setSource(String value)
  {
    source = value;
  }

  public String toString()
  {
    PaneLogAttribute paneLogAttribute = new PaneLogAttribute();
    logTo(paneLogAttribute);
    return paneLogAttribute.toString();
  }
}
