/*
 * Unmarshals an element with a jid attribute and text content into a MucUseractorTypeImpl, driven
 * by SAX-style callbacks and the state counter inherited from
 * AbstractUnmarshallingEventHandlerImpl. In state 0 it waits for jid. The jid comes either from
 * the context's pending attributes or from an attribute event whose text arrives through
 * handleText (states 1 and 2). State 3 stores the element text, and state 4 passes every later
 * event back to the parent handler.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MucUseractorTypeImpl$Unmarshaller
  extends AbstractUnmarshallingEventHandlerImpl
{
  /**
   * Lets a caller resume unmarshalling at a given state instead of 0; the two-argument constructor
   * runs first, so the owner is set before the state is overwritten.
   */
  protected MucUseractorTypeImpl$Unmarshaller(MucUseractorTypeImpl impl, UnmarshallingContext context, int state)
  {
    this(impl, context);
    this.state = state;
  }
  
  public MucUseractorTypeImpl$Unmarshaller(MucUseractorTypeImpl impl, UnmarshallingContext context)
  {
    super(context, "-----");
    this.mucUseractorType = impl;
  }
  
  public void enterElement(String uri, String localName, String qname, Attributes attributes)
    throws SAXException
  {
    // The loop reruns the switch after state 0 consumes a pending jid and moves to 3; state 3 then
    // reaches default, so the element event is still passed to the superclass.
    for (;;)
    {
      switch (this.state)
      {
      case 4: 
        revertToParentFromEnterElement(uri, localName, qname, attributes); return;
      case 0: 
        // A negative index means no unconsumed jid attribute with an empty namespace is pending,
        // so the event goes to the superclass unchanged.
        int i = this.context.getAttribute("", "jid");
        if (i >= 0)
        {
          setJid(this.context.eatAttribute(i));
          this.state = 3;
        }
        else
        {
          super.enterElement(uri, localName, qname, attributes);
          return;
        }
        break;
      default: 
        super.enterElement(uri, localName, qname, attributes);
        return;
      }
    }
  }
  
  /**
   * Any exception from the assignment is routed to handleGenericException instead of propagating
   * directly.
   */
  private void setJid(String jid)
    throws SAXException
  {
    try
    {
      this.mucUseractorType.jid = jid;
    }
    catch (Exception e)
    {
      handleGenericException(e);
    }
  }
  
  public void leaveElement(String uri, String localName, String qname)
    throws SAXException
  {
    for (;;)
    {
      switch (this.state)
      {
      case 4: 
        revertToParentFromLeaveElement(uri, localName, qname); return;
      case 0: 
        int i = this.context.getAttribute("", "jid");
        if (i >= 0)
        {
          setJid(this.context.eatAttribute(i));
          this.state = 3;
        }
        else
        {
          super.leaveElement(uri, localName, qname);
          return;
        }
        break;
      default: 
        super.leaveElement(uri, localName, qname);
        return;
      }
    }
  }
  
  public void enterAttribute(String uri, String localName, String qname)
    throws SAXException
  {
    switch (this.state)
    {
    case 4: 
      revertToParentFromEnterAttribute(uri, localName, qname);
      break;
    case 0: 
      // Names are compared by reference, so this matches only when the caller passes the same
      // interned instances as these literals; any other attribute falls through to default.
      if (("jid" == localName) && ("" == uri))
      {
        this.state = 1;
        break;
      }
    default: 
      super.enterAttribute(uri, localName, qname);
      break;
    }
  }
  
  public void leaveAttribute(String uri, String localName, String qname)
    throws SAXException
  {
    for (;;)
    {
      switch (this.state)
      {
      // State 2 is reached after the jid text is stored; the matching end of the jid attribute
      // moves on to state 3, where element text is expected.
      case 2: 
        if (("jid" == localName) && ("" == uri))
        {
          this.state = 3;
          return;
        }
        super.leaveAttribute(uri, localName, qname); return;
      case 4: 
        revertToParentFromLeaveAttribute(uri, localName, qname); return;
      case 0: 
        int i = this.context.getAttribute("", "jid");
        if (i >= 0)
        {
          setJid(this.context.eatAttribute(i));
          this.state = 3;
        }
        else
        {
          super.leaveAttribute(uri, localName, qname);
          return;
        }
        break;
      default: 
        super.leaveAttribute(uri, localName, qname);
        return;
      }
    }
  }
  
  public void handleText(String text)
    throws SAXException
  {
    try
    {
      for (;;)
      {
        switch (this.state)
        {
        // With no pending jid, text in state 0 is dropped; with one, the loop continues so the
        // same text is then stored as the element value in state 3.
        case 0: 
        {
          int i = this.context.getAttribute("", "jid");
          if (i >= 0)
          {
            setJid(this.context.eatAttribute(i));
            this.state = 3;
            continue;
          }
          return;
        }
        case 1: 
          setJid(text);
          this.state = 2;
          return;
        case 3: 
          setActorText(text);
          this.state = 4;
          return;
        case 4: 
          revertToParentFromText(text); return;
        default: 
          return;
        }
      }
    }
    catch (RuntimeException e)
    {
      handleUnexpectedTextException(text, e);
    }
  }
  
  private void setActorText(String value)
    throws SAXException
  {
    try
    {
      this.mucUseractorType.value = value;
    }
    catch (Exception e)
    {
      handleGenericException(e);
    }
  }
  
  public Object owner()
  {
    return this.mucUseractorType;
  }
  
  private final MucUseractorTypeImpl mucUseractorType;
}
