/*
 * Builds a CcqMessageImpl from SAX-style events for a ccq-message element, using a state machine
 * held in the inherited state field. The start tag pushes its attributes. query-id and app-id are
 * both optional; each is either eaten from the pushed set or read through attribute events, then
 * stored whitespace-normalised. One address element is parsed by a spawned AddressImpl handler
 * that returns control in state 8. The end tag is accepted only after that address; it pops the
 * attributes and switches to state 9, where all further events go to the delegate.
 */
package net.rim.protocol.pap.pap10.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CcqMessageImpl$Unmarshaller
  extends AbstractUnmarshallingEventHandlerImpl
{
  
  public CcqMessageImpl$Unmarshaller(CcqMessageImpl ccqMessage, UnmarshallingContext context) {
    super(context, "----------");
    this.ccqMessage = ccqMessage;
  }
  
  protected CcqMessageImpl$Unmarshaller(CcqMessageImpl ccqMessage, UnmarshallingContext context, int state) {
    this(ccqMessage, context);
    this.state = state;
  }
  
  public Object owner() {
    return ccqMessage;
  }
  
  public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
    throws SAXException
  {
    switch (state) {
    case 9:
      delegateEnterElement(___uri, ___local, ___qname, __atts);
      return;
    case 0:
      if (("ccq-message" == ___local)&&("" == ___uri)) {
        context.pushAttributes(__atts, false);
        state = 1;
        return;
      }
      break;
    case 1:
      {
        // Both attributes are optional, so states 1 and 4 advance whether or not the attribute was
        // found.
        int idx = context.getAttribute("", "query-id");
        if (idx >= 0) {
          setQueryId(context.eatAttribute(idx));
          state = 4;
        } else {
          state = 4;
        }
      }
    case 4:
      {
        int idx = context.getAttribute("", "app-id");
        if (idx >= 0) {
          setAppId(context.eatAttribute(idx));
          state = 7;
        } else {
          state = 7;
        }
      }
    case 7:
      if (("address" == ___local)&&("" == ___uri)) {
        // Assigns rather than appends, so the field holds a single address. The class is loaded
        // once and cached statically on CcqMessageImpl, and the child resumes this handler in
        // state 8.
        ccqMessage.address = ((net.rim.protocol.pap.pap10.impl.AddressImpl) spawnChildFromEnterElement(CcqMessageImpl.addressImplClass == null ? (CcqMessageImpl.addressImplClass = CcqMessageImpl.loadClass("net.rim.protocol.pap.pap10.impl.AddressImpl")) : CcqMessageImpl.addressImplClass, 8, ___uri, ___local, ___qname, __atts));
        return;
      }
    }
    super.enterElement(___uri, ___local, ___qname, __atts);
  }
  
  private void setAppId(String value)
    throws SAXException
  {
    try {
      // Tabs, carriage returns and line feeds become spaces; any exception goes to handleSetError.
      ccqMessage.appId = WhiteSpaceProcessor.replace(value);
    } catch (Exception e) {
      handleSetError(e);
    }
  }
  
  private void setQueryId(String value)
    throws SAXException
  {
    try {
      ccqMessage.queryId = WhiteSpaceProcessor.replace(value);
    } catch (Exception e) {
      handleSetError(e);
    }
  }
  
  public void leaveElement(String ___uri, String ___local, String ___qname)
    throws SAXException
  {
    switch (state) {
    case 9:
      delegateLeaveElement(___uri, ___local, ___qname);
      return;
    case 8:
      // Only state 8, reached after the address child, accepts the end tag. In state 7, with no
      // address yet, the event goes to the base handler.
      if (("ccq-message" == ___local)&&("" == ___uri)) {
        context.popAttributes();
        state = 9;
        return;
      }
      break;
    case 1:
      {
        // Drains any attributes not yet eaten before the end tag is handed to the base handler.
        int idx = context.getAttribute("", "query-id");
        if (idx >= 0) {
          setQueryId(context.eatAttribute(idx));
          state = 4;
        } else {
          state = 4;
        }
      }
    case 4:
      {
        int idx = context.getAttribute("", "app-id");
        if (idx >= 0) {
          setAppId(context.eatAttribute(idx));
          state = 7;
        } else {
          state = 7;
        }
      }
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
      // A different attribute name skips query-id and is tested against app-id; if that also
      // fails, the state becomes 7 and the base handler gets the event.
      if (("query-id" == ___local)&&("" == ___uri)) {
        state = 2;
        return;
      } else {
        state = 4;
      }
    case 4:
      if (("app-id" == ___local)&&("" == ___uri)) {
        state = 5;
        return;
      } else {
        state = 7;
      }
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
    // Closing the attribute whose text was read moves to the next slot: query-id to 4, app-id to
    // 7.
    case 3:
      if (("query-id" == ___local)&&("" == ___uri)) {
        state = 4;
        return;
      }
      break;
    case 6:
      if (("app-id" == ___local)&&("" == ___uri)) {
        state = 7;
        return;
      }
      break;
    case 1:
      {
        int idx = context.getAttribute("", "query-id");
        if (idx >= 0) {
          setQueryId(context.eatAttribute(idx));
          state = 4;
        } else {
          state = 4;
        }
      }
    case 4:
      {
        int idx = context.getAttribute("", "app-id");
        if (idx >= 0) {
          setAppId(context.eatAttribute(idx));
          state = 7;
        } else {
          state = 7;
        }
      }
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
      // States 2 and 5 are set by enterAttribute, so the text here is that attribute's value.
      case 2:
        setQueryId(value);
        state = 3;
        return;
      case 5:
        setAppId(value);
        state = 6;
        return;
      case 1:
        {
          int idx = context.getAttribute("", "query-id");
          if (idx >= 0) {
            setQueryId(context.eatAttribute(idx));
            state = 4;
          } else {
            state = 4;
          }
        }
      case 4:
        {
          int idx = context.getAttribute("", "app-id");
          if (idx >= 0) {
            setAppId(context.eatAttribute(idx));
            state = 7;
          } else {
            state = 7;
          }
        }
      }
     } catch (RuntimeException e) {
      // Runtime failures while setting a value go to handleTextFailure together with the offending
      // text.
      handleTextFailure(value, e);
    }
  }
  
  private final CcqMessageImpl ccqMessage;
}
