/*
 * Wraps an incoming SOAP message and reads two header values, the session id and the transaction
 * id, once in the constructor. The same object is then handed out as its own context token and
 * sync info, so getToken and getContextId just return the stored header values. Any failure while
 * reading the header is rethrown unchanged, without being declared.
 */
package net.rim.protocol.im.service.soap.message;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;

import net.rim.protocol.im.service.security.ContextToken;
import net.rim.protocol.im.service.soap.BillingInfo;
import net.rim.protocol.im.service.soap.FaultInspector;
import net.rim.protocol.im.service.soap.MessageBase;
import net.rim.protocol.im.service.soap.SyncEnvelope;
import net.rim.protocol.im.service.sync.SyncInfo;

abstract class AbstractHeaderMessage extends DeviceAddressMessage implements ContextToken, MessageBase, SyncEnvelope, SyncInfo {
   private final transient String sessionId;
   private final transient String transactionId;

   AbstractHeaderMessage(SOAPMessage message, QName bodyName) {
      super(message, bodyName);
      // Catching Throwable and rethrowing through rethrow lets checked SOAP exceptions leave the
      // constructor unchanged; writing throw before the call tells the compiler the block ends
      // there, so both final fields count as assigned.
      try {
         SOAPHeader header = message.getSOAPHeader();
         this.sessionId = SoapXmlUtils.getElementText(SESSION_ID_HEADER, header, false);
         this.transactionId = SoapXmlUtils.getElementText(TRANSACTION_ID_HEADER, header, false);
      } catch (Throwable e) {
         throw rethrow(e);
      }
   }

   @Override
   public ContextToken getContextToken() {
      return this;
   }

   @Override
   public BillingInfo getBillingInfo() {
      // These messages carry no billing information, so callers always get null.
      return null;
   }

   @Override
   public SyncInfo getSyncInfo() {
      return this;
   }

   @Override
   public void accept(FaultInspector inspector) {
      inspector.inspect(this);
   }

   @Override
   public String getToken() {
      return this.sessionId;
   }

   @Override
   public String getContextId() {
      return this.transactionId;
   }

   // Rethrows any throwable without declaring it.
   private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
      throw (T) throwable;
   }
}
