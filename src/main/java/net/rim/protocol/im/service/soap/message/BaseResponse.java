/*
 * Adds sync-state handling to header-carrying responses: a reference header helper, built once
 * from the subclass identity and the raw SOAP message, answers getSyncState and extracts reference
 * property values for subclasses.
 */
package net.rim.protocol.im.service.soap.message;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPMessage;

import org.xmlsoap.schemas.ws._2004._08.addressing.ReferencePropertiesType;

import net.rim.protocol.im.service.sync.SyncChange;
import net.rim.protocol.im.service.sync.SyncState;

abstract class BaseResponse extends AbstractHeaderMessage implements SyncChange {
   private final ReferenceHeaderBuilder responseHelper;

   BaseResponse(SOAPMessage soapMessage, QName bodyName) {
      super(soapMessage, bodyName);
      responseHelper = new ReferenceHeaderBuilder(getIdentity(), soapMessage);
   }

   @Override
   public SyncState getSyncState() {
      return responseHelper.getBuilder();
   }

   protected String readReferenceProperties(ReferencePropertiesType properties) {
      return responseHelper.extractReferenceValue(properties);
   }
}
