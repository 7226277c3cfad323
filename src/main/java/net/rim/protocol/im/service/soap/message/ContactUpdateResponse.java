/*
 * Parses the reply to a contact update: the payload must hold at least one updated object carrying
 * a contact, and only the first one is read. From it the constructor keeps the reference property
 * value and whether the contact's messenger role permits it; handlers then receive the result
 * through onContactUpdate.
 */
package net.rim.protocol.im.service.soap.message;

import com.live.schemas.mws._2006._10.contacts.MspContact;
import com.live.schemas.mws._2006._10.contacts.MspMessengerProperties;
import com.live.schemas.mws._2006._10.contacts.MspRoleEnumerationType;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.xmlsoap.schemas.ws._2005._08.ssync.DataSetChanges;
import org.xmlsoap.schemas.ws._2005._08.ssync.UpdatedObject;

import net.rim.protocol.im.service.contacts.ContactUpdateResult;
import net.rim.protocol.im.service.contacts.ContactsNamespace;
import net.rim.protocol.im.service.sync.BaseHandler;

class ContactUpdateResponse extends BaseResponse implements ContactUpdateResult {
   final static String ACTION = ContactsNamespace.PUT.getResponseAction();
   private final String referenceProperties;
   private final boolean allowed;

   ContactUpdateResponse(final SOAPMessage message) {
      super(message, ContactsNamespace.PUT.getResponseName());
      try {
         // Both checks raise a SOAPException, which leaves the constructor through the catch below
         // unchanged.
         if (((DataSetChanges) getPayload()).getUpdatedObjectCount() < 1) {
            throw new SOAPException("Expected an updated contact object in the response");
         }
         final UpdatedObject updatedObject = ((DataSetChanges) getPayload()).getUpdatedObject().get(0);
         if (updatedObject.getContact() == null) {
            throw new SOAPException("Expected an updated contact object in the response");
         }

         // The value is read through the response helper built by the base class.
         this.referenceProperties = readReferenceProperties(updatedObject.getObjectReference().getReferenceProperties());
         // A local is used so the final field is assigned exactly once, after every branch.
         boolean allowed = true;
         MspContact contact = updatedObject.getContact();
         if (contact != null) {
            MspMessengerProperties props = contact.getMessengerProperties();
            // Allowed defaults to true: a missing properties block or missing role keeps it, and
            // only a role other than ALLOWED turns it false.
            if (props != null && props.getRole() != null) {
               allowed = props.getRole() == MspRoleEnumerationType.ALLOWED;
            }
         }
         this.allowed = allowed;
      } catch (Throwable e) {
         throw rethrow(e);
      }
   }

   public boolean isAllowed() {
      return this.allowed;
   }

   @Override
   public String getAction() {
      return ACTION;
   }

   @Override
   public void accept(BaseHandler handler) {
      handler.onContactUpdate(this);
   }

   // Rethrows any throwable without declaring it.
   private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
      throw (T) throwable;
   }

   public String getReferenceProperties() {
      return this.referenceProperties;
   }
}
