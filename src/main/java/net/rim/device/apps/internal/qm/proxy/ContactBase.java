package net.rim.device.apps.internal.qm.proxy;

/** 
 * ContactBase extends Contact.
 */
public abstract class ContactBase implements ServerProxyProtocol.Contact
{
  /**
   * Update the CurrentStatus field.
   *
   * @return true if the current status changed.
   */
  abstract public boolean updateCurrentStatus();
}
