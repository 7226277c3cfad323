/*
 * Unmarshals one see-other-host element in the XMPP streams namespace into the value field of its
 * StreamsseeOtherHostImpl, using the inherited state field as a four-step machine. For
 * <see-other-host>h</see-other-host>, enterElement moves 0 to 1, handleText("h") sets value to "h"
 * and moves 1 to 2, and leaveElement moves 2 to 3. From state 3 on, every callback is passed back
 * to the parent handler, and in earlier states unmatched events go to the superclass.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StreamsseeOtherHostImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {
  private final StreamsseeOtherHostImpl seeOtherHost;
  
  public StreamsseeOtherHostImpl$Unmarshaller(StreamsseeOtherHostImpl seeOtherHost, UnmarshallingContext context) {
    super(context, "----");
    this.seeOtherHost = seeOtherHost;
  }
  
  /**
   * Starts the handler at the given state instead of 0, so work can resume partway through the
   * element; the other constructor still sets the owner and the context.
   */
  protected StreamsseeOtherHostImpl$Unmarshaller(StreamsseeOtherHostImpl seeotherhostimpl, UnmarshallingContext context, int state) {
    this(seeotherhostimpl, context);
    this.state = state;
  }
  
  public Object owner() {
    return seeOtherHost;
  }
  
  public void enterElement(String uri, String localName, String qname, Attributes atts) throws SAXException {
    switch (state) {
      case 0:
        if ("see-other-host" == localName && "urn:ietf:params:xml:ns:xmpp-streams" == uri) {
          context.pushAttributes(atts, true);
          state = 1;
          break;
        } 
        super.enterElement(uri, localName, qname, atts);
        break;
      case 3:
        // element is complete; the event belongs to the parent handler
        revertToParentFromEnterElement(uri, localName, qname, atts);
        break;
      default:
        super.enterElement(uri, localName, qname, atts);
        break;
    } 
  }
  
  public void leaveElement(String uri, String localName, String qname) throws SAXException {
    switch (state) {
      case 2:
        if ("see-other-host" == localName && "urn:ietf:params:xml:ns:xmpp-streams" == uri) {
          // This pops the attribute frame pushed when the start tag was matched in state 0. A
          // mismatched end tag falls to the superclass instead, and the state stays at 2.
          context.popAttributes();
          state = 3;
          break;
        } 
        super.leaveElement(uri, localName, qname);
        break;
      case 3:
        revertToParentFromLeaveElement(uri, localName, qname);
        break;
      default:
        super.leaveElement(uri, localName, qname);
        break;
    } 
  }
  
  public void enterAttribute(String uri, String localName, String qname) throws SAXException {
    switch (state) {
      case 3:
        revertToParentFromEnterAttribute(uri, localName, qname);
        break;
      default:
        super.enterAttribute(uri, localName, qname);
        break;
    } 
  }
  
  public void leaveAttribute(String uri, String localName, String qname) throws SAXException {
    switch (state) {
      case 3:
        revertToParentFromLeaveAttribute(uri, localName, qname);
        break;
      default:
        super.leaveAttribute(uri, localName, qname);
        break;
    } 
  }
  
  public void handleText(String value) throws SAXException {
    try {
      switch (state) {
        case 1:
          // The text is stored before the state moves to 2, so a second text event in the same
          // element is ignored.
          captureSeeOtherHostText(value);
          state = 2;
          break;
        case 3:
          revertToParentFromText(value);
          break;
      } 
    } catch (RuntimeException e) {
      handleUnexpectedTextException(value, e);
    } 
  }
  
  private void captureSeeOtherHostText(String value) throws SAXException {
    try {
      seeOtherHost.value = value;
    } catch (Exception e) {
      handleGenericException(e);
    } 
  }
}
