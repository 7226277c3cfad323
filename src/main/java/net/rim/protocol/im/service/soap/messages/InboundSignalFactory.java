/*
 * Message factory that wraps each incoming SOAP message in a new InboundSignal, with no checks.
 */
package net.rim.protocol.im.service.soap.messages;

import javax.xml.soap.SOAPMessage;

import net.rim.protocol.im.service.live.transport.soap.ReceivedMessage;

final class InboundSignalFactory implements MessageFactory {
   @Override
   public ReceivedMessage create( SOAPMessage message ) {
      return new InboundSignal( message );
   }
}
