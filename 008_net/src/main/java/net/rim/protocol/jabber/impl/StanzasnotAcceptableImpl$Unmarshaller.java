/*
 * Unmarshals one not-acceptable element with an empty namespace into its owning
 * StanzasnotAcceptableImpl, using a small state machine driven by SAX-style callbacks. State 0
 * waits for the start tag, state 1 expects the text, state 2 expects the end tag, and state 3 is
 * terminal, where events are handed back to the parent handler. Parsed text is written straight
 * into the owner's text field. Events that match no transition fall through to the base class.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StanzasnotAcceptableImpl$Unmarshaller
 extends AbstractUnmarshallingEventHandlerImpl
{


 public final net.rim.protocol.jabber.impl.StanzasnotAcceptableImpl impl;

 public StanzasnotAcceptableImpl$Unmarshaller(net.rim.protocol.jabber.impl.StanzasnotAcceptableImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context)
 {
  super(context,"----");
  this.impl = impl;
 }

 /**
  * Lets a caller resume the machine at a chosen state instead of the default the base constructor
  * sets.
  */
 public StanzasnotAcceptableImpl$Unmarshaller(net.rim.protocol.jabber.impl.StanzasnotAcceptableImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState)
 {
  this(impl,context);
  this.state= startState;
 }

 public java.lang.Object owner() {
  return impl;
 }

 @Override
 public void enterElement(
  String ___uri, String ___local, String ___qname, Attributes __atts)
  throws SAXException
 {
  switch( state ) {
  case 3: /* terminalState */
   revertToParentFromEnterElement(___uri,___local,___qname,__atts);
   return;
  case 0:
   if( "not-acceptable" == ___local
    &&  ""  == ___uri ) {
    // Pushing here is balanced by the popAttributes call on the matching end tag in leaveElement.
    context.pushAttributes(__atts,true);
    state= 1; return;
   }
   break;
  }
  super.enterElement(___uri,___local,___qname,__atts);
 }

 @Override
 public void leaveElement(
  String ___uri, String ___local, String ___qname)
  throws SAXException
 {
  switch( state ) {
  case 3: /* terminalState */
   revertToParentFromLeaveElement(___uri,___local,___qname);
   return;
  // State 2 is reached only after a text event, so an empty element still in state 1 hands its end
  // tag to the base class.
  case 2:
   if( "not-acceptable" == ___local
    &&  ""  == ___uri ) {
    context.popAttributes();
    state= 3; return;
   }
   break;
  }
  super.leaveElement(___uri,___local,___qname);
 }

 @Override
 public void enterAttribute(
  String ___uri, String ___local, String ___qname)
  throws SAXException
 {
  switch( state ) {
  case 3: /* terminalState */
   revertToParentFromEnterAttribute(___uri,___local,___qname);
   return;
  default:
   super.enterAttribute(___uri,___local,___qname);
   return;
  }
 }

 @Override
 public void leaveAttribute(
  String ___uri, String ___local, String ___qname)
  throws SAXException
 {
  switch( state ) {
  case 3: /* terminalState */
   revertToParentFromLeaveAttribute(___uri,___local,___qname);
   return;
  default:
   super.leaveAttribute(___uri,___local,___qname);
   return;
  }
 }

 @Override
 public void handleText(
  final String value)
  throws SAXException
 {
  try {
   // Only state 1 accepts text; text arriving in state 0 or 2 is silently dropped.
   switch( state ) {
   case 3: /* terminalState */
    revertToParentFromText(value);
    return;
   case 1:
    setText(value);
    state= 2; return;
   }
  } catch( RuntimeException e ) {
   // A runtime failure during the transition goes to the base handler's unexpected-text path
   // rather than propagating raw.
   handleUnexpectedTextException(value, e);
  }
 }


 private void setText(java. lang.String value)
  throws SAXException
 {
  try {
   // The raw string is stored unconverted, so any failure is reported through the parse-conversion
   // handler.
   impl.text = value;
  } catch( java.lang.Exception e ) {
   handleParseConversionException(e);
  }
 }



}
