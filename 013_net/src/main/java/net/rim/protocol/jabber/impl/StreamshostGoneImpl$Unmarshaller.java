/*
 * Fills one StreamshostGoneImpl from the SAX events of a host-gone element in the
 * urn:ietf:params:xml:ns:xmpp-streams namespace, using the inherited state field as a four-step
 * machine. State 0 waits for the start tag, 1 waits for the text, 2 waits for the matching end
 * tag, and 3 means the element is done. Once in state 3, each later event is handed back to the
 * parent handler. Events that match no step go to the superclass.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StreamshostGoneImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {
  public StreamshostGoneImpl$Unmarshaller (StreamshostGoneImpl o, UnmarshallingContext context) {
    super(context, "----");
    _StreamshostGoneImpl = o;
  }

  protected StreamshostGoneImpl$Unmarshaller (StreamshostGoneImpl o, UnmarshallingContext context, int startState) {
    this(o, context);
    state = startState;
  }

  public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
  throws SAXException
  {
    // Names are tested with ==, so a match needs the parser to pass interned strings equal to
    // these literals. Trace for <host-gone>x</host-gone>: the start tag gives state 1, the text
    // "x" is stored and gives 2, and the end tag gives 3.
    switch (state) {
    case 0 :
      if (("host-gone" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)) {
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
      if (("host-gone" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)) {
        // Pops the attributes pushed when the element was entered, so each push has a matching
        // pop.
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
      // The text goes straight into the owner's value field, and any exception raised here is
      // passed to handleGenericException instead of leaving this method.
      _StreamshostGoneImpl.value = value;
    } catch (Exception e) {
      handleGenericException(e);
    }
  }

  public Object owner() {
    return _StreamshostGoneImpl;
  }

  private final StreamshostGoneImpl _StreamshostGoneImpl;
}
