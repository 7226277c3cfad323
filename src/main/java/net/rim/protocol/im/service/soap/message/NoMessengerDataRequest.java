/*
 * Builds a contacts sync request with no body and no body name; calling onComplete sets its filter
 * to NoMessengerData.
 */
package net.rim.protocol.im.service.soap.message;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;

import net.rim.protocol.im.service.contacts.ContactsCallback;
import net.rim.protocol.im.service.contacts.ContactsNamespace;
import net.rim.protocol.im.service.session.ServiceDescriptor;

class NoMessengerDataRequest extends SoapRequestBase implements ContactsCallback {
   NoMessengerDataRequest(MessageFactory factory) {
      super(factory);
   }

   @Override
   protected Object getBody() {
      return null;
   }

   @Override
   protected QName getBodyName() {
      return null;
   }

   @Override
   public void onComplete() {
      setFilter("NoMessengerData");
   }

   @Override
   public String getAction() {
      return ContactsNamespace.SYNC.getRequestAction();
   }

   @Override
   public ServiceDescriptor getIdentity() {
      return ContactsNamespace.getInstance();
   }
}
