/*
 * Binds the event-notification extension of a Jabber message to an object holding five optional
 * string values, and converts that object to and from XML. serializeBody writes each non-null
 * value as a child element in the jabber:x:event namespace. The inner Unmarshaller reads them back
 * as a state machine driven by SAX-style callbacks, in the same fixed order: offline, delivered,
 * displayed, composing, then Id. The Unmarshaller writes directly into the enclosing instance's
 * fields, so an object is filled by calling createUnmarshaller and feeding it events.
 * createRawValidator builds one grammar and shares it across all instances.
 */
package net.rim.protocol.jabber.impl;

public class EventxTypeImpl implements net.rim.protocol.jabber.EventxType, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

  /**
   * Text content of each child element; null means the element is absent, and serializeBody skips
   * it.
   */
  protected java.lang.String _Composing;
  protected java.lang.String _Displayed;
  protected java.lang.String _Delivered;
  protected java.lang.String _Offline;
  protected java.lang.String _Id;

  public final static java.lang.Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);

  /**
   * Grammar shared by every instance; it stays null until the first createRawValidator call.
   */
  private static com.sun.msv.grammar.Grammar schemaFragment;

  private final static java.lang.Class PRIMARY_INTERFACE_CLASS()
  {
    return (net.rim.protocol.jabber.EventxType.class);
  }

  public java.lang.String getComposing()
  {
    return _Composing;
  }

  public void setComposing(java.lang.String value)
  {
    _Composing = value;
  }

  public java.lang.String getDisplayed()
  {
    return _Displayed;
  }

  public void setDisplayed(java.lang.String value)
  {
    _Displayed = value;
  }

  public java.lang.String getDelivered()
  {
    return _Delivered;
  }

  public void setDelivered(java.lang.String value)
  {
    _Delivered = value;
  }

  public java.lang.String getOffline()
  {
    return _Offline;
  }

  public void setOffline(java.lang.String value)
  {
    _Offline = value;
  }

  public java.lang.String getId()
  {
    return _Id;
  }

  public void setId(java.lang.String value)
  {
    _Id = value;
  }

  /**
   * The handler it returns is bound to this instance, so unmarshalled values land in this object
   * rather than in a new one.
   */
  public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context)
  {
    return new net.rim.protocol.jabber.impl.EventxTypeImpl.Unmarshaller(context);
  }

  /**
   * Each child is written only when its field is non-null, in the order offline, delivered,
   * displayed, composing, Id. The Unmarshaller expects this same order, so reordering these blocks
   * would produce output that it cannot read back field for field.
   */
  public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context) throws org.xml.sax.SAXException
  {
    if(_Offline!= null)
    {
      // The element carries no attributes or namespace declarations of its own, so both sections
      // are closed straight after startElement.
      context.startElement("jabber:x:event", "offline");
      context.endNamespaceDecls();
      context.endAttributes();
      try
      {
        context.text(_Offline, "Offline");
      } catch (java.lang.Exception e)
      {
        // A conversion failure is handed to the runtime helper instead of being thrown here.
        // Control then still reaches endElement, which keeps the start and end tags balanced.
        net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
      }
      context.endElement();
    }
    if(_Delivered!= null)
    {
      context.startElement("jabber:x:event", "delivered");
      context.endNamespaceDecls();
      context.endAttributes();
      try
      {
        context.text(_Delivered, "Delivered");
      } catch (java.lang.Exception e)
      {
        net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
      }
      context.endElement();
    }
    if(_Displayed!= null)
    {
      context.startElement("jabber:x:event", "displayed");
      context.endNamespaceDecls();
      context.endAttributes();
      try
      {
        context.text(_Displayed, "Displayed");
      } catch (java.lang.Exception e)
      {
        net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
      }
      context.endElement();
    }
    if(_Composing!= null)
    {
      context.startElement("jabber:x:event", "composing");
      context.endNamespaceDecls();
      context.endAttributes();
      try
      {
        context.text(_Composing, "Composing");
      } catch (java.lang.Exception e)
      {
        net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
      }
      context.endElement();
    }
    if(_Id!= null)
    {
      context.startElement("jabber:x:event", "");
      context.endNamespaceDecls();
      context.endAttributes();
      try
      {
        context.text(_Id, "");
      } catch (java.lang.Exception e)
      {
        net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
      }
      context.endElement();
    }
  }

  /**
   * The type has no XML attributes, so there is nothing to write.
   */
  public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context) throws org.xml.sax.SAXException
  {

  }

  /**
   * No extra namespace URIs need declaring for this type.
   */
  public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context) throws org.xml.sax.SAXException
  {

  }

  public java.lang.Class getPrimaryInterface()
  {
    return (net.rim.protocol.jabber.EventxType.class);
  }

  /**
   * The grammar is deserialized on the first call only. Later calls and other instances wrap the
   * same cached grammar in a new REDocumentDeclaration.
   */
  public com.sun.msv.verifier.DocumentDeclaration createRawValidator()
  {
    if(schemaFragment == null)
    {
      schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
    }
    return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
  }

  /**
   * States 0, 3, 6, 9 and 12 mean "before optional element N". States 1, 4, 7, 10 and 13 mean
   * "inside it, awaiting text". States 2, 5, 8, 11 and 14 mean "text read, awaiting the end tag".
   * State 15 means all children are done.
   */
  public class Unmarshaller extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
  {


    public Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context)
    {
      super(context, "----------------");
    }

    /**
     * Lets a handler resume partway through the machine instead of at state 0.
     */
    protected Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState)
    {
      this(context);
      state = startState;
    }

    /**
     * Returns the enclosing object, which the eatText methods fill.
     */
    public java.lang.Object owner()
    {
      return EventxTypeImpl.this;
    }

    /**
     * Each "before" state either consumes a matching start tag or falls through to the next
     * optional slot. Trace for a lone composing element: state 0 does not match and moves to 3,
     * then 6, then 9. State 9 matches, pushes the attributes and moves to 10.
     */
    public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts) throws org.xml.sax.SAXException
    {
      java.lang.String $elementName = ___local;
      java.lang.String $elementNamespace = ___uri;
      while(true)
      {
        switch(state)
        {
          case 0:
            if(("offline" == $elementName) && ("jabber:x:event" == $elementNamespace))
            {
              context.pushAttributes(__atts, true);
              state = 1;
              return;
            }
            // The offline element is optional, so a non-match skips its slot and retries the same
            // start tag against the next one.
            state = 3;
            continue;
          case 3:
            if(("delivered" == $elementName) && ("jabber:x:event" == $elementNamespace))
            {
              context.pushAttributes(__atts, true);
              state = 4;
              return;
            }
            state = 6;
            continue;
          case 6:
            if(("displayed" == $elementName) && ("jabber:x:event" == $elementNamespace))
            {
              context.pushAttributes(__atts, true);
              state = 7;
              return;
            }
            state = 9;
            continue;
          case 9:
            if(("composing" == $elementName) && ("jabber:x:event" == $elementNamespace))
            {
              context.pushAttributes(__atts, true);
              state = 10;
              return;
            }
            state = 12;
            continue;
          case 12:
            if(("" == $elementName) && ("jabber:x:event" == $elementNamespace))
            {
              context.pushAttributes(__atts, true);
              state = 13;
              return;
            }
            state = 15;
            continue;
          // No child slot matched, so the start tag belongs to an enclosing element and control
          // passes back to the parent handler.
          case 15:
            revertToParentFromEnterElement($elementNamespace, $elementName, ___qname, __atts);
            return;
          // A start tag in any inside or after-text state is delegated to the base class.
          default:
            super.enterElement(___uri, ___local, ___qname, __atts);
            return;
        }
      }
    }

    /**
     * A matching end tag in an after-text state pops the attributes pushed in enterElement and
     * advances to the next slot. Any "before" state skips forward in the same way as in
     * enterElement, so the parent's end tag eventually reaches state 15.
     */
    public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname) throws org.xml.sax.SAXException
    {
      java.lang.String $elementName = ___local;
      java.lang.String $elementNamespace = ___uri;
      while(true)
      {
        switch(state)
        {
          case 0:
            state = 3;
            continue;
          case 2:
            if(("offline" == $elementName) && ("jabber:x:event" == $elementNamespace))
            {
              context.popAttributes();
              state = 3;
              return;
            }
            // A non-matching end tag breaks out of the switch to the base-class call below rather
            // than advancing.
            break;
          case 3:
            state = 6;
            continue;
          case 5:
            if(("delivered" == $elementName) && ("jabber:x:event" == $elementNamespace))
            {
              context.popAttributes();
              state = 6;
              return;
            }
            break;
          case 6:
            state = 9;
            continue;
          case 8:
            if(("displayed" == $elementName) && ("jabber:x:event" == $elementNamespace))
            {
              context.popAttributes();
              state = 9;
              return;
            }
            break;
          case 9:
            state = 12;
            continue;
          case 11:
            if(("composing" == $elementName) && ("jabber:x:event" == $elementNamespace))
            {
              context.popAttributes();
              state = 12;
              return;
            }
            break;
          case 12:
            state = 15;
            continue;
          case 14:
            if(("" == $elementName) && ("jabber:x:event" == $elementNamespace))
            {
              context.popAttributes();
              state = 15;
              return;
            }
            break;
          // Example: after composing closes in state 11, the machine sits at 12. The parent's end
          // tag then moves it 12 to 15 and hands that tag to the parent.
          case 15:
            revertToParentFromLeaveElement($elementNamespace, $elementName, ___qname);
            return;
          default:
            break;
        }
        super.leaveElement(___uri, ___local, ___qname);
        return;
      }
    }

    /**
     * Attributes are never matched here, so every "before" state skips forward to 15 and the
     * attribute goes to the parent. Inside or after-text states delegate to the base class.
     */
    public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname) throws org.xml.sax.SAXException
    {
      java.lang.String $attributeName = ___local;
      java.lang.String $attributeNamespace = ___uri;
      while(true)
      {
        switch(state)
        {
          case 0:
            state = 3;
            continue;
          case 3:
            state = 6;
            continue;
          case 6:
            state = 9;
            continue;
          case 9:
            state = 12;
            continue;
          case 12:
            state = 15;
            continue;
          case 15:
            revertToParentFromEnterAttribute($attributeNamespace, $attributeName, ___qname);
            return;
          default:
            super.enterAttribute(___uri, ___local, ___qname);
            return;
        }
      }
    }

    /**
     * Mirrors enterAttribute: no slot consumes an attribute end, so it is forwarded in the same
     * way.
     */
    public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname) throws org.xml.sax.SAXException
    {
      java.lang.String $attributeName = ___local;
      java.lang.String $attributeNamespace = ___uri;
      while(true)
      {
        switch(state)
        {
          case 0:
            state = 3;
            continue;
          case 3:
            state = 6;
            continue;
          case 6:
            state = 9;
            continue;
          case 9:
            state = 12;
            continue;
          case 12:
            state = 15;
            continue;
          case 15:
            revertToParentFromLeaveAttribute($attributeNamespace, $attributeName, ___qname);
            return;
          default:
            super.leaveAttribute(___uri, ___local, ___qname);
            return;
        }
      }
    }

    /**
     * Text is stored only in the inside states, each of which moves to its awaiting-end-tag state.
     * In the "before" states the text is walked forward to 15 and passed to the parent.
     */
    public void handleText(java.lang.String value) throws org.xml.sax.SAXException
    {
      try
      {
        while(true)
        {
          switch(state)
          {
            case 0:
              state = 3;
              continue;
            case 1:
              eatText2(value);
              state = 2;
              return;
            case 3:
              state = 6;
              continue;
            case 4:
              eatText4(value);
              state = 5;
              return;
            case 6:
              state = 9;
              continue;
            case 7:
              eatText1(value);
              state = 8;
              return;
            case 9:
              state = 12;
              continue;
            case 10:
              eatText5(value);
              state = 11;
              return;
            case 12:
              state = 15;
              continue;
            case 13:
              eatText3(value);
              state = 14;
              return;
            case 15:
              revertToParentFromText(value);
              return;
            // Text arriving after a value was already read, for example in state 2, is dropped
            // without error.
            default:
              return;
          }
        }
      } catch (java.lang.RuntimeException e)
      {
        handleUnexpectedTextException(value, e);
      }
    }

    private void eatText1(java.lang.String value) throws org.xml.sax.SAXException
    {
      try
      {
        // The cast has no effect; the text is stored exactly as received, whitespace included.
        _Displayed = ((java.lang.String) value);
      } catch (java.lang.Exception e)
      {
        handleParseConversionException(e);
      }
    }

    private void eatText2(java.lang.String value) throws org.xml.sax.SAXException
    {
      try
      {
        _Offline = ((java.lang.String) value);
      } catch (java.lang.Exception e)
      {
        handleParseConversionException(e);
      }
    }

    private void eatText3(java.lang.String value) throws org.xml.sax.SAXException
    {
      try
      {
        // Unlike the other four fields, Id is whitespace-collapsed before storing. For example, "
        // a   b " becomes "a b".
        _Id = ((java.lang.String) com.sun.xml.bind.WhiteSpaceProcessor.collapse(value));
      } catch (java.lang.Exception e)
      {
        handleParseConversionException(e);
      }
    }

    private void eatText4(java.lang.String value) throws org.xml.sax.SAXException
    {
      try
      {
        _Delivered = ((java.lang.String) value);
      } catch (java.lang.Exception e)
      {
        handleParseConversionException(e);
      }
    }

    private void eatText5(java.lang.String value) throws org.xml.sax.SAXException
    {
      try
      {
        // Stores the raw text into the enclosing object's composing field; conversion failures go
        // to the base-class handler.
        _Composing = ((java.lang.String) value);
      } catch (java.lang.Exception e)
      {
        handleParseConversionException(e);
      }
    }

  }

}
