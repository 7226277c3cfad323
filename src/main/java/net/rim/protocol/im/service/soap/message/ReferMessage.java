/*
 * Reads an incoming refer request that adds participants: the constructor unpacks the call and the
 * attendee list from the payload once, and the getters return those wrapped values. The reference
 * id and sender both come from the refer call, and accept passes the message to the handler as
 * ParticipantsAdded.
 */
package net.rim.protocol.im.service.soap.message;

import com.live.schemas.mws._2006._10.messaging.ReferRequest;

import java.util.List;

import javax.xml.soap.SOAPMessage;

import net.rim.protocol.im.service.conversation.CallDetails;
import net.rim.protocol.im.service.conversation.MessagingDescriptor;
import net.rim.protocol.im.service.conversation.ParticipantsAdded;
import net.rim.protocol.im.service.sync.BaseHandler;

public class ReferMessage extends ReferencedObjectMessage implements ParticipantsAdded
{
  static String             ACTION           = MessagingDescriptor.REFER.getRequestAction();
  private CallDetails       referCall;
  private List              attendees;

  ReferMessage(SOAPMessage message)
  {
    super(MessagingDescriptor.getInstance(), message, MessagingDescriptor.REFER.getRequestName());
    // Parsing in the constructor means a payload that is not a ReferRequest fails here with a
    // ClassCastException rather than later in a getter.
    referCall = new CallInfo(((ReferRequest) getPayload()).getCall());
    attendees = AttendeeWrapper.wrapAll(((ReferRequest) getPayload()).getAttendee());
  }

  @Override
  public List getAttendees()
  {
    return attendees;
  }

  @Override
  public String getReferenceId()
  {
    return referCall.getId();
  }

  @Override
  public String getFrom()
  {
    return referCall.getFrom();
  }

  @Override
  public String getAction()
  {
    return ACTION;
  }

  @Override
  public void accept(BaseHandler handler_)
  {
    // The cast picks the ParticipantsAdded overload of handle.
    handler_.handle((ParticipantsAdded) this);
  }
}
