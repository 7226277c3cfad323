/*
 * Reads incoming IM packets from the protocol's input filter until the context is stopped, tags
 * each with this thread as its session, logs it and hands it to the job pool. forwardRequest sends
 * outgoing packets through the shared message sender.
 */
package net.rim.ippp.im.service;

import java.io.IOException;
import java.io.InterruptedIOException;

import net.rim.ippp.bridge.ServiceInputFilter;
import net.rim.ippp.im.ImContext;
import net.rim.protocol.im.logging.LogTags;
import net.rim.ippp.a.b.g.w.logging.LogUtil;
import net.rim.ippp.lowerlayer.logging.ResourceKeys;
import net.rim.ippp.a.b.t.aT.aU.aV.codec.Packet;
import net.rim.ippp.app.common.util.threads.JobPool;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class ImProcessorThread  extends Thread
{
  private ServiceInputFilter inputFilter;
  private ThreadGroup threadGroup;
  private PaneLogAttribute logAttribute;

  /**
   * Any setup failure is rethrown as a plain Exception carrying only the original's text.
   */
  public ImProcessorThread(ThreadGroup s, String s1) throws Exception
  {
    super(s, s1);
    try
    {
      threadGroup = s;
      inputFilter = ServiceInputFilter.createInput(ImContext.getProtocol(), "GME", 1);
      init();
    }
    catch (Throwable t)
    {
      throw new Exception(t.toString());
    }
  }


  private void init() throws Throwable
  {
    logAttribute = new PaneLogAttribute();
  }

  public void run()
  {
    LogUtil.logAttribute(4, this.getName(), LogTags.THREAD_STARTED);

    Packet packet;
    StringBuffer cmdString = new StringBuffer();

    while (!ImContext.isStopped())
    {
      try
      {
        packet = (Packet)inputFilter.read();
        // The session is set before the packet is queued, so it is in place when the job pool
        // takes the packet.
        packet.setSession(this);
        // log the request...
        logRequest(packet);

        JobPool.addJob(packet);
      }
      catch (InterruptedIOException e)
      {  // timeout on pipe
         // A read timeout only sets the interrupt flag; the loop continues until the stop flag is
         // set.
         interrupt();
      }
      catch (Throwable t)
      {
        LogUtil.logException(1, t);
      }
    }

    LogUtil.logAttribute(4, this.getName(), LogTags.THREAD_STOPPED);

  }


  public  void forwardRequest (Packet request) throws IOException
  {

    // Needs ImContext's message sender to be set, or this call fails.
    ImContext.getMessageSender().sendMessage(request);
  }

  private void logRequest(Packet packet)
  {
    logAttribute.add(ResourceKeys.EVENT, ResourceKeys.REQUEST_RECEIVED);

    packet.fillLogAttributes(logAttribute);

    LogUtil.logAttributes(4, logAttribute);
    logAttribute.reset();
  }



}
