/*
 * Response message for the CALL operation that reports the call id from its Call payload. It
 * always reports a fixed success status and sends itself to the handler's call-status callback.
 */
package net.rim.protocol.im.service.soap.messages;

import com.live.schemas.mws._2006._10.messaging.Call;

import javax.xml.soap.SOAPMessage;

import net.rim.protocol.im.service.live.messaging.model.CallStatus;
import net.rim.protocol.im.service.live.messaging.model.MessagingOperations;
import net.rim.protocol.im.service.live.transport.MessageHandler;

class CallResult extends JaxbResponseMessage implements CallStatus {
   static final String ACTION;

   CallResult( SOAPMessage message ) {
      super( message, MessagingOperations.CALL_ELEMENT );
   }

   @Override
   public String getCallId() {
      // The payload unmarshalled for the CALL element is cast to Call; its call id is returned as
      // is.
      return ((Call)this.getPayload()).getCallID();
   }

   @Override
   public String getStatus() {
      // The status is the constant "Success" whatever the payload holds.
      return "Success";
   }

   @Override
   public String getAction() {
      return ACTION;
   }

   @Override
   public void dispatch( MessageHandler handler ) {
      handler.handleCallStatus( (CallStatus)this );
   }

   static {
      // ACTION is read once at class initialization from the CALL operation's response action.
      ACTION = MessagingOperations.CALL.getResponseAction();
   }
}
