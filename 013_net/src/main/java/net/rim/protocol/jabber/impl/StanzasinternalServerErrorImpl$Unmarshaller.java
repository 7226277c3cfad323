/*
 * Unmarshals an internal-server-error element in the urn:ietf:params:xml:ns:xmpp-stanzas namespace
 * into the StanzasinternalServerErrorImpl it was built for, driven by parse callbacks from the
 * UnmarshallingContext. A state counter moves from 0 to 3 in order. The opening tag pushes its
 * attributes and moves to 1. The first text is stored on the owner and moves to 2. The matching
 * closing tag pops the attributes and moves to 3, after which nested elements, attributes and text
 * go to the superclass's child and unknown handlers. Events that a state does not expect fall
 * through to the superclass.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StanzasinternalServerErrorImpl$Unmarshaller
  extends AbstractUnmarshallingEventHandlerImpl
{
  /**
   * Receives the element's text and is what owner() returns; it is set once, in the constructor.
   */
  private final StanzasinternalServerErrorImpl errorImpl;

  public StanzasinternalServerErrorImpl$Unmarshaller(StanzasinternalServerErrorImpl paramStanzasinternalServerErrorImpl, UnmarshallingContext paramUnmarshallingContext)
  {
    super(paramUnmarshallingContext, "----");
    this.errorImpl = paramStanzasinternalServerErrorImpl;
  }

  /**
   * Works like the two-argument constructor but starts at state paramInt instead of 0, so the
   * first event is matched against that state.
   */
  protected StanzasinternalServerErrorImpl$Unmarshaller(StanzasinternalServerErrorImpl paramStanzasinternalServerErrorImpl, UnmarshallingContext paramUnmarshallingContext, int paramInt)
  {
    this(paramStanzasinternalServerErrorImpl, paramUnmarshallingContext);
    this.state = paramInt;
  }

  public Object owner()
  {
    return this.errorImpl;
  }

  public void enterElement(String paramString1, String paramString2, String paramString3, Attributes paramAttributes)
    throws SAXException
  {
    switch (this.state)
    {
    case 0:
      // Only this local name in the stanzas namespace starts the element; any other element in
      // state 0 goes to the superclass.
      if (("internal-server-error" == paramString2) && ("urn:ietf:params:xml:ns:xmpp-stanzas" == paramString1))
      {
        this.context.pushAttributes(paramAttributes, true);
        this.state = 1;
        return;
      }
      break;
    case 3:
      enterChildElement(paramString1, paramString2, paramString3, paramAttributes);
      return;
    }
    super.enterElement(paramString1, paramString2, paramString3, paramAttributes);
  }

  public void leaveElement(String paramString1, String paramString2, String paramString3)
    throws SAXException
  {
    switch (this.state)
    {
    // The closing tag matches only in state 2, after text; a closing tag that arrives in state 1,
    // with no text before it, is handed to the superclass.
    case 2:
      if (("internal-server-error" == paramString2) && ("urn:ietf:params:xml:ns:xmpp-stanzas" == paramString1))
      {
        // Balances the pushAttributes call made when the element was entered.
        this.context.popAttributes();
        this.state = 3;
        return;
      }
      break;
    case 3:
      leaveChildElement(paramString1, paramString2, paramString3);
      return;
    }
    super.leaveElement(paramString1, paramString2, paramString3);
  }

  public void enterAttribute(String paramString1, String paramString2, String paramString3)
    throws SAXException
  {
    switch (this.state)
    {
    case 3:
      enterUnknownAttribute(paramString1, paramString2, paramString3);
      return;
    }
    super.enterAttribute(paramString1, paramString2, paramString3);
  }

  public void leaveAttribute(String paramString1, String paramString2, String paramString3)
    throws SAXException
  {
    switch (this.state)
    {
    case 3:
      leaveUnknownAttribute(paramString1, paramString2, paramString3);
      return;
    }
    super.leaveAttribute(paramString1, paramString2, paramString3);
  }

  public void handleText(String paramString)
    throws SAXException
  {
    try
    {
      switch (this.state)
      {
      // The first text block in state 1 becomes the error text; in states 0 and 2, text is dropped
      // without a superclass call.
      case 1:
        storeErrorText(paramString);
        this.state = 2;
        return;
      case 3:
        handleUnknownText(paramString);
        return;
      }
    } catch (RuntimeException localRuntimeException) {
      handleTextError(paramString, localRuntimeException);
    }
  }

  private void storeErrorText(String paramString) throws SAXException {
    try {
      this.errorImpl.errorText = paramString;
    } catch (Exception localException) {
      handleException(localException);
    }
  }
}
