/*
 * Builds a contacts get request for one contact's user tile. It has no body, and its headers are
 * the common ones plus an object id header carrying the contact id and a filter header with a
 * fixed property path.
 */
package net.rim.protocol.im.service.soap.message;

import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;

import net.rim.protocol.im.service.contacts.ContactIdReceiver;
import net.rim.protocol.im.service.contacts.ContactsNamespace;
import net.rim.protocol.im.service.session.ServiceDescriptor;
import net.rim.protocol.im.service.sync.SyncConstants;

public class UserTileMessage extends AbstractSoapMessage implements ContactIdReceiver
{
  private String userTile;

  public UserTileMessage(MessageFactory messageFactory_)
  {
    super(messageFactory_);
  }

  @Override
  protected void addHeaders(SOAPHeader header, Marshaller marshaller_) throws SOAPException
  {
    // super runs first, so the object id header from getHeaderValue comes before the filter
    // header; with no contact id set, only the filter header is added.
    super.addHeaders(header, marshaller_);
    SOAPHeaderElement filter_ = header.addHeaderElement(SyncConstants.FILTER);
    filter_.setValue("Contact/MessengerProperties/UserTile");
  }

  @Override
  protected QName getHeaderName()
  {
    return ContactsNamespace.OBJECT_ID;
  }

  @Override
  protected String getHeaderValue()
  {
    return userTile;
  }

  @Override
  public String getAction()
  {
    return ContactsNamespace.GET.getRequestAction();
  }

  @Override
  public ServiceDescriptor getIdentity()
  {
    return ContactsNamespace.getInstance();
  }

  @Override
  protected QName getBodyName()
  {
    return null;
  }

  @Override
  protected Object getBody()
  {
    return null;
  }

  @Override
  public void setContactId(String contactId_)
  {
    // The contact id is held as the value of the object id header.
    userTile = contactId_;
  }

}
