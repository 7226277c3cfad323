/*
 * Read-only view of an incoming object transfer invite, built over the JAXB payload of the
 * OBJECT_TRANSFER_INVITE request element. Call id and sender come from the optional nested Call,
 * the transfer id comes from the request itself, and getMetaData copies the object metadata into a
 * new TransferObjectInfo. Every transfer is reported as a file, and any other type is only logged.
 * Dispatch passes the message to the handler's object-transfer-invite callback.
 */
package net.rim.protocol.im.service.soap.messages;

import com.live.schemas.mws._2006._10.messaging.Call;
import com.live.schemas.mws._2006._10.messaging.MspObjectTransferTypes;
import com.live.schemas.mws._2006._10.messaging.ObjectMetaData;
import com.live.schemas.mws._2006._10.messaging.ObjectTransferInviteRequest;

import javax.xml.soap.SOAPMessage;

import net.rim.protocol.im.logging.ImLog;
import net.rim.protocol.im.service.live.messaging.model.MessagingOperations;
import net.rim.protocol.im.service.live.messaging.model.ObjectTransferInvite;
import net.rim.protocol.im.service.live.messaging.model.TransferObjectInfo;
import net.rim.protocol.im.service.live.messaging.model.TransferObjectType;
import net.rim.protocol.im.service.live.transport.MessageHandler;

class ObjectTransferInviteResponse extends JaxbRequestMessage implements ObjectTransferInvite {
   static final String ACTION;

   ObjectTransferInviteResponse( SOAPMessage message ) {
      // The payload is unmarshalled with the shared messaging JAXB context, expecting the invite
      // operation's request element.
      super( MessagingOperations.getContext(), message, MessagingOperations.OBJECT_TRANSFER_INVITE.getRequestElement() );
   }

   @Override
   public String getCallId() {
      // The Call element is optional, so a missing one yields null here and in getFrom, not an
      // exception.
      Call call = ((ObjectTransferInviteRequest)this.getPayload()).getCall();
      return call != null ? call.getCallID() : null;
   }

   @Override
   public String getFrom() {
      Call call = ((ObjectTransferInviteRequest)this.getPayload()).getCall();
      return call != null ? call.getFrom() : null;
   }

   @Override
   public long getTransferId() {
      return ((ObjectTransferInviteRequest)this.getPayload()).getID();
   }

   @Override
   public TransferObjectInfo getMetaData() {
      // A new TransferObjectInfo is built on each call, so changing the returned object does not
      // alter the message; missing metadata gives null.
      ObjectMetaData metaData = ((ObjectTransferInviteRequest)this.getPayload()).getObjectMetaData();
      if( metaData == null ) {
         return null;
      } else {
         TransferObjectInfo info = new TransferObjectInfo();
         info.setName( metaData.getName() );
         info.setSize( metaData.getSize() );
         info.setAudioEncoding( metaData.getAudioEncoding() );
         // The level check comes first, so the log text is only built when level 4 logging is on;
         // a non-FILE type is logged but still reported as FILE below.
         if( metaData.getType() != MspObjectTransferTypes.FILE && ImLog.isLoggingEnabled( 4 ) ) {
            ImLog.log( 4, "Unsupported object transfer type encountered: " + metaData.getType() );
         }

         // Every transfer is treated as a file
         info.setType( TransferObjectType.FILE );
         return info;
      }
   }

   @Override
   public String getAction() {
      return ACTION;
   }

   @Override
   public void dispatch( MessageHandler handler ) {
      handler.handleObjectTransferInvite( (ObjectTransferInvite)this );
   }

   static {
      // ACTION is the invite operation's request action, read once at class initialization.
      ACTION = MessagingOperations.OBJECT_TRANSFER_INVITE.getRequestAction();
   }
}
