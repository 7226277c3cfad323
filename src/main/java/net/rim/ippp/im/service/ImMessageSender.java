/*
 * Holds one output filter and one log attribute for outgoing IM packets; ImContext hands out the
 * shared instance.
 */
package net.rim.ippp.im.service;

import java.io.IOException;

import net.rim.ippp.bridge.ServiceOutputFilter;
import net.rim.ippp.im.ImContext;
import net.rim.ippp.proxy.core.bridge.logging.LogKeys;
import net.rim.ippp.a.b.g.w.logging.LogUtil;
import net.rim.ippp.a.b.t.aT.aU.aV.codec.Packet;
import net.rim.protocol.im.IMProtocol;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Writes packets to the "GME" output filter of the IM protocol and logs each
 * packet sent. Sending is synchronized.
 */
public class ImMessageSender
{
  private ServiceOutputFilter outputFilter;
  private ThreadGroup threadGroup;
  private IMProtocol protocol;
  private PaneLogAttribute logAttribute;

  public ImMessageSender() throws Throwable
  {
    init();
  }

  /**
   * The protocol is read from ImContext, so it must be set before construction.
   */
  private void init() throws Throwable
  {
    protocol = ImContext.getProtocol();
    outputFilter = ServiceOutputFilter.createOutput(protocol, "GME", 1);
    logAttribute = new PaneLogAttribute();
  }



  /**
   * Synchronized because the single log attribute is filled and reset on each call; logging
   * happens only after the write returns, so a failed write is not logged as sent.
   */
  public synchronized void sendMessage(Packet packet) throws IOException
  {

    outputFilter.write(packet);

    // log the status...
    logAttribute.append(LogKeys.eventKey, LogKeys.sendingKey);
    packet.fillLogAttributes(logAttribute);

    LogUtil.logAttributes(4, logAttribute);
    logAttribute.reset();

  }
}
