/*
 * Builds an invite request: one MspInviteRequest is held as the body and marshalled under the
 * INVITE request name, with the action from the messaging descriptor and the messaging service as
 * identity. setTo writes the invitee into the request's call.
 */
package net.rim.protocol.im.service.soap.message;

import com.live.schemas.mws._2006._10.messaging.Call;
import com.live.schemas.mws._2006._10.messaging.MspInviteRequest;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;

import net.rim.protocol.im.service.conversation.MessagingDescriptor;
import net.rim.protocol.im.service.conversation.InviteTarget;
import net.rim.protocol.im.service.session.ServiceDescriptor;

class InviteRequestMessage extends AbstractSoapMessage implements InviteTarget
{
  private final MspInviteRequest inviteRequest = new MspInviteRequest();

  public InviteRequestMessage(MessageFactory messageFactory_)
  {
    super(messageFactory_);
    // The Call is created here so setTo can write into it without a null check.
    inviteRequest.setCall(new Call());
  }

  @Override
  public String getAction()
  {
    return MessagingDescriptor.INVITE.getRequestAction();
  }

  @Override
  public ServiceDescriptor getIdentity()
  {
    // The identity is the messaging service descriptor.
    return MessagingDescriptor.getInstance();
  }

  @Override
  protected MspInviteRequest getBody()
  {
    return inviteRequest;
  }

  @Override
  protected QName getBodyName()
  {
    return MessagingDescriptor.INVITE.getRequestName();
  }

  @Override
  public void setTo(String to_)
  {
    inviteRequest.getCall().setTo(to_);
  }
}
