/*
 * Receives datagrams on the shared socket until the stopped flag is set. Each one becomes a
 * UdpMessage whose source and destination are the sender's host:port, and it is dispatched on a
 * DispatchTask bound to one session's writer. Every constructor calls init, so UdpContext's
 * service and sessions must be set before the thread is created.
 */
package net.rim.ippp.udp.thread;

import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.SocketException;
import java.util.Enumeration;

import net.rim.ippp.bridge.ServiceConnection;
import net.rim.ippp.udp.UdpContext;
import net.rim.ippp.udp.message.UdpMessage;
import net.rim.ippp.udp.log.Log;
import net.rim.ippp.udp.log.LogKeys;
import net.rim.ippp.udp.task.DispatchTask;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class ReceiveThread extends Thread
{

  /**
   * Null when no session existed at construction; dispatch then only logs the wrong-environment
   * event.
   */
  private DispatchTask handler;

  private int bufferSize;

  private PaneLogAttribute logAttribute;

  public ReceiveThread()
  {
    init();
  }

  public ReceiveThread(Runnable target)
  {
    super(target);
    init();
  }

  public ReceiveThread(Runnable target, String name)
  {
    super(target, name);
    init();
  }

  public ReceiveThread(String name)
  {
    super(name);
    init();
  }

  public ReceiveThread(ThreadGroup group, Runnable target)
  {
    super(group, target);
    init();
  }

  public ReceiveThread(ThreadGroup group, Runnable target, String name)
  {
    super(group, target, name);
    init();
  }

  public ReceiveThread(ThreadGroup group, String name)
  {
    super(group, name);
    init();
  }

  public void init()
  {

    try
    {
      // Integer.decode also accepts hex such as 0x578; any failure, including a missing service,
      // falls back to 1400 bytes.
      bufferSize = Integer.decode(
          UdpContext.getService().getProperties()
              .getProperty("UDP.receive.datagram.mtu.size", "1400"))
          .intValue();
    } catch (Throwable t)
    {
      bufferSize = 1400;
    }

    // Hashtable enumeration order is unspecified, so with several sessions it is not defined which
    // writer is used.
    Enumeration e = UdpContext.getSessions().elements();

    if (e.hasMoreElements())
    {
      ServiceConnection endpoint = (ServiceConnection) e.nextElement();

      // create a dispatch task and set its handler attribute
      handler = new DispatchTask();
      handler.setHandler(endpoint.getWriter());
    }

    logAttribute = new PaneLogAttribute();
  }

  public void run()
  {
    Log.logNamed(this.getName(), LogKeys.startedKey);

    // Allocated once; the socket truncates any longer datagram to this size.
    byte[] buffer = new byte[bufferSize];

    while (!UdpContext.isStopped())
    {
      try
      {
        // make datagram to receive with
        DatagramPacket holder = new DatagramPacket(buffer, buffer.length);

        // blocking read
        UdpContext.getSocket().receive(holder);

        // make a copy of the payload
        byte[] payload = new byte[holder.getLength()];
        // The copy is needed because the next receive overwrites the shared buffer.
        System.arraycopy(holder.getData(), 0, payload, 0, payload.length);

        // make Service Message
        UdpMessage message = new UdpMessage(payload);
        StringBuffer origin = new StringBuffer();
        // getHostName may do a reverse lookup; the result looks like host:9000.
        origin.append(holder.getAddress().getHostName()).append(':').append(
            holder.getPort());
        message.setSource(origin.toString());
        // With the destination set to the sender, a message sent with this destination goes back
        // to the origin host and port.
        message.setDestination(origin.toString());

        // logging
        if (UdpContext.isLoggingEnabled())
        {
          logAttribute.append(LogKeys.eventKey, LogKeys.receivingKey);
          message.logTo(logAttribute);
          Log.logEntry(logAttribute);
          // Clears the reused attribute so the next entry does not carry this message's fields.
          logAttribute.reset();
        }

        // synchronously takes an action based on the
        // concrete type of the message
        message.dispatch(handler);
        message = null;
      } catch (InterruptedIOException iioe)
      {
        // Only sets the interrupt flag; the loop keeps running until stopped is set.
        interrupt();
      } catch (SocketException ste)
      {
        // Once stopped is set, socket errors are no longer logged.
        if (!UdpContext.isStopped())
        {
          Log.logException(ste);
        }
      } catch (Throwable t)
      {
        Log.logException(t);
      }
    }

    Log.logNamed(this.getName(), LogKeys.stoppedKey);
  }
}
