/*
 * Reads a host-unknown element of the urn:ietf:params:xml:ns:xmpp-streams namespace into a
 * StreamshostUnknownImpl, one SAX callback at a time. The inherited state moves from 0 to 1 on the
 * start tag, from 1 to 2 on the text, and from 2 to 3 on the end tag. In state 3, every later
 * event goes to the parent through the revertToParent methods. Anything that fits no step falls
 * through to the superclass handlers.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StreamshostUnknownImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {
  public StreamshostUnknownImpl$Unmarshaller (StreamshostUnknownImpl o, UnmarshallingContext context) {
    super(context, "----");
    _StreamshostUnknownImpl = o;
  }

  /**
   * Runs the first constructor and then replaces its starting state, so the machine can begin
   * partway through instead of at 0.
   */
  protected StreamshostUnknownImpl$Unmarshaller (StreamshostUnknownImpl o, UnmarshallingContext context, int startState) {
    this(o, context);
    state = startState;
  }

  public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
  throws SAXException
  {
    switch (state) {
    case 0 :
      if (("host-unknown" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)) {
        context.pushAttributes(__atts, true);
        state = 1;
        return;
      }
      break;
    case 3 :
      revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
      return;
    }
    super.enterElement(___uri, ___local, ___qname, __atts);
  }

  public void leaveElement(String ___uri, String ___local, String ___qname)
  throws SAXException
  {
    switch (state) {
    case 3 :
      revertToParentFromLeaveElement(___uri, ___local, ___qname);
      return;
    case 2 :
      if (("host-unknown" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)) {
        context.popAttributes();
        state = 3;
        return;
      }
    }
    super.leaveElement(___uri, ___local, ___qname);
  }

  public void enterAttribute(String ___uri, String ___local, String ___qname)
  throws SAXException
  {
    switch (state) {
    case 3 :
      revertToParentFromEnterAttribute(___uri, ___local, ___qname);
      return;
    }
    super.enterAttribute(___uri, ___local, ___qname);
  }

  public void leaveAttribute(String ___uri, String ___local, String ___qname)
  throws SAXException
  {
    switch (state) {
    case 3 :
      revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
      return;
    }
    super.leaveAttribute(___uri, ___local, ___qname);
  }

  public void handleText(String ___value)
  throws SAXException
  {
    // Only states 1 and 3 act on text. A RuntimeException from either path is routed to
    // handleUnexpectedTextException together with the text that caused it.
    try {
      switch (state) {
      case 1 :
        storeText(___value);
        state = 2;
        return;
      case 3 :
        revertToParentFromText(___value);
        return;
      }
    }
    catch (RuntimeException e) {
      handleUnexpectedTextException(___value, e);
    }
  }

  private void storeText(String value)
  throws SAXException
  {
    try {
      _StreamshostUnknownImpl.value = value;
    } catch (Exception e) {
      handleGenericException(e);
    }
  }

  /**
   * Returns the object this handler fills, which is the one given to the constructor.
   */
  public Object owner() {
    return _StreamshostUnknownImpl;
  }

  private final StreamshostUnknownImpl _StreamshostUnknownImpl;
}
