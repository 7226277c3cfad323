package net.rim.protocol.im.service.soap.message;

import com.live.schemas.mws._2006._10.messaging.ReferRequest;

import java.util.List;

import javax.xml.soap.SOAPMessage;

import net.rim.protocol.im.service.msp.messaging.CallDetails;
import net.rim.protocol.im.service.conversation.FaultDetails;
import net.rim.protocol.im.service.msp.messaging.ReferInfo;
import net.rim.protocol.im.service.sync.BaseHandler;

/**
 * Incoming refer request; the call and attendee list are unpacked once, when it is built.
 */
public class ReferMessage extends ReferencedObjectMessage implements ReferInfo
{
  static String             ACTION           = FaultDetails.REFER.getRequestAction();
  private CallDetails       referCall;
  private List              attendees;

  /**
   * A payload that is not a ReferRequest fails here with ClassCastException rather than later in a
   * getter.
   */
  ReferMessage(SOAPMessage message)
  {
    super(FaultDetails.getInstance(), message, FaultDetails.REFER.getRequestName());
    referCall = new CallInfo(((ReferRequest) getPayload2()).getCall());
    attendees = AttendeeWrapper.wrapAll(((ReferRequest) getPayload2()).getAttendee());
  }

  @Override
  public List getAttendees()
  {
    return attendees;
  }

  @Override
  public String getReferenceId()
  {
    // The reference id is the id of the referred call.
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
  public void dispatch(BaseHandler handler_)
  {
    // The cast picks the ReferInfo overload of handle.
    handler_.handle((ReferInfo) this);
  }
}
