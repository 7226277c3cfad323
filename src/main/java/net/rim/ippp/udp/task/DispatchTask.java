/*
 * A task that carries a ServiceOutputFilter; a message dispatched on it is written to that filter.
 */
package net.rim.ippp.udp.task;

import net.rim.ippp.bridge.ServiceOutputFilter;

public class DispatchTask extends Task
{
  private ServiceOutputFilter handler;

  public ServiceOutputFilter getHandler()
  {
    return handler;
  }

  public void setHandler(ServiceOutputFilter filter)
  {
    handler = filter;
  }
}
