/*
 * Wraps a received SOAP invite so that handlers see it as a conference invite. The superclass
 * parses the body named by the INVITE request name. Each getter casts the stored payload to
 * MspInviteRequest and reads one field from it. accept sends the message to the handler's
 * conference-invite callback.
 */
package net.rim.protocol.im.service.soap.message;

import com.live.schemas.mws._2006._10.messaging.MspInviteRequest;

import javax.xml.soap.SOAPMessage;

import net.rim.protocol.im.service.conversation.Contact;
import net.rim.protocol.im.service.conversation.ConferenceInvite;
import net.rim.protocol.im.service.conversation.MessagingDescriptor;
import net.rim.protocol.im.service.sync.BaseHandler;

/**
 * Incoming conference invite. getId and getFrom require the call element to be present.
 */
class InviteRequest extends ReferencedObjectMessage implements ConferenceInvite {
   /**
    * Resolved once, when the class loads, and returned by every getAction call.
    */
   final static String ACTION = MessagingDescriptor.INVITE.getRequestAction();

   InviteRequest(SOAPMessage message) {
      super(MessagingDescriptor.getInstance(), message, MessagingDescriptor.INVITE.getRequestName());
   }

   @Override
   public String getId() {
      // The payload is cast again on each call rather than cached.
      return ((MspInviteRequest) getPayload()).getCall().getCallID();
   }

   @Override
   public String getFrom() {
      return ((MspInviteRequest) getPayload()).getCall().getFrom();
   }

   @Override
   public Contact getContext() {
      // Returns null when the invite has no attendee. Otherwise each call returns a new wrapper.
      AttendeeWrapper wrapper = null;
      if (((MspInviteRequest) getPayload()).getAttendee() != null) {
         wrapper = new AttendeeWrapper(((MspInviteRequest) getPayload()).getAttendee());
      }
      return wrapper;
   }

   @Override
   public String getAction() {
      return ACTION;
   }

   @Override
   public void accept(BaseHandler handler) {
      handler.onConferenceInvite(this);
   }
}
