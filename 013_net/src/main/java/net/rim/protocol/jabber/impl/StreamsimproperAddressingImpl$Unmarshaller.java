/*
 * Turns the SAX events of an improper-addressing element in the
 * urn:ietf:params:xml:ns:xmpp-streams namespace into a StreamsimproperAddressingImpl whose value
 * holds the element's text. Each callback switches on the inherited state: 0 accepts only the
 * start tag, 1 stores the text, 2 accepts only the closing tag, and 3 marks the end. In state 3,
 * every callback is handed to the parent handler, and events that fit no step go to the
 * superclass.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StreamsimproperAddressingImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {
  public StreamsimproperAddressingImpl$Unmarshaller (StreamsimproperAddressingImpl o, UnmarshallingContext context) {
    super(context, "----");
    _StreamsimproperAddressingImpl = o;
  }

  protected StreamsimproperAddressingImpl$Unmarshaller (StreamsimproperAddressingImpl o, UnmarshallingContext context, int startState) {
    this(o, context);
    state = startState;
  }

  public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
  throws SAXException
  {
    switch (state) {
    case 0 :
      // Both the local name and the namespace must match, compared by reference with interned
      // literals. For example, <improper-addressing>a</improper-addressing> moves the state 0 to 1
      // here, then 2 on the text "a", then 3 on the end tag.
      if (("improper-addressing" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)) {
        // The attributes pushed here are popped in leaveElement when state 2 ends, and the two
        // must stay in step.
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
      if (("improper-addressing" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)) {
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
    // In state 3 the element is finished, so attribute events belong to the enclosing content and
    // go to the parent. Every other state defers to the superclass.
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
      _StreamsimproperAddressingImpl.value = value;
    } catch (Exception e) {
      handleGenericException(e);
    }
  }

  public Object owner() {
    return _StreamsimproperAddressingImpl;
  }

  /**
   * Receives the stored text, is set once in the constructor, and is what owner() returns.
   */
  private final StreamsimproperAddressingImpl _StreamsimproperAddressingImpl;
}
