/*
 * Turns SAX-style events for a cancel-result element into a CancelResultImpl, using the integer
 * state field inherited from the runtime base class. The start tag pushes the element's attributes
 * onto the context. The required code and optional desc values are then either eaten from that
 * pushed set or read through explicit attribute events (states 2–3 and 5–6), and each is
 * whitespace-normalised into the owner's fields. Each nested address element goes to a spawned
 * AddressImpl child handler, and the result is appended to the owner's addresses list. After the
 * matching end tag pops the attributes, state 9 forwards every later event to the delegate.
 */
package net.rim.protocol.pap.pap10.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CancelResultImpl$Unmarshaller
  extends AbstractUnmarshallingEventHandlerImpl
{
  
  /**
   * Starts in state 0, waiting for the cancel-result start tag; every parsed value is written into
   * the given owner.
   */
  public CancelResultImpl$Unmarshaller(CancelResultImpl cancelResult, UnmarshallingContext context) {
    super(context, "----------");
    this.cancelResult = cancelResult;
  }
  
  protected CancelResultImpl$Unmarshaller(CancelResultImpl cancelResult, UnmarshallingContext context, int state) {
    this(cancelResult, context);
    this.state = state;
  }
  
  public Object owner() {
    return cancelResult;
  }
  
  public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
    throws SAXException
  {
    switch (state) {
    case 9:
      delegateEnterElement(___uri, ___local, ___qname, __atts);
      return;
    case 0:
      // Names are compared with ==, so a match needs the very same string instances as these
      // literals. Pushing the attributes lets later states pull code and desc out by index.
      if (("cancel-result" == ___local)&&("" == ___uri)) {
        context.pushAttributes(__atts, false);
        state = 1;
        return;
      }
      break;
    case 1:
      {
        // code is required: if it is absent, the break skips desc and the address list and passes
        // the element to the base handler.
        int idx = context.getAttribute("", "code");
        if (idx >= 0) {
          setCode(context.eatAttribute(idx));
          state = 4;
        } else {
          break;
        }
      }
    // Reached by fall-through once code is set; desc is optional, so a missing one still moves on
    // to state 7.
    case 4:
      {
        int idx = context.getAttribute("", "desc");
        if (idx >= 0) {
          setDesc(context.eatAttribute(idx));
          state = 7;
        } else {
          state = 7;
        }
      }
    case 7:
      if (("address" == ___local)&&("" == ___uri)) {
        // The class is loaded once and cached in a static field on CancelResultImpl; the child
        // hands control back in state 8, where later sibling addresses are matched.
        cancelResult.addresses.add(((net.rim.protocol.pap.pap10.impl.AddressImpl) spawnChildFromEnterElement(CancelResultImpl.addressImplClass == null ? (CancelResultImpl.addressImplClass = CancelResultImpl.loadClass("net.rim.protocol.pap.pap10.impl.AddressImpl")) : CancelResultImpl.addressImplClass, 8, ___uri, ___local, ___qname, __atts)));
        return;
      } else {
        state = 8;
      }
    case 8:
      if (("address" == ___local)&&("" == ___uri)) {
        cancelResult.addresses.add(((net.rim.protocol.pap.pap10.impl.AddressImpl) spawnChildFromEnterElement(CancelResultImpl.addressImplClass == null ? (CancelResultImpl.addressImplClass = CancelResultImpl.loadClass("net.rim.protocol.pap.pap10.impl.AddressImpl")) : CancelResultImpl.addressImplClass, 8, ___uri, ___local, ___qname, __atts)));
        return;
      }
    }
    super.enterElement(___uri, ___local, ___qname, __atts);
  }
  
  private void setCode(String value)
    throws SAXException
  {
    try {
      // replace maps each tab, carriage return and line feed to a space without trimming, so
      // "a\tb" becomes "a b"; any failure goes to handleSetError.
      cancelResult.code = WhiteSpaceProcessor.replace(value);
    } catch (Exception e) {
      handleSetError(e);
    }
  }
  
  private void setDesc(String value)
    throws SAXException
  {
    try {
      cancelResult.desc = WhiteSpaceProcessor.replace(value);
    } catch (Exception e) {
      handleSetError(e);
    }
  }
  
  public void leaveElement(String ___uri, String ___local, String ___qname)
    throws SAXException
  {
    // Runs the same attribute-draining steps as enterElement, so an end tag met before code or
    // desc were taken still consumes them; with zero addresses, state 7 falls into 8 and the end
    // is accepted.
    switch (state) {
    case 9:
      delegateLeaveElement(___uri, ___local, ___qname);
      return;
    case 1:
      {
        int idx = context.getAttribute("", "code");
        if (idx >= 0) {
          setCode(context.eatAttribute(idx));
          state = 4;
        } else {
          break;
        }
      }
    case 4:
      {
        int idx = context.getAttribute("", "desc");
        if (idx >= 0) {
          setDesc(context.eatAttribute(idx));
          state = 7;
        } else {
          state = 7;
        }
      }
    case 7:
      state = 8;
    case 8:
      // Only the cancel-result end tag finishes the element: it pops the attributes pushed in
      // state 0 and enters state 9.
      if (("cancel-result" == ___local)&&("" == ___uri)) {
        context.popAttributes();
        state = 9;
        return;
      }
      break;
    }
    super.leaveElement(___uri, ___local, ___qname);
  }
  
  public void enterAttribute(String ___uri, String ___local, String ___qname)
    throws SAXException
  {
    switch (state) {
    case 9:
      delegateEnterAttribute(___uri, ___local, ___qname);
      return;
    case 1:
      // An explicit code attribute moves to state 2, where handleText stores its value, and state
      // 3 then waits for the attribute to close.
      if (("code" == ___local)&&("" == ___uri)) {
        state = 2;
        return;
      }
      break;
    case 4:
      if (("desc" == ___local)&&("" == ___uri)) {
        state = 5;
        return;
      } else {
        state = 7;
      }
    case 7:
      state = 8;
    }
    super.enterAttribute(___uri, ___local, ___qname);
  }
  
  public void leaveAttribute(String ___uri, String ___local, String ___qname)
    throws SAXException
  {
    switch (state) {
    case 9:
      delegateLeaveAttribute(___uri, ___local, ___qname);
      return;
    // States 3 and 6 are left only when the matching attribute closes, which moves on to the next
    // attribute slot.
    case 3:
      if (("code" == ___local)&&("" == ___uri)) {
        state = 4;
        return;
      }
      break;
    case 6:
      if (("desc" == ___local)&&("" == ___uri)) {
        state = 7;
        return;
      }
      break;
    case 1:
      {
        int idx = context.getAttribute("", "code");
        if (idx >= 0) {
          setCode(context.eatAttribute(idx));
          state = 4;
        } else {
          break;
        }
      }
    case 4:
      {
        int idx = context.getAttribute("", "desc");
        if (idx >= 0) {
          setDesc(context.eatAttribute(idx));
          state = 7;
        } else {
          state = 7;
        }
      }
    case 7:
      state = 8;
    }
    super.leaveAttribute(___uri, ___local, ___qname);
  }
  
  public void handleText(String value)
    throws SAXException
  {
    try {
      switch (state) {
      case 9:
        delegateHandleText(value);
        return;
      case 2:
        setCode(value);
        state = 3;
        return;
      case 5:
        setDesc(value);
        state = 6;
        return;
      case 1:
        {
          int idx = context.getAttribute("", "code");
          if (idx >= 0) {
            setCode(context.eatAttribute(idx));
            state = 4;
          } else {
            // Text that arrives before code is available is dropped without changing state.
            return;
          }
        }
      case 4:
        {
          int idx = context.getAttribute("", "desc");
          if (idx >= 0) {
            setDesc(context.eatAttribute(idx));
            state = 7;
          } else {
            state = 7;
          }
        }
      case 7:
        state = 8;
      }
     } catch (RuntimeException e) {
      handleTextFailure(value, e);
    }
  }
  
  private final CancelResultImpl cancelResult;
}
