package net.rim.ippp.platform.core.protocol.push.mds.servicebook;

import net.rim.ippp.proxy.core.server.broker.mds.push.MessageRecord;

/**
 * Extension to the MessageRecord object to provide an additional address item.
 *
 */
public class PushTarget extends MessageRecord
{
  /**
   * Extra address kept beside MessageRecord's own. It is null until setAddress2 is called.
   */
  private String address2;

  public PushTarget()
  {
  }

  public String getAddress2()
  {
    return address2;
  }

  public void setAddress2(String address2)
  {
    this.address2 = address2;
  }
}
