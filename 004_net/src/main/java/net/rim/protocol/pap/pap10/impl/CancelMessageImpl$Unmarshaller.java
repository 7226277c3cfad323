/*
 * Builds a CancelMessageImpl from SAX events using a state machine kept in the inherited state
 * field. Opening the unqualified cancel-message element pushes its attributes onto the shared
 * UnmarshallingContext. The push-id value is then taken either from those pushed attributes or
 * from separate attribute events, and setPushId stores it on the owner. Each address child is
 * handed to a spawned AddressImpl handler and appended to addressList. The closing tag pops the
 * attributes, after which state 6 passes every further event to the parent handler; events that
 * fit no state go to the superclass.
 */
package net.rim.protocol.pap.pap10.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CancelMessageImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl {

  /**
   * The object being filled in, which owner() also returns.
   */
  private final CancelMessageImpl messageImpl;

  public CancelMessageImpl$Unmarshaller(CancelMessageImpl impl, UnmarshallingContext context) {
    super(context, "-------");
    messageImpl = impl;
  }

  /**
   * Starts the machine at a given state instead of 0; the chained constructor runs first, so the
   * owner and context are set before state is overwritten.
   */
  protected CancelMessageImpl$Unmarshaller(CancelMessageImpl impl, UnmarshallingContext context, int state) {
    this(impl, context);
    this.state = state;
  }

  public Object owner() {
    return messageImpl;
  }

  public void enterElement(String string, String string1, String string2, Attributes attributes) throws SAXException {
    // a state that advances without consuming the event dispatches it again
    while (true) {
      switch (state) {
      case 0:
        // Attributes are pushed here so that later states can look up push-id in the context.
        if (("cancel-message" == string1)&&("" == string)) {
          context.pushAttributes(attributes, false);
          state = 1;
          return ;
        }
        break;
      case 1:
        // Eating the attribute removes it from the pushed set, so the value is stored once; if it
        // is absent, the event falls through to the superclass.
        int index = context.getAttribute("" ,"push-id");
        if (index>= 0) {
          setPushId(context.eatAttribute(index));
          state = 4;
          continue;
        }
        break;
      case 4:
        if (("address" == string1)&&("" == string)) {
          // The AddressImpl class is looked up by name once and cached in a static field; passing
          // 5 sets state 5 as the state to resume in after the child, where more address elements
          // are accepted.
          messageImpl.addressList.add((AddressImpl) spawnChildFromEnterElement(CancelMessageImpl.addressImplClass == null
              ? (CancelMessageImpl.addressImplClass = CancelMessageImpl.classForName("net.rim.protocol.pap.pap10.impl.AddressImpl"))
              : CancelMessageImpl.addressImplClass, 5, string, string1, string2, attributes));
          return ;
        }
        // Addresses are optional: any other element moves the machine to state 5 and the same
        // event is dispatched again.
        state = 5;
        continue;
      case 5:
        if (("address" == string1)&&("" == string)) {
          messageImpl.addressList.add((AddressImpl) spawnChildFromEnterElement(CancelMessageImpl.addressImplClass == null
              ? (CancelMessageImpl.addressImplClass = CancelMessageImpl.classForName("net.rim.protocol.pap.pap10.impl.AddressImpl"))
              : CancelMessageImpl.addressImplClass, 5, string, string1, string2, attributes));
          return ;
        }
        break;
      case 6:
        revertToParentFromEnterElement(string, string1, string2, attributes);
        return ;
      }
      super.enterElement(string, string1, string2, attributes);
      return ;
    }
  }

  /**
   * WhiteSpaceProcessor.replace turns tab, CR and LF into spaces; a conversion failure goes to
   * handleParseConversionException instead of propagating.
   */
  private void setPushId(String value) throws SAXException {
    try {
      messageImpl.pushId = WhiteSpaceProcessor.replace(value);
    } catch (Exception e) {
      handleParseConversionException(e);
    }
  }

  public void leaveElement(String string, String string1, String string2) throws SAXException {
    while (true) {
      switch (state) {
      // Covers an element that closes straight after opening, so push-id is still consumed before
      // the closing tag is matched in state 5.
      case 1:
        int index = context.getAttribute("" ,"push-id");
        if (index>= 0) {
          setPushId(context.eatAttribute(index));
          state = 4;
          continue;
        }
        break;
      case 4:
        // With no address children, this moves to state 5 so that the closing tag can match.
        state = 5;
        continue;
      case 5:
        // Only the matching closing tag pops the attributes pushed in state 0, which keeps the
        // context's attribute stack balanced.
        if (("cancel-message" == string1)&&("" == string)) {
          context.popAttributes();
          state = 6;
          return ;
        }
        break;
      case 6:
        revertToParentFromLeaveElement(string, string1, string2);
        return ;
      }
      super.leaveElement(string, string1, string2);
      return ;
    }
  }

  public void enterAttribute(String string, String string1, String string2) throws SAXException {
    while (true) {
      switch (state) {
      case 4:
        state = 5;
        continue;
      case 1:
        // A push-id attribute event leads to state 2, where the next text is its value.
        if (("push-id" == string1)&&("" == string)) {
          state = 2;
          return ;
        }
        break;
      case 6:
        revertToParentFromEnterAttribute(string, string1, string2);
        return ;
      }
      super.enterAttribute(string, string1, string2);
      return ;
    }
  }

  public void leaveAttribute(String string, String string1, String string2) throws SAXException {
    while (true) {
      switch (state) {
      case 4:
        state = 5;
        continue;
      case 3:
        // Ending the push-id attribute after its text moves on to the address list.
        if (("push-id" == string1)&&("" == string)) {
          state = 4;
          return ;
        }
        break;
      case 1:
        int index = context.getAttribute("" ,"push-id");
        if (index>= 0) {
          setPushId(context.eatAttribute(index));
          state = 4;
          continue;
        }
        break;
      case 6:
        revertToParentFromLeaveAttribute(string, string1, string2);
        return ;
      }
      super.leaveAttribute(string, string1, string2);
      return ;
    }
  }

  public void handleText(String string)
      throws SAXException {
    try {
      while (true) {
        switch (state) {
        case 2:
          // In state 2 the text is the push-id value; state 3 then waits for the attribute to end.
          setPushId(string);
          state = 3;
          return ;
        case 4:
          state = 5;
          continue;
        case 1:
          int index = context.getAttribute("" ,"push-id");
          if (index>= 0) {
            setPushId(context.eatAttribute(index));
            state = 4;
            continue;
          }
          return ;
        case 6:
          revertToParentFromText(string);
          return ;
        }
        // Text in any state not listed is ignored.
        return ;
      }
    } catch (RuntimeException e) {
      // A runtime failure during text handling is reported together with the text that caused it.
      handleUnexpectedTextException(string, e);
    }
  }

}
