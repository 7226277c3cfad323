/*
 * Represents a contact delete reply with no body name; it matters only for its action and the sync
 * state inherited from the base response, and handlers receive it through onContactDelete.
 */
package net.rim.protocol.im.service.soap.message;

import javax.xml.soap.SOAPMessage;

import net.rim.protocol.im.service.contacts.ContactDeleteResult;
import net.rim.protocol.im.service.contacts.ContactsNamespace;
import net.rim.protocol.im.service.sync.BaseHandler;

class SimpleResponse extends BaseResponse implements ContactDeleteResult {
   final static String ACTION = ContactsNamespace.DELETE.getResponseAction();

   SimpleResponse(SOAPMessage message) {
      super(message, null);
   }

   @Override
   public String getAction() {
      return ACTION;
   }

   @Override
   public void accept(BaseHandler handler) {
      handler.onContactDelete(this);
   }
}
