/*
 * Unmarshals one system-shutdown element in the XMPP streams namespace, copying its text into the
 * value field of the StreamssystemShutdownImpl passed in. The inherited state field moves 0→1 on
 * the matching start tag, 1→2 on the first text, and 2→3 on the matching end tag. State 3 marks
 * the element as finished, and every later attribute, element or text event is reverted to the
 * parent handler. In all other cases, events the machine does not expect go to the superclass.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StreamssystemShutdownImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {
  private final StreamssystemShutdownImpl systemShutdown;
  
  public StreamssystemShutdownImpl$Unmarshaller(StreamssystemShutdownImpl systemShutdown, UnmarshallingContext context) {
    super(context, "----");
    this.systemShutdown = systemShutdown;
  }
  
  protected StreamssystemShutdownImpl$Unmarshaller(StreamssystemShutdownImpl streamssystemshutdownimpl, UnmarshallingContext context, int state) {
    this(streamssystemshutdownimpl, context);
    this.state = state;
  }
  
  public Object owner() {
    return systemShutdown;
  }
  
  public void enterElement(String uri, String localName, String qname, Attributes atts) throws SAXException {
    switch (state) {
      case 0:
        // The namespace and local name must both be identical references to these literals,
        // because == compares references, not contents.
        if ("system-shutdown" == localName && "urn:ietf:params:xml:ns:xmpp-streams" == uri) {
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
        if ("system-shutdown" == localName && "urn:ietf:params:xml:ns:xmpp-streams" == uri) {
          // Moving to state 3 only here means the parent handoff happens only after the element's
          // own end tag has been consumed.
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
          captureSystemShutdownText(value);
          // Text seen in state 0 or 2 matches neither case and is discarded without error.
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
  
  private void captureSystemShutdownText(String value) throws SAXException {
    try {
      // Any exception thrown while storing the value is routed to the base class's generic error
      // handling.
      systemShutdown.value = value;
    } catch (Exception e) {
      handleGenericException(e);
    } 
  }
}
