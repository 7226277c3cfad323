/*
 * Builds a profile sync request with no body whose filter is the decimal text of a bit set of
 * requested fields; display name, personal status and avatar add bits 1, 2 and 4.
 */
package net.rim.protocol.im.service.soap.message;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;

import net.rim.protocol.im.service.profile.ProfileOptions;
import net.rim.protocol.im.service.profile.ProfileService;
import net.rim.protocol.im.service.session.ServiceDescriptor;

/**
 * Profile request whose filter carries a bit set of the requested fields
 */

class FilterFlagsMessage extends SoapRequestBase implements ProfileOptions
{
  private int flags;

  public FilterFlagsMessage(MessageFactory messageFactory_)
  {
    super(messageFactory_);
    // Sets the filter to 0 up front so it is defined even when no field is requested.
    applyFlag(0);
  }

  @Override
  public void addDisplayNameField()
  {
    applyFlag(1);
  }

  @Override
  public void addPersonalStatusField()
  {
    applyFlag(2);
  }

  @Override
  public void addAvatarField()
  {
    applyFlag(4);
  }

  @Override
  protected Object getBody()
  {
    return null;
  }

  @Override
  protected QName getBodyName()
  {
    return null;
  }

  @Override
  public String getAction()
  {
    return ProfileService.SYNC.getRequestAction();
  }

  @Override
  public ServiceDescriptor getIdentity()
  {
    return ProfileService.getInstance();
  }

  private void applyFlag(int flag_)
  {
    // Bits accumulate and repeats change nothing: display name then avatar gives 1 | 4 = 5, sent
    // as the filter 5.
    flags |= flag_;
    setFilter(Integer.toString(flags));
  }
}
