/*
 * Represents a reply matching the bye response action, with no body name and a status that always
 * reads Success; handlers receive it through onStatus.
 */
package net.rim.protocol.im.service.soap.message;

import javax.xml.soap.SOAPMessage;

import net.rim.protocol.im.service.conversation.MessagingDescriptor;
import net.rim.protocol.im.service.conversation.StatusReply;
import net.rim.protocol.im.service.sync.BaseHandler;

class SuccessResponse extends BaseResponse implements StatusReply {
   final static String ACTION = MessagingDescriptor.BYE_RESPONSE.getResponseAction();

   SuccessResponse(SOAPMessage message) {
      super(message, null);
   }

   @Override
   public String getStatus() {
      // Fixed, not read from the message.
      return "Success";
   }

   @Override
   public String getAction() {
      return ACTION;
   }

   @Override
   public void accept(BaseHandler handler) {
      handler.onStatus(this);
   }
}
