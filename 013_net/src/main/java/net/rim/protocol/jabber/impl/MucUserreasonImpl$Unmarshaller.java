/*
 * Reads the text of a muc#user reason element into the value field of a MucUserreasonImpl, with
 * the step held in the inherited state field. State 0 accepts the opening reason tag, state 1
 * stores the text, state 2 accepts the closing tag and pops the attributes, and state 3 passes any
 * later event back to the parent handler. Attributes have no handling of their own here.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MucUserreasonImpl$Unmarshaller
  extends AbstractUnmarshallingEventHandlerImpl
{
  
  /**
   * Starts the handler in a chosen state after the two-argument constructor has set reason.
   */
  protected MucUserreasonImpl$Unmarshaller(MucUserreasonImpl reason, UnmarshallingContext context, int state) {
    this(reason, context);
    this.state = state;
  }
  
  public Object owner() {
    return reason;
  }
  
  public MucUserreasonImpl$Unmarshaller(MucUserreasonImpl reason, UnmarshallingContext context) {
    super(context, "----");
    this.reason = reason;
  }
  
  public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
    throws SAXException
  {
    switch (state) {
    
    case 3: 
      revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
      return;
    case 0: 
      if (("reason" == ___local) && ("http://jabber.org/protocol/muc#user" == ___uri))
      {
        // The attributes are pushed here so that the popAttributes call on the closing tag keeps
        // the context's attribute stack balanced.
        context.pushAttributes(__atts, true);
        
        state = 1;return; }
      break;
    }
    super.enterElement(___uri, ___local, ___qname, __atts);
  }
  
  public void leaveElement(String ___uri, String ___local, String ___qname)
    throws SAXException
  {
    switch (state) {
    
    case 3: 
      revertToParentFromLeaveElement(___uri, ___local, ___qname);
      return;
    case 2: 
      // Only reachable after text was stored. An empty reason element leaves the state at 1, so
      // its end tag falls through to super.leaveElement.
      if (("reason" == ___local) && ("http://jabber.org/protocol/muc#user" == ___uri))
      {
        context.popAttributes();
        
        state = 3;return; }
      break;
    }
    super.leaveElement(___uri, ___local, ___qname);
  }
  
  public void enterAttribute(String ___uri, String ___local, String ___qname)
    throws SAXException
  {
    // Attribute events are redirected only after the element is finished. In every other state
    // they go to the base class.
    switch (state) {
    
    case 3: 
      revertToParentFromEnterAttribute(___uri, ___local, ___qname);
      return;
    }
    super.enterAttribute(___uri, ___local, ___qname);
  }
  
  public void leaveAttribute(String ___uri, String ___local, String ___qname)
    throws SAXException
  {
    switch (state) {
    
    case 3: 
      revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
      return;
    }
    super.leaveAttribute(___uri, ___local, ___qname);
  }
  
  public void handleText(String value)
    throws SAXException
  {
    try {
      switch (state) {
      
      case 3: 
        revertToParentFromText(value);
        return;
      case 1: 
        // The whole text is stored unchanged, so "too many messages" becomes the reason as is.
        // Moving to state 2 lets the closing tag match.
        setReason(value);
        
        state = 2;return; }
    } catch (RuntimeException e) {
      // text in any other state is ignored; conversion failures are reported to the context
      handleUnexpectedTextException(value, e);
    }
  }
  
  /**
   * Any exception from the assignment is reported through handleGenericException instead of
   * propagating directly.
   */
  private void setReason(String ___value) throws SAXException {
    try {
      reason.value = ___value;
    } catch (Exception e) {
      handleGenericException(e);
    }
  }
  
  /**
   * The object being filled. It is set once in the constructor and returned by owner.
   */
  private final MucUserreasonImpl reason;
}
