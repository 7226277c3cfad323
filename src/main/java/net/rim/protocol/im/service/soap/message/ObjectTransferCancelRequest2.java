/*
 * Builds an outgoing message that uses the object transfer cancel response action and body name
 * from the messaging descriptor, with a new, empty cancel response object as its body.
 */
package net.rim.protocol.im.service.soap.message;

import com.live.schemas.mws._2006._10.messaging.ObjectTransferCancelResponse;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;

import net.rim.protocol.im.service.conversation.MessagingDescriptor;
import net.rim.protocol.im.service.conversation.ObjectTransferCancelReply;
import net.rim.protocol.im.service.session.ServiceDescriptor;

class ObjectTransferCancelRequest2 extends SoapRequestBase implements ObjectTransferCancelReply {
   ObjectTransferCancelRequest2(MessageFactory factory) {
      super(factory);
   }

   @Override
   public String getAction() {
      return MessagingDescriptor.OBJECT_TRANSFER_CANCEL.getResponseAction();
   }

   @Override
   public ServiceDescriptor getIdentity() {
      return MessagingDescriptor.getInstance();
   }

   @Override
   protected ObjectTransferCancelResponse getBody() {
      return this.response;
   }

   @Override
   protected QName getBodyName() {
      return MessagingDescriptor.OBJECT_TRANSFER_CANCEL.getResponseName();
   }

   /**
    * Created once per instance, so each message has its own body object and getBody returns that
    * same one on every call.
    */
   private final ObjectTransferCancelResponse response = new ObjectTransferCancelResponse();
}
