/*
 * Unmarshals a continue element in the muc#user namespace into a MucUsercontinueImpl, storing its
 * text as the value. The inherited state counter goes from 0 (await start tag) to 1 (await text),
 * then 2 (await end tag) and 3 (done). The start tag pushes its attributes onto the context and
 * the matching end tag pops them, so both must be seen for that stack to stay balanced. In state
 * 3, every event is returned to the parent handler.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MucUsercontinueImpl$Unmarshaller
  extends AbstractUnmarshallingEventHandlerImpl
{
  protected MucUsercontinueImpl$Unmarshaller(MucUsercontinueImpl impl, UnmarshallingContext context, int state)
  {
    this(impl, context);
    this.state = state;
  }
  
  public MucUsercontinueImpl$Unmarshaller(MucUsercontinueImpl impl, UnmarshallingContext context)
  {
    super(context, "----");
    this.mucUsercontinue = impl;
  }
  
  public void enterElement(String uri, String localName, String qname, Attributes attributes)
    throws SAXException
  {
    switch (this.state)
    {
    case 0: 
      // Names are compared by reference; any other element in state 0, and any element in states 1
      // and 2, goes to the superclass.
      if (("continue" == localName) && ("http://jabber.org/protocol/muc#user" == uri))
      {
        this.context.pushAttributes(attributes, true);
        this.state = 1;
        return;
      }
      break;
    case 3: 
      revertToParentFromEnterElement(uri, localName, qname, attributes);
      return;
    }
    super.enterElement(uri, localName, qname, attributes);
  }
  
  public void leaveElement(String uri, String localName, String qname)
    throws SAXException
  {
    switch (this.state)
    {
    case 3: 
      revertToParentFromLeaveElement(uri, localName, qname); return;
    case 2: 
      // Only the matching end tag in state 2 pops the attributes; an end tag reached in state 1,
      // as for an element with no text, is passed to the superclass instead.
      if (("continue" != localName) || ("http://jabber.org/protocol/muc#user" != uri)) {
        break;
      }
      this.context.popAttributes();
      this.state = 3;
      return;
    }
    super.leaveElement(uri, localName, qname);
  }
  
  public void enterAttribute(String uri, String localName, String qname)
    throws SAXException
  {
    switch (this.state)
    {
    case 3: 
      revertToParentFromEnterAttribute(uri, localName, qname); return;
    }
    super.enterAttribute(uri, localName, qname);
  }
  
  public void leaveAttribute(String uri, String localName, String qname)
    throws SAXException
  {
    switch (this.state)
    {
    case 3: 
      revertToParentFromLeaveAttribute(uri, localName, qname); return;
    }
    super.leaveAttribute(uri, localName, qname);
  }
  
  public void handleText(String text)
    throws SAXException
  {
    try
    {
      // Text in states 0 and 2 is ignored; in state 1 only the first text callback is stored,
      // since the state then moves to 2.
      switch (this.state)
      {
      case 1: 
        setContinueText(text);
        this.state = 2;
        break;
      case 3: 
        revertToParentFromText(text); break;
      }
    }
    catch (RuntimeException e)
    {
      handleUnexpectedTextException(text, e);
    }
  }
  
  private void setContinueText(String value)
    throws SAXException
  {
    try
    {
      this.mucUsercontinue.value = value;
    }
    catch (Exception e)
    {
      handleGenericException(e);
    }
  }
  
  public Object owner()
  {
    return this.mucUsercontinue;
  }
  
  private final MucUsercontinueImpl mucUsercontinue;
}
