/*
 * Reads an object transfer invite response and exposes it as conversation info; each getter casts
 * the parsed payload to ObjectTransferInviteResponse and reads it again, so nothing is cached.
 */
package net.rim.protocol.im.service.soap.message;

import com.live.schemas.mws._2006._10.messaging.MspObjectTransferResponseType;
import com.live.schemas.mws._2006._10.messaging.ObjectTransferInviteResponse;

import javax.xml.soap.SOAPMessage;

import net.rim.protocol.im.service.conversation.ConversationInfo;
import net.rim.protocol.im.service.conversation.MessagingDescriptor;
import net.rim.protocol.im.service.sync.BaseHandler;

class ObjectTransferResponseMessage extends BaseResponse implements ConversationInfo
{
  static final String ACTION = MessagingDescriptor.OBJECT_TRANSFER_INVITE.getResponseAction();

  ObjectTransferResponseMessage(SOAPMessage message)
  {
    super(message, MessagingDescriptor.OBJECT_TRANSFER_INVITE.getResponseName());
  }

  @Override
  public String getId()
  {
    return ((ObjectTransferInviteResponse) getPayload()).getCall().getCallID();
  }

  @Override
  public long getTimestamp()
  {
    // The timestamp is the response's ID value.
    return ((ObjectTransferInviteResponse) getPayload()).getID();
  }

  @Override
  public boolean isActive()
  {
    // True only for an ACCEPT response; any other type reads as inactive.
    return ((ObjectTransferInviteResponse) getPayload()).getType() == MspObjectTransferResponseType.ACCEPT;
  }

  @Override
  public String getAction()
  {
    return ACTION;
  }

  @Override
  public void accept(BaseHandler handler_)
  {
    // The cast picks the ConversationInfo overload of handle.
    handler_.handle((ConversationInfo) this);
  }
}
