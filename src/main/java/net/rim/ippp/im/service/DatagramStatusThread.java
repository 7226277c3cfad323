/*
 * Reads delivery status reports from the protocol's datagram status pipe until the context is
 * stopped, and acknowledges each reported tag with the shared flow controller. Each report arrives
 * as two pipe reads, a tag and then a status byte. Statuses 1 to 8 are acknowledged and, when
 * tracing, logged by name; any other value is logged as invalid.
 */
package net.rim.ippp.im.service;

import java.io.InterruptedIOException;

import net.rim.ippp.bridge.PipeEnd;
import net.rim.ippp.bridge.PipedInput;
import net.rim.ippp.im.ImContext;
import net.rim.ippp.im.logging.LogKeys;
import net.rim.ippp.a.b.g.w.logging.LogUtil;
import net.rim.ippp.a.b.g.w.queue.FlowController;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class DatagramStatusThread extends Thread
{

  private PipeEnd pipeEnd;
  /**
   * Indexed by status minus one, so status 4 maps to index 3, "EXPIRED".
   */
  private String[] statusNames = {"DELIVERED","REFUSED","CANCELLED","EXPIRED","ILLEGAL","UNREGISTRED","UNUSED","FAILED","SUBMMITED"};
  private PaneLogAttribute logAttribute;

  public DatagramStatusThread()
  {
    init();
  }

  public DatagramStatusThread(ThreadGroup s, String s1)
  {
    super(s, s1);
    init();
  }

  /**
   * Reads the protocol from ImContext, so it must be set before this thread is built; the log
   * attribute exists only if tracing was on at that point.
   */
  private void init()
  {
    pipeEnd = ImContext.getProtocol().getPipe("GME", "DatagramStatus");

    if (ImContext.isTraceEnabled())
    {
      logAttribute   = new PaneLogAttribute();
    }
  }

  private void logStatus(int tag, int status)
  {
    logAttribute.add(LogKeys.EVENT,LogKeys.DATAGRAM_STATUS);
    logAttribute.add(LogKeys.TAG,tag );
    logAttribute.add(LogKeys.STATUS,statusNames[status-1]);
    LogUtil.logAttributes(4, logAttribute);
    logAttribute.reset();
  }

  public void run()
  {

    LogUtil.logAttribute(4, this.getName(), LogKeys.THREAD_STARTED);
    int tag;
    int status;

    Object tagObj = null;
    Object statusObj = null;

    PipedInput pInput = pipeEnd.getInput();

    // Fetched once at start, so a status handler installed later is not seen by this loop.
    FlowController handler = ImContext.getStatusHandler();

    while (!ImContext.isStopped())
    {

      try
      {
        // read the data from the pipe...

        tagObj = pInput.read();
        // Tag and status must arrive in this order; a different type in either position fails the
        // cast and is logged by the Throwable handler.
        statusObj = pInput.read();

        tag = ((Integer)tagObj).intValue();
        status = ((Byte)statusObj).byteValue();

        switch (status)
        {


          case 1: //DELIVERED
          case 2: //REFUSED
          case 3: //CANCELLED
          case 4: //EXPIRED
          case 5: //ILLEGAL
          case 6: //UNREGISTERED
          case 7: //UNUSED
          case 8: //FAILED

            handler.acknowledge(tag);

            if (ImContext.isTraceEnabled())
            {
              logStatus(tag, status);
            }
            break;

          // 9 (SUBMITTED) is not handled
          default:
            LogUtil.logInfo(LogUtil.formatKey("INVALID_PACKET_STATUS")+" "+tag+" "+status);

        }
      }
      catch (InterruptedIOException e)
      {  // timeout on pipe
         // A pipe timeout only sets this thread's interrupt flag; the loop goes on and checks the
         // stop flag again.
         interrupt();
      }

      catch (Throwable t)
      {
        LogUtil.logInfo("Exception processing packet: "+String.valueOf(tagObj)+" status: "+String.valueOf(statusObj));
        LogUtil.logException(1, t);
      }
    }

    LogUtil.logAttribute(4, this.getName(), LogKeys.THREAD_STOPPED);
  }




}
