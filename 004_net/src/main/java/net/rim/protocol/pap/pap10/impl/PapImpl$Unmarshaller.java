/*
 * Turns SAX events for a pap element into a PapImpl by stepping through numbered states. State 0
 * waits for the pap start tag. State 1 takes an optional product-name attribute, either from the
 * pushed attribute list or through attribute events via states 2 and 3. State 4 expects one
 * message element, which is handed to a child handler picked by element name and stored in
 * papImpl.message. State 5 waits for the closing pap tag, and in state 6 all five event methods
 * hand the event back to the parent handler. Events that no case claims go to the superclass.
 */
package net.rim.protocol.pap.pap10.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PapImpl$Unmarshaller
  extends AbstractUnmarshallingEventHandlerImpl
{
  /**
   * The object being filled in: its productName and message fields are written directly by this
   * handler.
   */
  private final PapImpl papImpl;
  
  public PapImpl$Unmarshaller(PapImpl target, UnmarshallingContext context)
  {
    super(context, "-------");
    papImpl = target;
  }
  
  /**
   * Starts the handler at a given state instead of 0; for example, passing 5 makes it wait only
   * for the closing pap tag.
   */
  protected PapImpl$Unmarshaller(PapImpl target, UnmarshallingContext context, int state)
  {
    this(target, context);
    super.state = state;
  }
  
  public Object owner()
  {
    return papImpl;
  }
  
  // The optional product-name attribute state falls through to state 4 once handled.
  public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
    throws SAXException
  {
    // Any state not listed, and any element not matched in state 0 or 4, ends up in
    // super.enterElement below.
    switch (state)
    {
    default: 
      break;
    case 0: 
      // The names are compared with ==, so a match needs the parser to pass the same String
      // instances as these literals; the empty URI means no namespace.
      if (("pap" == ___local) && ("" == ___uri))
      {
        // The attributes are pushed so that state 1 can look up product-name; the matching
        // popAttributes happens in leaveElement at state 5.
        context.pushAttributes(__atts, false);
        state = 1;
        return;
      }
      break;
    case 1: 
      // A negative index means the attribute is absent. Either way the case falls through into
      // state 4, so this same start tag is then tested as a message element.
      int idx = context.getAttribute("", "product-name");
      if (idx >= 0)
      {
        setProductName(context.eatAttribute(idx));
        state = 4;
      }
      else
      {
        state = 4;
      }
    case 4: 
      if (("push-message" == ___local) && ("" == ___uri))
      {
        // Each message branch passes 5 to the child spawn and stores the returned object as the
        // single message of the pap element.
        papImpl.message = ((PushMessageImpl)spawnChildFromEnterElement(
          PushMessageImpl.class, 5, ___uri, ___local, ___qname, __atts));
        return;
      }
      if (("push-response" == ___local) && ("" == ___uri))
      {
        papImpl.message = ((PushResponseImpl)spawnChildFromEnterElement(
          PushResponseImpl.class, 5, ___uri, ___local, ___qname, __atts));
        return;
      }
      if (("cancel-message" == ___local) && ("" == ___uri))
      {
        papImpl.message = ((CancelMessageImpl)spawnChildFromEnterElement(
          CancelMessageImpl.class, 5, ___uri, ___local, ___qname, __atts));
        return;
      }
      if (("cancel-response" == ___local) && ("" == ___uri))
      {
        papImpl.message = ((CancelResponseImpl)spawnChildFromEnterElement(
          CancelResponseImpl.class, 5, ___uri, ___local, ___qname, __atts));
        return;
      }
      if (("resultnotification-message" == ___local) && ("" == ___uri))
      {
        papImpl.message = ((ResultnotificationMessageImpl)spawnChildFromEnterElement(
          ResultnotificationMessageImpl.class, 5, ___uri, ___local, ___qname, __atts));
        return;
      }
      if (("resultnotification-response" == ___local) && ("" == ___uri))
      {
        papImpl.message = ((ResultnotificationResponseImpl)spawnChildFromEnterElement(
          ResultnotificationResponseImpl.class, 5, ___uri, ___local, ___qname, __atts));
        return;
      }
      if (("statusquery-message" == ___local) && ("" == ___uri))
      {
        papImpl.message = ((StatusqueryMessageImpl)spawnChildFromEnterElement(
          StatusqueryMessageImpl.class, 5, ___uri, ___local, ___qname, __atts));
        return;
      }
      if (("statusquery-response" == ___local) && ("" == ___uri))
      {
        papImpl.message = ((StatusqueryResponseImpl)spawnChildFromEnterElement(
          StatusqueryResponseImpl.class, 5, ___uri, ___local, ___qname, __atts));
        return;
      }
      if (("ccq-message" == ___local) && ("" == ___uri))
      {
        papImpl.message = ((CcqMessageImpl)spawnChildFromEnterElement(
          CcqMessageImpl.class, 5, ___uri, ___local, ___qname, __atts));
        return;
      }
      if (("ccq-response" == ___local) && ("" == ___uri))
      {
        papImpl.message = ((CcqResponseImpl)spawnChildFromEnterElement(
          CcqResponseImpl.class, 5, ___uri, ___local, ___qname, __atts));
        return;
      }
      if (("badmessage-response" == ___local) && ("" == ___uri))
      {
        papImpl.message = ((BadmessageResponseImpl)spawnChildFromEnterElement(
          BadmessageResponseImpl.class, 5, ___uri, ___local, ___qname, __atts));
        return;
      }
    // An unmatched element in state 4 falls through to here and is handed to the superclass.
    case 5: 
      break;
    case 6: 
      revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
      return;
    }
    super.enterElement(___uri, ___local, ___qname, __atts);
  }
  
  private void setProductName(String value)
    throws SAXException
  {
    try
    {
      // Whitespace in the attribute value is normalized before it is stored, and any exception
      // goes to handleParseConversionException.
      papImpl.productName = WhiteSpaceProcessor.replace(value);
    }
    catch (Exception e)
    {
      handleParseConversionException(e);
    }
  }
  
  public void leaveElement(String ___uri, String ___local, String ___qname)
    throws SAXException
  {
    switch (state)
    {
    case 2: 
    case 3: 
    default: 
      break;
    // This covers an empty element such as pap with product-name="x": the name is stored, the
    // state becomes 4, and the end tag then goes to the superclass.
    case 1: 
      int idx = context.getAttribute("", "product-name");
      if (idx >= 0)
      {
        setProductName(context.eatAttribute(idx));
        state = 4;
      }
      else
      {
        state = 4;
      }
    case 4: 
      break;
    case 5: 
      if (("pap" == ___local) && ("" == ___uri))
      {
        // Balances the push made in state 0, and state 6 then routes all later events to the
        // parent.
        context.popAttributes();
        state = 6;
        return;
      }
      break;
    case 6: 
      revertToParentFromLeaveElement(___uri, ___local, ___qname);
      return;
    }
    super.leaveElement(___uri, ___local, ___qname);
  }
  
  public void enterAttribute(String ___uri, String ___local, String ___qname)
    throws SAXException
  {
    switch (state)
    {
    default: 
      break;
    case 1: 
      // A product-name attribute event moves to state 2 so the next text becomes its value; any
      // other attribute skips to state 4 and goes to the superclass.
      if (("product-name" == ___local) && ("" == ___uri))
      {
        state = 2;
        return;
      }
      state = 4;
      break;
    case 5: 
      break;
    case 6: 
      revertToParentFromEnterAttribute(___uri, ___local, ___qname);
      return;
    }
    super.enterAttribute(___uri, ___local, ___qname);
  }
  
  public void leaveAttribute(String ___uri, String ___local, String ___qname)
    throws SAXException
  {
    switch (state)
    {
    case 2: 
    default: 
      break;
    case 1: 
      int idx = context.getAttribute("", "product-name");
      if (idx >= 0)
      {
        setProductName(context.eatAttribute(idx));
        state = 4;
      }
      else
      {
        state = 4;
      }
    case 4: 
      break;
    case 3: 
      // State 3 follows the attribute's text, and its closing event returns the handler to state
      // 4.
      if (("product-name" == ___local) && ("" == ___uri))
      {
        state = 4;
        return;
      }
      break;
    case 6: 
      revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
      return;
    }
    super.leaveAttribute(___uri, ___local, ___qname);
  }
  
  public void handleText(String value)
    throws SAXException
  {
    try
    {
      // Text in any state other than 1, 2 or 6 is dropped without error.
      switch (state)
      {
      case 1: 
        // In state 1 the text itself is discarded once product-name has been resolved.
        int idx = context.getAttribute("", "product-name");
        if (idx >= 0)
        {
          setProductName(context.eatAttribute(idx));
          state = 4;
        }
        else
        {
          state = 4;
        }
        return;
      case 2: 
        // In state 2 the text is the product-name value; state 3 then waits for the attribute to
        // close.
        setProductName(value);
        state = 3;
        return;
      case 6: 
        revertToParentFromText(value);
        return;
      }
      return;
    }
    catch (RuntimeException e)
    {
      // Runtime failures while handling text are passed, along with the text, to
      // handleUnexpectedTextException.
      handleUnexpectedTextException(value, e);
    }
  }
}
