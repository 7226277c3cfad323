/*
 * Plain SessionEntry subtype that passes domain, value and processor thread unchanged to its
 * parent constructor.
 */
package net.rim.ippp.ocwa.presence;

import net.rim.ippp.proxy.server.gateway.im.messaging.SessionEntry;
import net.rim.ippp.im.service.ImProcessorThread;

public class DefaultEntry extends SessionEntry
{

  public DefaultEntry(String domain, String value, ImProcessorThread proc)
  {
    super(domain, value, proc);
  }
}
