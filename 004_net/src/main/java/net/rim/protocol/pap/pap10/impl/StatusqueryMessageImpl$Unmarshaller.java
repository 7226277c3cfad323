/*
 * Rebuilds a StatusqueryMessageImpl from SAX events with a state machine. State 0 waits for the
 * statusquery-message start tag. State 1 reads its push-id attribute, and states 2 and 3 handle
 * that attribute's text when it arrives as attribute events. States 4 and 5 collect address
 * children, and state 6 means the element has closed, so every later event goes back to the parent
 * handler.
 */
package net.rim.protocol.pap.pap10.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StatusqueryMessageImpl$Unmarshaller
  extends AbstractUnmarshallingEventHandlerImpl
{
  /**
   * The object being filled; owner() returns it.
   */
  private final StatusqueryMessageImpl message;
  
  public StatusqueryMessageImpl$Unmarshaller(StatusqueryMessageImpl impl, UnmarshallingContext context)
  {
    super(context, "-------");
    this.message = impl;
  }
  
  /**
   * Lets a handler resume at a given state instead of state 0.
   */
  protected StatusqueryMessageImpl$Unmarshaller(StatusqueryMessageImpl impl, UnmarshallingContext context, int state)
  {
    this(impl, context);
    this.state = state;
  }
  
  public Object owner()
  {
    return this.message;
  }
  
  public void enterElement(String uri, String local, String qname, Attributes attributes)
    throws SAXException
  {
    switch (this.state)
    {
    case 1: 
      // When push-id is in the pushed attribute set, its value is taken and stored, and the
      // machine moves to state 4 so the same event is tested as an address child.
      int index = this.context.getAttribute("", "push-id");
      if (index < 0)
      {
        // Without push-id, the event goes to the superclass handler.
        break;
      }
      String value = this.context.eatAttribute(index);
      readPushId(value);
      this.state = 4;
      // falls through to the next state
    case 4: 
      if (("address" == local) && ("" == uri))
      {
        // The child AddressImpl handler resumes this one in state 5, where later address siblings
        // are matched.
        this.message.addresses.add((AddressImpl)spawnChildFromEnterElement(AddressImpl.class, 5, uri, local, qname, attributes));
        return;
      }
      // A non-address element also moves on to state 5; if it fails there too, it reaches the
      // superclass.
      this.state = 5;
      // falls through to the next state
    case 5: 
      if (("address" == local) && ("" == uri))
      {
        this.message.addresses.add((AddressImpl)spawnChildFromEnterElement(AddressImpl.class, 5, uri, local, qname, attributes));
        return;
      }
      break;
    case 0: 
      if (("statusquery-message" == local) && ("" == uri))
      {
        // Keeps the attributes available so state 1 can look up push-id; they are popped when the
        // end tag is seen.
        this.context.pushAttributes(attributes, false);
        this.state = 1;
        return;
      }
      break;
    case 6: 
      revertToParentFromEnterElement(uri, local, qname, attributes);
      return;
    }
    super.enterElement(uri, local, qname, attributes);
  }
  
  private void readPushId(String value)
    throws SAXException
  {
    try
    {
      this.message.pushId = WhiteSpaceProcessor.replace(value);
    }
    catch (Exception e)
    {
      // Conversion failures are passed to handleParseConversionException instead of being thrown
      // from here.
      handleParseConversionException(e);
    }
  }
  
  public void leaveElement(String uri, String local, String qname)
    throws SAXException
  {
    switch (this.state)
    {
    case 1: 
      int index = this.context.getAttribute("", "push-id");
      if (index < 0)
      {
        break;
      }
      String value = this.context.eatAttribute(index);
      readPushId(value);
      this.state = 4;
      // falls through to the next state
    case 4: 
      // The end tag is accepted with or without address children, because state 4 falls through to
      // 5.
      this.state = 5;
      // falls through to the next state
    case 5: 
      if (("statusquery-message" == local) && ("" == uri))
      {
        this.context.popAttributes();
        this.state = 6;
        return;
      }
      break;
    case 6: 
      revertToParentFromLeaveElement(uri, local, qname);
      return;
    }
    super.leaveElement(uri, local, qname);
  }
  
  public void enterAttribute(String uri, String local, String qname)
    throws SAXException
  {
    switch (this.state)
    {
    case 1: 
      if (("push-id" == local) && ("" == uri))
      {
        // Attribute-event path: entering push-id goes to state 2, its text stores the value and
        // goes to state 3, and leaving it goes to state 4.
        this.state = 2;
        return;
      }
      break;
    case 4: 
      // Any other attribute in state 4 ends the push-id phase.
      this.state = 5;
      break;
    case 6: 
      revertToParentFromEnterAttribute(uri, local, qname);
      return;
    }
    super.enterAttribute(uri, local, qname);
  }
  
  public void leaveAttribute(String uri, String local, String qname)
    throws SAXException
  {
    switch (this.state)
    {
    case 1: 
      int index = this.context.getAttribute("", "push-id");
      if (index < 0)
      {
        break;
      }
      String value = this.context.eatAttribute(index);
      readPushId(value);
      this.state = 4;
      // falls through to the next state
    case 4: 
      this.state = 5;
      break;
    case 3: 
      if (("push-id" == local) && ("" == uri))
      {
        this.state = 4;
        return;
      }
      break;
    case 6: 
      revertToParentFromLeaveAttribute(uri, local, qname);
      return;
    }
    super.leaveAttribute(uri, local, qname);
  }
  
  public void handleText(String text)
    throws SAXException
  {
    try
    {
      // The loop lets states 1 and 4 advance and re-examine the same text. For example, state 1
      // with push-id present stores it, goes to 4, then 5, then hits the default and returns, so
      // the text is ignored.
      while (true)
      {
        switch (this.state)
        {
        case 1: 
          int index = this.context.getAttribute("", "push-id");
          if (index >= 0)
          {
            String value = this.context.eatAttribute(index);
            readPushId(value);
            this.state = 4;
            continue;
          }
          return;
        case 2: 
          readPushId(text);
          this.state = 3;
          return;
        case 4: 
          this.state = 5;
          continue;
        case 6: 
          revertToParentFromText(text);
          return;
        default: 
          return;
        }
      }
    }
    catch (RuntimeException e)
    {
      // Runtime errors raised while handling text are reported through
      // handleUnexpectedTextException with the offending text.
      handleUnexpectedTextException(text, e);
    }
  }
}
