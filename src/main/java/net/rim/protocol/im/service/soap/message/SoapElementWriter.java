/*
 * Writes each visited sync entry as a child of the given SOAP element, named by the entry key in
 * its identity's prefix and namespace, with the entry value as text.
 */
package net.rim.protocol.im.service.soap.message;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

import net.rim.protocol.im.service.sync.SyncEntry;
import net.rim.protocol.im.service.sync.SyncStateVisitor;

class SoapElementWriter implements SyncStateVisitor
{
  SOAPElement        element;
  SOAPException      error;
  final SoapRequestBase owner;

  public SoapElementWriter(SoapRequestBase owner_, SOAPElement outerElement_)
  {
    owner = owner_;
    element = outerElement_;
  }

  @Override
  public void visit(SyncEntry subscriber_)
  {
    // Once a SOAPException is kept in error, later entries are skipped, so the caller checks error
    // after the visit.
    if (error != null)
    { return; }

    try
    {
      element.addChildElement(subscriber_.getKey(), subscriber_.getIdentity().getPrefix(), subscriber_
          .getIdentity().getNamespace()).setValue(subscriber_.value());
    }
    catch (SOAPException e)
    {
      error = e;
    }
  }
}
