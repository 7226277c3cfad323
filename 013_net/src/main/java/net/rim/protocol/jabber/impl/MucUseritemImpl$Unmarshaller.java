/*
 * Unmarshals a muc#user item element into a MucUseritemImpl using a small state machine kept in
 * the inherited state field. State 0 waits for the opening item tag and pushes its attributes onto
 * the context. State 1 passes the item's attributes and content to a
 * MucUseritemTypeImpl$Unmarshaller child that fills the same object. State 2 waits for the closing
 * item tag, and state 3 returns every later event to the parent handler.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MucUseritemImpl$Unmarshaller
  extends AbstractUnmarshallingEventHandlerImpl
{
  
  /**
   * Lets a caller start this handler in a chosen state instead of 0. It runs the two-argument
   * constructor first, so useritem is always set.
   */
  protected MucUseritemImpl$Unmarshaller(MucUseritemImpl useritem, UnmarshallingContext context, int state) {
    this(useritem, context);
    this.state = state;
  }
  
  /**
   * The product of this handler is the MucUseritemImpl passed in, which is the same object the
   * spawned type handlers fill.
   */
  public Object owner() {
    return useritem;
  }
  
  public MucUseritemImpl$Unmarshaller(MucUseritemImpl useritem, UnmarshallingContext context) {
    super(context, "----");
    this.useritem = useritem;
  }
  
  public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
    throws SAXException
  {
    // Each branch that handles the event returns. Only a start tag that state 0 does not match, or
    // one in state 2, falls through to super.enterElement.
    switch (state) {
    
    // Once the item is closed, any following element belongs to the enclosing content, so this
    // event and control go back to the parent.
    case 3: 
      revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
      return;
    case 1: 
      int attIdx;
      // While one of the four known item attributes is still unconsumed, it is consumed first and
      // the same start tag is re-sent to whichever handler the context now reports as current.
      // Attributes are therefore processed before any child element.
      if ((attIdx = context.getAttribute("", "affiliation")) >= 0) {
        context.consumeAttribute(attIdx);
        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
        return;
      }
      if ((attIdx = context.getAttribute("", "jid")) >= 0) {
        context.consumeAttribute(attIdx);
        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
        return;
      }
      if ((attIdx = context.getAttribute("", "nick")) >= 0) {
        context.consumeAttribute(attIdx);
        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
        return;
      }
      if ((attIdx = context.getAttribute("", "role")) >= 0) {
        context.consumeAttribute(attIdx);
        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
        return;
      }
      // The string literals are compared by identity, so these tests match only when the parser
      // passes the same String instances, as with interned names.
      if (("actor" == ___local) && ("http://jabber.org/protocol/muc#user" == ___uri))
      {
        // The 2 is the state this handler takes when the child type handler hands control back.
        spawnHandlerFromEnterElement(new MucUseritemTypeImpl$Unmarshaller(useritem, context), 2, ___uri, ___local, ___qname, __atts);
        return;
      }
      if (("actor" == ___local) && ("http://jabber.org/protocol/muc#user" == ___uri))
      {
        spawnHandlerFromEnterElement(new MucUseritemTypeImpl$Unmarshaller(useritem, context), 2, ___uri, ___local, ___qname, __atts);
        return;
      }
      if (("reason" == ___local) && ("http://jabber.org/protocol/muc#user" == ___uri))
      {
        spawnHandlerFromEnterElement(new MucUseritemTypeImpl$Unmarshaller(useritem, context), 2, ___uri, ___local, ___qname, __atts);
        return;
      }
      if (("continue" == ___local) && ("http://jabber.org/protocol/muc#user" == ___uri))
      {
        spawnHandlerFromEnterElement(new MucUseritemTypeImpl$Unmarshaller(useritem, context), 2, ___uri, ___local, ___qname, __atts);
        return;
      }
      // Start tags matched by none of the tests above take the same path, so state 1 never falls
      // through to super.
      spawnHandlerFromEnterElement(new MucUseritemTypeImpl$Unmarshaller(useritem, context), 2, ___uri, ___local, ___qname, __atts);
      return;
    case 0: 
      if (("item" == ___local) && ("http://jabber.org/protocol/muc#user" == ___uri))
      {
        // The item's attributes are made available through the context so that the state 1 checks
        // can find and consume them.
        context.pushAttributes(__atts, false);
        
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
    // State 2 is reached only after a type handler has returned. Only the closing item tag in the
    // muc#user namespace ends the item, which pops the attributes pushed in state 0.
    case 2: 
      if (("item" == ___local) && ("http://jabber.org/protocol/muc#user" == ___uri))
      {
        context.popAttributes();
        
        state = 3;
        return;
      }
      break;
    case 1: 
      int attIdx;
      // Pending attributes come first here as in enterElement. For an empty item with jid and
      // role, both attributes are consumed before the end tag is delivered again.
      if ((attIdx = context.getAttribute("", "affiliation")) >= 0) {
        context.consumeAttribute(attIdx);
        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
        return;
      }
      if ((attIdx = context.getAttribute("", "jid")) >= 0) {
        context.consumeAttribute(attIdx);
        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
        return;
      }
      if ((attIdx = context.getAttribute("", "nick")) >= 0) {
        context.consumeAttribute(attIdx);
        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
        return;
      }
      if ((attIdx = context.getAttribute("", "role")) >= 0) {
        context.consumeAttribute(attIdx);
        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
        return;
      }
      // When no known attribute is left, the end tag goes to a new type handler, with a return to
      // state 2.
      spawnHandlerFromLeaveElement(new MucUseritemTypeImpl$Unmarshaller(useritem, context), 2, ___uri, ___local, ___qname);
      return;
    }
    super.leaveElement(___uri, ___local, ___qname);
  }
  
  public void enterAttribute(String ___uri, String ___local, String ___qname)
    throws SAXException
  {
    switch (state) {
    
    case 3: 
      revertToParentFromEnterAttribute(___uri, ___local, ___qname);
      return;
    // In state 1 an attribute event of any name, known or not, goes to a new type handler with
    // return state 2.
    case 1: 
      if (("affiliation" == ___local) && ("" == ___uri))
      {
        spawnHandlerFromEnterAttribute(new MucUseritemTypeImpl$Unmarshaller(useritem, context), 2, ___uri, ___local, ___qname);
        return; }
      if (("jid" == ___local) && ("" == ___uri))
      {
        spawnHandlerFromEnterAttribute(new MucUseritemTypeImpl$Unmarshaller(useritem, context), 2, ___uri, ___local, ___qname);
        return; }
      if (("nick" == ___local) && ("" == ___uri))
      {
        spawnHandlerFromEnterAttribute(new MucUseritemTypeImpl$Unmarshaller(useritem, context), 2, ___uri, ___local, ___qname);
        return; }
      if (("role" == ___local) && ("" == ___uri))
      {
        spawnHandlerFromEnterAttribute(new MucUseritemTypeImpl$Unmarshaller(useritem, context), 2, ___uri, ___local, ___qname);
        return; }
      spawnHandlerFromEnterAttribute(new MucUseritemTypeImpl$Unmarshaller(useritem, context), 2, ___uri, ___local, ___qname);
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
    case 1: 
      int attIdx;
      // The same consume-then-redeliver order applies to the end of an attribute.
      if ((attIdx = context.getAttribute("", "affiliation")) >= 0) {
        context.consumeAttribute(attIdx);
        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
        return;
      }
      if ((attIdx = context.getAttribute("", "jid")) >= 0) {
        context.consumeAttribute(attIdx);
        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
        return;
      }
      if ((attIdx = context.getAttribute("", "nick")) >= 0) {
        context.consumeAttribute(attIdx);
        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
        return;
      }
      if ((attIdx = context.getAttribute("", "role")) >= 0) {
        context.consumeAttribute(attIdx);
        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
        return;
      }
      spawnHandlerFromLeaveAttribute(new MucUseritemTypeImpl$Unmarshaller(useritem, context), 2, ___uri, ___local, ___qname);
      return;
    }
    super.leaveAttribute(___uri, ___local, ___qname);
  }
  
  public void handleText(String value)
    throws SAXException
  {
    // In state 1, text follows the same rule: pending attributes are consumed first, then the text
    // goes to a type handler.
    try {
      switch (state) {
      
      case 3: 
        revertToParentFromText(value);
        return;
      case 1: 
        int attIdx;
        if ((attIdx = context.getAttribute("", "affiliation")) >= 0) {
          context.consumeAttribute(attIdx);
          context.getCurrentHandler().text(value);
          return;
        }
        if ((attIdx = context.getAttribute("", "jid")) >= 0) {
          context.consumeAttribute(attIdx);
          context.getCurrentHandler().text(value);
          return;
        }
        if ((attIdx = context.getAttribute("", "nick")) >= 0) {
          context.consumeAttribute(attIdx);
          context.getCurrentHandler().text(value);
          return;
        }
        if ((attIdx = context.getAttribute("", "role")) >= 0) {
          context.consumeAttribute(attIdx);
          context.getCurrentHandler().text(value);
        } else {
          spawnHandlerFromText(new MucUseritemTypeImpl$Unmarshaller(useritem, context), 2, value);
        }
        return;
      }
    } catch (RuntimeException e) {
      // text in any other state is ignored; conversion failures are reported to the context
      handleUnexpectedTextException(value, e);
    }
  }
  
  /**
   * The object under construction. It is set once in the constructor and handed to every spawned
   * MucUseritemTypeImpl$Unmarshaller.
   */
  private final MucUseritemImpl useritem;
}
