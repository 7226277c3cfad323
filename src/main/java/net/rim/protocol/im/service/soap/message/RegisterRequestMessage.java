/*
 * Assembles an outgoing register request. The constructor gives the request body an empty
 * messenger argot, and the TransferSettings setters copy caller values into the request or its
 * argot. getBody, getBodyName and getAction supply the body, its element name and the action for
 * the message. After construction the setters can run in any order, and each overwrites only its
 * own field.
 */
package net.rim.protocol.im.service.soap.message;

import com.live.schemas.mws._2006._10.contacts.PresenceStatusType;
import com.live.schemas.mws._2006._10.messaging.MessengerArgot;
import com.live.schemas.mws._2006._10.messaging.PresenceUpdateType;
import com.live.schemas.mws._2006._10.messaging.RegisterRequest;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;

import net.rim.protocol.im.service.conversation.MessagingDescriptor;
import net.rim.protocol.im.service.conversation.FlagsBuilder;
import net.rim.protocol.im.service.conversation.MessageFlags;
import net.rim.protocol.im.service.conversation.PresenceType;
import net.rim.protocol.im.service.conversation.TransferSettings;
import net.rim.protocol.im.service.session.ServiceDescriptor;

/**
 * Builds a register request. Each interface setter writes a differently named request field, as
 * noted per method.
 */
class RegisterRequestMessage extends AbstractSoapMessage implements TransferSettings {
   RegisterRequestMessage(MessageFactory factory) {
      super(factory);
      // The argot must exist before the presence, tile and status setters write into it.
      request.setMessengerArgot(new MessengerArgot());
   }

   @Override
   public void setMinSize(long duration) {
      // The duration is written to AutoOffline, not to a size field.
      request.setAutoOffline(duration);
   }

   @Override
   public void setHandler(MessageFlags value) {
      // The flag code is widened to long and stored as MobileCapabilities.
      request.setMobileCapabilities((long) value.getCode());
   }

   @Override
   public void setMaxSize(long value) {
      // The maximum size value is sent as Expires.
      request.setExpires(value);
   }

   @Override
   public void setNotificationUrl(String value) {
      request.setNotificationUrl(value);
   }

   @Override
   public void setAutoAccept(boolean value) {
      // true requests all presence updates and false requests none.
      request.getMessengerArgot().setPresenceUpdates(value ? PresenceUpdateType.ALL : PresenceUpdateType.NONE);
   }

   @Override
   public void setNotifyOnStart(boolean value) {
      // The boolean decides whether the user tile is shared.
      request.getMessengerArgot().setShareUserTile(value);
   }

   @Override
   public void setPolicy(PresenceType value) {
      // fromValue rejects a status value that PresenceStatusType does not define.
      request.getMessengerArgot().setStatus(PresenceStatusType.fromValue(value.getName()));
   }

   @Override
   public void setFlags(FlagsBuilder value) {
      // The builder's flags, widened to long, become SubscribedNotifications.
      request.setSubscribedNotifications((long) value.getFlags());
   }

   @Override
   public ServiceDescriptor getIdentity() {
      return MessagingDescriptor.getInstance();
   }

   @Override
   public String getAction() {
      return MessagingDescriptor.REGISTER.getRequestAction();
   }

   @Override
   protected RegisterRequest getBody() {
      return request;
   }

   @Override
   protected QName getBodyName() {
      return MessagingDescriptor.REGISTER.getRequestName();
   }

   /**
    * Field initializers run after super returns but before the rest of the constructor body, so
    * request exists when the constructor sets its argot.
    */
   private final RegisterRequest request = new RegisterRequest();
}
