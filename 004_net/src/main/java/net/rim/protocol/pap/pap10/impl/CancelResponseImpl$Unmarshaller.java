/*
 * Builds a CancelResponseImpl from SAX events using a state machine kept in the inherited state
 * field. The opening cancel-response tag pushes its attributes onto the shared
 * UnmarshallingContext. The push-id value is then taken either from those pushed attributes or
 * from separate attribute events, and is stored through setPushId. Each cancel-result child is
 * parsed by a spawned CancelResultImpl handler and appended to cancelResultList. Unlike state 4
 * elsewhere, state 4 here accepts only a cancel-result element, so at least one must appear before
 * the closing tag, which pops the attributes and hands later events to the parent.
 */
package net.rim.protocol.pap.pap10.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CancelResponseImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl {

  /**
   * The response being filled in, which owner() also returns.
   */
  private final CancelResponseImpl responseImpl;

  public CancelResponseImpl$Unmarshaller(CancelResponseImpl impl, UnmarshallingContext context) {
    super(context, "-------");
    responseImpl = impl;
  }

  /**
   * Starts at a given state instead of 0; the chained constructor runs first, so the fields are
   * set before state is overwritten.
   */
  protected CancelResponseImpl$Unmarshaller(CancelResponseImpl impl,
                                            UnmarshallingContext context,
                                            int state) {
    this(impl, context);
    this.state = state;
  }

  public Object owner() {
    return responseImpl;
  }

  public void enterElement(String string, String string1, String string2, Attributes attributes) throws SAXException {
    // a state that advances without consuming the event dispatches it again
    while (true) {
      switch (state) {
      case 0:
        // Only the unqualified cancel-response tag starts parsing; its attributes are pushed for
        // the push-id lookup in state 1.
        if (("cancel-response" == string1)&&("" == string)) {
          context.pushAttributes(attributes, false);
          state = 1;
          return ;
        }
        break;
      case 1:
        // A push-id found among the pushed attributes is eaten and stored, then state 4
        // re-dispatches the same element.
        int index = context.getAttribute("" ,"push-id");
        if (index>= 0) {
          setPushId(context.eatAttribute(index));
          state = 4;
          continue;
        }
        break;
      case 4:
        if (("cancel-result" == string1)&&("" == string)) {
          // The class is resolved by name on first use and cached; 5 is the state this handler
          // resumes in after the child, where further cancel-result elements are accepted.
          responseImpl.cancelResultList.add((CancelResultImpl) spawnChildFromEnterElement(CancelResponseImpl.cancelResultImplClass == null
              ? (CancelResponseImpl.cancelResultImplClass = CancelResponseImpl.classForName("net.rim.protocol.pap.pap10.impl.CancelResultImpl"))
              : CancelResponseImpl.cancelResultImplClass, 5, string, string1, string2, attributes));
          return ;
        }
        // Any other element in state 4 goes to the superclass, because no cancel-result has been
        // read yet.
        break;
      case 5:
        if (("cancel-result" == string1)&&("" == string)) {
          responseImpl.cancelResultList.add((CancelResultImpl) spawnChildFromEnterElement(CancelResponseImpl.cancelResultImplClass == null
              ? (CancelResponseImpl.cancelResultImplClass = CancelResponseImpl.classForName("net.rim.protocol.pap.pap10.impl.CancelResultImpl"))
              : CancelResponseImpl.cancelResultImplClass, 5, string, string1, string2, attributes));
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
   * Tab, CR and LF in the value become spaces; a failure is routed to
   * handleParseConversionException.
   */
  private void setPushId(String value) throws SAXException {
    try {
      responseImpl.pushId = WhiteSpaceProcessor.replace(value);
    } catch (Exception e) {
      handleParseConversionException(e);
    }
  }

  public void leaveElement(String string, String string1, String string2) throws SAXException {
    while (true) {
      switch (state) {
      case 1:
        // If the element closes straight after opening, push-id is still eaten; state 4 then has
        // no case here, so the closing tag reaches the superclass.
        int index = context.getAttribute("" ,"push-id");
        if (index>= 0) {
          setPushId(context.eatAttribute(index));
          state = 4;
          continue;
        }
        break;
      case 5:
        // The closing tag is accepted only after at least one cancel-result, and it pops the
        // attributes pushed in state 0.
        if (("cancel-response" == string1)&&("" == string)) {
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
    // This method has no loop because none of its states re-dispatch the event.
    switch (state) {
    case 1:
      // A push-id attribute event leads to state 2, where its text value is expected.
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
  }

  public void leaveAttribute(String string, String string1, String string2) throws SAXException {
    while (true) {
      switch (state) {
      case 3:
        // The end of the push-id attribute moves on to state 4 and the cancel-result list.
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
          // State 2 text is the push-id value; state 3 waits for the attribute to end.
          setPushId(string);
          state = 3;
          return ;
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
        // Text in any other state is dropped.
        return ;
      }
    } catch (RuntimeException e) {
      // A runtime failure is reported together with the text being handled.
      handleUnexpectedTextException(string, e);
    }
  }

}
