/*
 * Adapts a received Call payload to the CallDetails view. Each getter reads from the wrapped Call
 * when it is called, so nothing is cached or copied here.
 */
package net.rim.protocol.im.service.soap.messages;

import com.live.schemas.mws._2006._10.messaging.Call;

import java.util.List;

import net.rim.protocol.im.service.live.messaging.model.CallDetails;

class CallInfo implements CallDetails {
   private Call call;

   public CallInfo( Call call ) {
      this.call = call;
   }

   @Override
   public List getAttendees() {
      // The attendee list is converted again on every call, so each caller gets the result of a
      // fresh conversion.
      return MessagingConversions.toAttendeeList( this.call.getAttendee() );
   }

   @Override
   public String getId() {
      return this.call.getCallID();
   }

   @Override
   public String getFrom() {
      return this.call.getFrom();
   }

   @Override
   public String getTo() {
      return this.call.getTo();
   }
}
