/*
 * Holds an element's text and an optional mechanism attribute, writes them out through an
 * XMLSerializer, and reads them in through the nested Unmarshaller. The Unmarshaller writes
 * straight into the enclosing instance's _Value and _Mechanism fields, so the two share state.
 * serializeAttributes emits the attribute and serializeBody the text. createRawValidator builds a
 * validator from a static grammar that is built once and reused by every instance.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;

import net.rim.protocol.jabber.AuthType;
import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AuthTypeImpl implements AuthType,JAXBObject,UnmarshallableObject,XMLSerializable,ValidatableObject
{

  /**
   * Element text content. It is set by setValue or by eatText2 during unmarshalling, and
   * serializeBody writes it even when it is null.
   */
  protected String _Value;
  /**
   * Optional attribute value; null means serializeAttributes writes no attribute at all.
   */
  protected String _Mechanism;
  public final static java.lang.Class version = (JAXBVersion.class);

  /**
   * Shared by all instances; it is filled on the first createRawValidator call and reused after
   * that.
   */
  private static com.sun.msv.grammar.Grammar schemaFragment;

  private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
    return (net.rim.protocol.jabber.AuthType.class);
  }

  public String getValue() {
    return _Value;
  }

  public void setValue(String value) {
    _Value = value;
  }

  public String getMechanism() {
    return _Mechanism;
  }

  public void setMechanism(String value) {
    _Mechanism = value;
  }

  public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
    return new AuthTypeImpl.Unmarshaller(context);
  }

  public void serializeBody(XMLSerializer context)
      throws SAXException
  {
    try {
      context.text(_Value,"Value");
    } catch (Exception e) {
      // Conversion failures go to this helper instead of leaving the method directly.
      Util.handlePrintConversionException(this,e,context);
    }
  }

  public void serializeAttributes(XMLSerializer context)
      throws SAXException
  {
    // Start and end are called only inside this check, so a null mechanism leaves no empty
    // attribute behind.
    if (_Mechanism!= null) {
      context.startAttribute("","mechanism");
      try {
        context.text(_Mechanism,"Mechanism");
      } catch (Exception e) {
        Util.handlePrintConversionException(this,e,context);
      }
      context.endAttribute();
    }
  }

  public void serializeURIs(XMLSerializer context)
      throws SAXException
  {
  }

  public java.lang.Class getPrimaryInterface() {
    return (net.rim.protocol.jabber.AuthType.class);
  }

  public DocumentDeclaration createRawValidator() {
    if (schemaFragment == null) {
      schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((
 ""));
    }
    return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
  }

  // State machine: 0 = start, 1/2 = inside the "mechanism" attribute, 3 = element text, 4 = done.
  // Names are compared by identity because the unmarshalling context interns them.
  public class Unmarshaller
      extends AbstractUnmarshallingEventHandlerImpl
  {


    public Unmarshaller(UnmarshallingContext context) {
      super(context, "-----");
    }

    /**
     * Lets a caller resume parsing at a chosen state instead of state 0.
     */
    protected Unmarshaller(UnmarshallingContext context, int startState) {
      this(context);
      state = startState;
    }

    public Object owner() {
      return (net.rim.protocol.jabber.impl.AuthTypeImpl.this);
    }

    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
      int ___vindex;
      // After state 0 consumes the attribute and moves to 3, continue runs the switch again, so
      // the same event then reaches the default branch.
      do {
        switch (state) {
          case  4 :
            // In state 4 the text has already been read, so any further event goes back to the
            // parent handler.
            this.revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
            return ;
          case  0 :
            // getAttribute returns a negative index when the attribute is absent, and _Mechanism
            // then keeps its earlier value.
            ___vindex = context.getAttribute("","mechanism");
            if (___vindex>= 0) {
              eatText1(context.eatAttribute(___vindex));
            }
            state = 3;
            continue;
          default :
            super.enterElement(___uri, ___local, ___qname, __atts);
            return ;
        }
      } while (true);
    }

    private void eatText1(String value)
        throws SAXException
    {
      // This is a plain assignment; the catch only passes any unexpected failure to the conversion
      // handler.
      try {
        _Mechanism = value;
      } catch (Exception e) {
        handleParseConversionException(e);
      }
    }

    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
      int ___vindex;
      do {
        switch (state) {
          case  4 :
            this.revertToParentFromLeaveElement(___uri, ___local, ___qname);
            return ;
          case  0 :
            ___vindex = context.getAttribute("","mechanism");
            if (___vindex>= 0) {
              eatText1(context.eatAttribute(___vindex));
            }
            state = 3;
            continue;
          default :
            super.leaveElement(___uri, ___local, ___qname);
            return ;
        }
      } while (true);
    }

    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
      do {
        switch (state) {
          case  4 :
            this.revertToParentFromEnterAttribute(___uri, ___local, ___qname);
            return ;
          case  0 :
            // Only an unqualified mechanism attribute enters state 1. Any other attribute moves to
            // state 3 and is passed on to the superclass by the next pass.
            if ((("mechanism" == ___local)&&(""== ___uri))) {
              state = 1;
              return ;
            } else {
              state = 3;
            }
            continue;
          default :
            super.enterAttribute(___uri, ___local, ___qname);
            return ;
        }
      } while (true);
    }

    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
      int ___vindex;
      do {
        switch (state) {
          case  4 :
            this.revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
            return ;
          case  0 :
            ___vindex = context.getAttribute("","mechanism");
            if (___vindex>= 0) {
              eatText1(context.eatAttribute(___vindex));
            }
            state = 3;
            continue;
          case  2 :
            // Closing the mechanism attribute returns to state 3, so element text can follow.
            if ((("mechanism" == ___local)&&(""== ___uri))) {
              state = 3;
              return ;
            }
            break;
          case  3 :
            super.leaveAttribute(___uri, ___local, ___qname);
            return ;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
        return ;
      } while (true);
    }

    public void handleText(String value)
        throws SAXException
    {
      try {
        int ___vindex;
        do {
          switch (state) {
            case  4 :
              this.revertToParentFromText(value);
              return ;
            case  0 :
              ___vindex = context.getAttribute("","mechanism");
              if (___vindex>= 0) {
                eatText1(context.eatAttribute(___vindex));
              }
              state = 3;
              continue;
            // Text in state 1 is the attribute value; state 2 then waits for the matching
            // leaveAttribute.
            case  1 :
              eatText1(value);
              state = 2;
              return ;
            // For example, with mechanism PLAIN and text abc: enterAttribute moves 0 to 1, text
            // PLAIN moves 1 to 2, leaveAttribute moves 2 to 3, and text abc sets _Value and moves
            // 3 to 4.
            case  3 :
              eatText2(value);
              state = 4;
              return ;
            default :
              return ;
          }
        } while (true);
      } catch (RuntimeException e) {
        // Runtime failures while handling text are reported together with the text that caused
        // them.
        handleUnexpectedTextException(value, e);
      }
    }

    private void eatText2(String value)
        throws SAXException
    {
      // The element text is stored as it is, with no conversion.
      try {
        _Value = value;
      } catch (Exception e) {
        handleParseConversionException(e);
      }
    }

  }

}
