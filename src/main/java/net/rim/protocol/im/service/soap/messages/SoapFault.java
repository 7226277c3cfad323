/*
 * Exposes a received SOAP fault as a ServiceFault. The code, first reason text, first subcode and
 * two detail entries are read directly from the message's SOAPFault object. Detail lookups match
 * both namespace and local name, and a missing or malformed value becomes null or 0, not an
 * exception. Dispatch sends the fault to the handler's fault callback, and a visitor is given the
 * fault itself.
 */
package net.rim.protocol.im.service.soap.messages;

import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.soap.DetailEntry;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;

import net.rim.protocol.im.logging.ImLog;
import net.rim.protocol.im.service.live.messaging.MessagingDetailNames;
import net.rim.protocol.im.service.live.transport.MessageHandler;
import net.rim.protocol.im.service.live.transport.ServiceFault;
import net.rim.protocol.im.service.live.transport.soap.FaultCarrier;
import net.rim.protocol.im.service.live.transport.soap.FaultDetailNames;
import net.rim.protocol.im.service.live.transport.soap.MessageVisitor;

import org.w3c.dom.DOMException;

public class SoapFault extends SoapBodyMessage implements ServiceFault, FaultCarrier {
   /**
    * Holds the same literal that getAction returns.
    */
   static final String FAULT_ACTION = "http://schemas.xmlsoap.org/ws/2004/08/addressing/fault";
   private final SOAPFault fault;

   /**
    * No payload element name is passed; the SOAPFault is taken from the body, and a SOAPException
    * from reading the body propagates to the caller.
    */
   SoapFault( SOAPMessage message ) throws SOAPException {
      super( message, (QName)null );
      this.fault = message.getSOAPBody().getFault();
   }

   @Override
   public String getCode() {
      return this.fault.getFaultCode();
   }

   @Override
   public String getReason() {
      String reason = null;

      try {
         // Only the first reason text is returned, or null if there is none; a SOAPException turns
         // into a reason string that carries its message.
         Iterator reasons = this.fault.getFaultReasonTexts();
         if( reasons.hasNext() ) {
            reason = (String)reasons.next();
         }
      } catch( SOAPException e ) {
         reason = "Encountered error retreiving reason: " + e.getMessage();
      }

      return reason;
   }

   @Override
   public String getSubcode() {
      String subcode = null;
      // Only the first subcode's local part is returned, without its namespace; with no subcodes
      // the result is null.
      Iterator subcodes = this.fault.getFaultSubcodes();
      if( subcodes.hasNext() ) {
         subcode = ((QName)subcodes.next()).getLocalPart();
      }

      return subcode;
   }

   @Override
   public int getDetailErrorCode() {
      // The result stays 0 when there is no detail, no ERROR_CODE entry, or text that is not an
      // integer; for example "503" gives 503, while "abc" is logged at level 2 and gives 0.
      int errorCode = 0;
      if( !this.fault.hasDetail() ) {
         return errorCode;
      } else {
         String text = this.getDetailEntryText( FaultDetailNames.ERROR_CODE );
         if( text != null ) {
            try {
               errorCode = Integer.parseInt( text );
            } catch( NumberFormatException e ) {
               ImLog.logStackTraceOfThrowable( 2, e );
            }
         }

         return errorCode;
      }
   }

   @Override
   public String getDetailText() {
      String text = null;
      // Without a detail element there is nothing to search, so the result is null.
      if( this.fault.hasDetail() ) {
         text = this.getDetailEntryText( MessagingDetailNames.DETAIL_TEXT );
      }

      return text;
   }

   @Override
   public String getAction() {
      return "http://schemas.xmlsoap.org/ws/2004/08/addressing/fault";
   }

   @Override
   public void dispatch( MessageHandler handler ) {
      handler.handleFault( (ServiceFault)this );
   }

   @Override
   public ServiceFault asFault() {
      return this;
   }

   @Override
   public void accept( MessageVisitor visitor ) {
      visitor.visit( this );
   }

   /**
    * Returns the text of the first detail entry whose local name and namespace both match name. A
    * DOMException is logged and leaves null, and the search still stops at that entry.
    */
   private String getDetailEntryText( QName name ) {
      String text = null;
      Iterator entries = this.fault.getDetail().getDetailEntries();

      while( entries.hasNext() ) {
         DetailEntry entry = (DetailEntry)entries.next();
         if( name.getLocalPart().equals( entry.getLocalName() ) && name.getNamespaceURI().equals( entry.getNamespaceURI() ) ) {
            try {
               text = entry.getTextContent();
            } catch( DOMException e ) {
               ImLog.logStackTraceOfThrowable( 2, e );
            }
            break;
         }
      }

      return text;
   }
}
