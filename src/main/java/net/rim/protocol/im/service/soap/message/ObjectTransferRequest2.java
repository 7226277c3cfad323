/*
 * Presents a received object transfer as a conversation message. The superclass parses the body
 * named by the OBJECT_TRANSFER request name. The getters read the call, ID and data elements of
 * that payload on demand. accept passes the message to the handler's conversation-message
 * callback, which can then ask for the sender, id, timestamp and attachment.
 */
package net.rim.protocol.im.service.soap.message;

import com.live.schemas.mws._2006._10.messaging.Call;
import com.live.schemas.mws._2006._10.messaging.Data;
import com.live.schemas.mws._2006._10.messaging.ObjectTransferRequest;

import javax.xml.soap.SOAPMessage;

import net.rim.protocol.im.service.conversation.ConversationMessage;
import net.rim.protocol.im.service.conversation.MessagingDescriptor;
import net.rim.protocol.im.service.sync.BaseHandler;
import net.rim.utility.buffer2.Source2;

/**
 * Incoming object transfer, handed to handlers as a conversation message.
 */
class ObjectTransferRequest2 extends ReferencedObjectMessage implements ConversationMessage {
   final static String ACTION = MessagingDescriptor.OBJECT_TRANSFER.getRequestAction();

   ObjectTransferRequest2(SOAPMessage message) {
      super(MessagingDescriptor.getInstance(), message, MessagingDescriptor.OBJECT_TRANSFER.getRequestName());
   }

   @Override
   public String getId() {
      Call call = ((ObjectTransferRequest) getPayload()).getCall();
      // A missing call element yields null here rather than an exception, and getFrom behaves the
      // same way.
      return call != null ? call.getCallID() : null;
   }

   @Override
   public String getFrom() {
      Call call = ((ObjectTransferRequest) getPayload()).getCall();
      return call != null ? call.getFrom() : null;
   }

   @Override
   public long getTimestamp() {
      // The timestamp is the payload's numeric ID field, returned unchanged.
      return ((ObjectTransferRequest) getPayload()).getID();
   }

   @Override
   public Source2 getAttachment() {
      // No data element means no attachment. Otherwise the content is decoded again on every call.
      Data data = ((ObjectTransferRequest) getPayload()).getData();
      if (data == null) {
         return null;
      }
      // The raw content goes to the inherited extractDataContent, which builds the returned
      // source.
      return extractDataContent(data.getContent());
   }

   @Override
   public String getAction() {
      return ACTION;
   }

   @Override
   public void accept(BaseHandler handler) {
      handler.onConversationMessage(this);
   }
}
