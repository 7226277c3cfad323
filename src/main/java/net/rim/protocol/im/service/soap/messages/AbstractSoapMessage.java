/*
 * Base class for SOAP envelope messages that stand alone, not nested in a container. getParent
 * returns null, the message acts as its own MessageGroup, and a visitor is handed the message
 * itself.
 */
package net.rim.protocol.im.service.soap.messages;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPMessage;

import net.rim.protocol.im.service.live.transport.MessageGroup;
import net.rim.protocol.im.service.live.transport.soap.ContainedMessage;
import net.rim.protocol.im.service.live.transport.soap.MessageContainer;
import net.rim.protocol.im.service.live.transport.soap.MessageVisitor;

abstract class AbstractSoapMessage extends SoapEnvelopeMessage implements ContainedMessage, MessageGroup {
   AbstractSoapMessage( SOAPMessage message, QName name ) {
      super( message, name );
   }

   @Override
   public MessageContainer getParent() {
      // A null parent marks the message as top level, not held inside another MessageContainer.
      return null;
   }

   @Override
   public MessageGroup asGroup() {
      // The message is its own group, so callers that ask for a group get the same object back.
      return this;
   }

   @Override
   public void accept( MessageVisitor visitor ) {
      visitor.visit( this );
   }
}
